import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * For the tests that play the offline modes on the phone Phone starts: goes from the menu to a
 * mode, reads what the match screen shows (its phase, the match, the ball), and holds keys down
 * as a thumb does.
 */
final class Shootout {

	/**
	 * screens[0] is the match screen.
	 */
	static PenaltyScreen screen() {
		return (PenaltyScreen) SaveStore.screens[0];
	}

	/** The phase the match screen is in, -1 while another screen shows. */
	static int phase() {
		// -1 never equals a real phase, so waiting on a phase keeps polling while the menu shows.
		return SaveStore.menu.screen == screen() ? ((Integer) field(screen(), "phase")).intValue() : -1;
	}

	static BaseGame match() {
		return (BaseGame) field(screen(), "matchRound");
	}

	static BallTrajectory ball() {
		return (BallTrajectory) field(screen(), "ballActor");
	}

	static void waitPhase(final int phase, long millis) throws InterruptedException {
		Phone.waitFor(() -> phase() == phase, millis);
	}

	/** Waits for the phase to leave the given one. */
	static void waitLeave(final int phase, long millis) throws InterruptedException {
		Phone.waitFor(() -> phase() != phase, millis);
	}

	/**
	 * From the main menu through the pages (key, page it leads to, ...) to the help page shown
	 * before a mode the first time, whose FIRE starts the mode.
	 */
	static void startFromMenu(int[] steps) throws InterruptedException {
		Phone.start();
		final ScreenManager pages = PenaltyStage.getMenu((PenaltyStage) SaveStore.screens[1]);
		// Like Pages.waitForPage, this gives the first page time to fade in before the first key.
		Thread.sleep(500);
		for (int i = 0; i < steps.length; i += 2) {
			final int page = steps[i + 1];
			Phone.press(steps[i]);
			Phone.waitFor(() -> pages.currentPage == page, 5000);
			Thread.sleep(300);
		}
		// Loading the mode can take longer than a page change, hence the 10 s.
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> SaveStore.menu.screen == screen(), 10000);
	}

	/** Runs the two-minute clock of the clock modes out, through the screen's own field. */
	static void runOutClock(final int resultPhase) throws InterruptedException {
		// The clock is set to 1 ms on every poll until the result phase shows, so it expires on
		// one of the following frames.
		Phone.waitFor(() -> {
			if (phase() != resultPhase) {
				setField(screen(), "clockMillis", Long.valueOf(1));
			}
			return phase() == resultPhase;
		}, 3000);
	}

	/** The text the screen's message box shows once it starts so. */
	static String message(final String start) throws InterruptedException {
		final Object box = field(screen(), "messageBox");
		// The box text is polled because it can change after the phase does; the full text is
		// returned.
		Phone.waitFor(() -> ((String) field(box, "text")).startsWith(start), 2000);
		return (String) field(box, "text");
	}

	/**
	 * Before the keeper's shot (phase 8): gives the dive decision 1.5 s through the screen's own
	 * timer, so that a key a test sends late on a busy machine still counts.
	 */
	static void lengthenDive() {
		setField(screen(), "diveTimer", Integer.valueOf(1500));
		setField(screen(), "diveTimerStarted", Boolean.TRUE);
	}

	/** A short press, without waiting after it. */
	static void tap(int keyCode) throws InterruptedException {
		// Unlike Phone.press there is no pause afterwards, so the test can act within the same
		// phase.
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(40);
		display.keyReleased(keyCode);
	}

	/** Holds the key down until the condition holds. */
	static void holdUntil(int keyCode, Phone.Condition until, long millis) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		// The key is released even on a timeout, or it would stay held for later steps.
		try {
			Phone.waitFor(until, millis);
		} finally {
			display.keyReleased(keyCode);
		}
		Thread.sleep(60);
	}

	static Object field(Object owner, String name) {
		try {
			return find(owner.getClass(), name).get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Object owner, String name, Object value) {
		try {
			find(owner.getClass(), name).set(owner, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Walks up the superclasses, since a field may be declared in one; Pages.field does not.
	 */
	private static Field find(Class type, String name) {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new AssertionError("no field " + name);
	}
}
