import java.lang.reflect.Field;

/**
 * What the menu screen shows, read from the objects PenaltyStage built: the page on screen, the
 * entry highlighted on it; keys are pressed through Phone as the emulator delivers them.
 */
final class Pages {

	static ScreenManager manager() {
		// screens[1] is the menu screen; its ScreenManager holds the pages and the current page
		// index.
		return PenaltyStage.getMenu((PenaltyStage) SaveStore.screens[1]);
	}

	static int page() {
		return manager().currentPage;
	}

	static LayoutContext shown() {
		return ((LayoutContext[]) field(manager(), "pages"))[page()];
	}

	static String highlighted() {
		return ((LocalizedLabel) field(shown(), "selectedItem")).text;
	}

	/**
	 * Looks only at the object's own class, not its superclasses; a missing field fails the test
	 * as an AssertionError.
	 */
	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			Phone.press(key);
		}
	}

	/** Waits until the menu screen shows page n and has faded it in far enough to take keys. */
	static void waitForPage(int n) throws InterruptedException {
		// The loaded flag must be set as well as the page, or keys sent during the fade-in can be
		// lost.
		Phone.waitFor(() -> SaveStore.menu.screen == SaveStore.screens[1]
				&& Boolean.TRUE.equals(field(SaveStore.screens[1], "loaded")) && page() == n, 5000);
		Thread.sleep(500);
	}

	/** Waits until the match screen shows, then presses back and waits for the main menu. */
	static void backFromMatch() throws InterruptedException {
		Phone.waitFor(() -> SaveStore.menu.screen == SaveStore.screens[0], 5000);
		// The match screen needs time after appearing before it takes the back key.
		Thread.sleep(800);
		Phone.press(Phone.SOFT_LEFT);
		waitForPage(0);
	}
}
