import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

/**
 * A challenge played through the online matches as the online screen starts them and hands their
 * results on, with the phone's keys and the stand-in server: amy challenges bob and shoots (mode 2),
 * bob keeps against amy's shots and shoots back (mode 4), amy keeps against bob's shots (mode 3). The
 * computer keeper is made never to guess the side, so a shot that reaches the goal scores and a
 * weak one misses.
 */
public class ChallengeTest {
	/**
	 * Kept in a field so the helpers can read its pages and client.
	 */
	private PenaltyGameScreen screen;

	@Test(timeout = 300000)
	public void aChallengeIsShotAnsweredAndKeptAndEachSideGetsTheScoreOfTheShots() throws Exception {
		// The keeper's random is a static field (set on null), so the change holds for every match
		// in this test. nextInt(bound) always gives bound - 1.
		Field keeper = Resolver.class.getDeclaredField("random");
		keeper.setAccessible(true);
		keeper.set(null, new Random() {
			public int nextInt(int bound) {
				return bound - 1;
			}
		});
		screen = Online.enter();
		// bob is registered (item 1) and logged out first so amy's challenge has an existing
		// opponent; later visits log in with item 0.
		account(1, "bob");
		logOut();
		account(1, "amy");
		// challenges, new challenge
		choose(1, 2);
		choose(4, 0);
		Online.submit("bob");
		// Two of amy's five shots are on target. The loop ends at phase 22.
		play(new boolean[] {true, false, false, false, true}, 22);
		// "your five shots are taken": the challenge goes to bob
		Shootout.message(Online.text(53));
		leaveMatch();

		logOut();
		account(0, "bob");
		// challenges, incoming, amy's challenge
		choose(1, 2);
		choose(4, 1);
		choose(5, 0);
		// One goal for bob, so the message shows 1:2 with bob's score first.
		play(new boolean[] {false, true, false, false, false}, 19);
		assertEquals(Online.text(55) + " " + Online.text(41) + " (1:2)", Shootout.message(Online.text(55)));
		leaveMatch();

		logOut();
		account(0, "amy");
		// challenges, answers, bob's answer
		choose(1, 2);
		choose(4, 2);
		choose(5, 0);
		// amy only keeps here, so phase 3 must never come; with an empty array it would throw on
		// goals[0].
		play(new boolean[0], 23);
		assertEquals(Online.text(55) + " " + Online.text(40) + " (2:1)", Shootout.message(Online.text(55)));
		leaveMatch();
		// Seeing bob's answer leaves no answer waiting.
		assertEquals(0, screen.client.answerIds.length);
		// the highscore table: three points for the win
		choose(1, 1);
		// Waiting for no pending request, so the rows are filled before they are read.
		Phone.waitFor(() -> page() == 3 && !screen.client.hasPending(), 10000);
		assertEquals("3", screen.client.tableRows[screen.client.ownRow].subText);
	}

	/** Logged out: log in (item 0) or register (item 1) and wait for the online menu. */
	private void account(int item, String name) throws Exception {
		choose(0, item);
		Online.submit(name, "pw1");
		Phone.waitFor(() -> page() == 1 && screen.client.isLoggedIn() && !screen.client.hasPending()
				&& NeutronClient.pendingCommands.isEmpty(), 10000);
	}

	private void logOut() throws Exception {
		choose(1, 6);
		Phone.waitFor(() -> page() == 0, 5000);
	}

	/** Waits for the page and its answers, then moves down to the item and chooses it. */
	private void choose(final int page, int item) throws Exception {
		Phone.waitFor(() -> SaveStore.menu.screen == screen && page() == page && !screen.client.hasPending(), 10000);
		Thread.sleep(500);
		for (int i = 0; i < item; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	private int page() {
		return ((ScreenManager) Shootout.field(screen, "pages")).currentPage;
	}

	/**
	 * Plays the match to its end phase: FIRE through the prompts and replays, and one shot for
	 * each entry, straight at the goal once the power bar has passed a third (true) or at once,
	 * too weak to reach it (false).
	 */
	private static void play(boolean[] goals, int end) throws Exception {
		Phone.waitFor(() -> SaveStore.menu.screen == Shootout.screen(), 10000);
		int shot = 0;
		while (Shootout.phase() != end) {
			int phase = Shootout.phase();
			if (phase == 3) {
				if (goals[shot++]) {
					Phone.waitFor(() -> ((Integer) Shootout.field(Shootout.screen(), "power")).intValue() >= 36, 3000);
				}
				Shootout.tap(Phone.FIRE);
				// Waits for phase 3 to end, so the next pass does not count the same shot twice.
				Shootout.waitLeave(3, 2000);
			} else if (phase == 1 || phase == 16 || phase == 18 || phase == 20 || phase == 21) {
				// FIRE is taken 150 ms after the last one at the earliest
				Thread.sleep(160);
				// The phase may have moved on during the sleep; FIRE there would be taken by the
				// next phase.
				if (Shootout.phase() == phase) {
					Shootout.tap(Phone.FIRE);
					Shootout.waitLeave(phase, 2000);
				}
			} else {
				Thread.sleep(20);
			}
		}
		// Each entry must be used. A shorter array fails earlier on its index.
		assertEquals(goals.length, shot);
	}

	/**
	 * FIRE on the match's last message: back to the online screen, which sends the result and shows
	 * the challenges; back from there to the online menu.
	 */
	private void leaveMatch() throws Exception {
		// FIRE is taken 150 ms after the last one at the earliest.
		Thread.sleep(200);
		Phone.press(Phone.FIRE);
		// Page 4 lists the challenges after the result is sent. SOFT_LEFT then goes back to the
		// online menu.
		Phone.waitFor(() -> SaveStore.menu.screen == screen && page() == 4 && !screen.client.hasPending()
				&& NeutronClient.pendingCommands.isEmpty(), 10000);
		Thread.sleep(500);
		Phone.press(Phone.SOFT_LEFT);
	}
}
