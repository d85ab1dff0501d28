import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, as the emulator starts it, and presses
 * the phone's keys the way the emulator delivers them to the canvas.
 */
final class Phone {
	/**
	 * Key codes are the negative values the emulator sends to the canvas.
	 */
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;

	interface Condition {
		boolean holds();
	}

	static synchronized void start() throws InterruptedException {
		// A set SaveStore.menu means the MIDlet already runs; later calls reuse it with all its
		// state.
		if (SaveStore.menu == null) {
			// Records are kept in memory, so no settings survive from one run to the next.
			org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "PenaltyMIDlet"});
			waitFor(() -> SaveStore.menu != null && SaveStore.menu.screen instanceof PenaltyStage
					&& PenaltyStage.getMenu((PenaltyStage) SaveStore.menu.screen) != null, 20000);
		}
	}

	static void press(int keyCode) throws InterruptedException {
		hold(keyCode, 40);
	}

	/** Holds the key down as long as a person does, then lets it go. */
	static void hold(int keyCode, long millis) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(millis);
		display.keyReleased(keyCode);
		// The pause after release lets the screen act on the key before the next one.
		Thread.sleep(300);
	}

	/**
	 * The condition is polled every 20 ms and checked at least once; past the deadline the test
	 * fails.
	 */
	static void waitFor(Condition condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
