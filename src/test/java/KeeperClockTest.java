import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The keeper clock with the phone's keys: the keeper dives to the third the generated shot goes
 * to, the save counts and the next shot is stronger; at time-out the rating shows, a better best
 * is kept; FIRE retries. The two-minute clock is run down through the screen's own field.
 */
public class KeeperClockTest {

	@Test(timeout = 60000)
	public void savesAShotAndRatesTheClock() throws Exception {
		Shootout.startFromMenu(new int[] {Phone.FIRE, 1, Phone.DOWN, 1, Phone.FIRE, 14});
		PenaltyScreen screen = Shootout.screen();
		ChallengeMatch match = (ChallengeMatch) Shootout.match();
		Shootout.waitPhase(8, 10000);
		// Done in phase 8, before the shot's phase 9.
		Shootout.lengthenDive();
		Shootout.waitPhase(9, 10000);
		int x = Shootout.ball().getLandingX();
		// left is the dive to the far third (x above 300), right to the near one
		if (x > 300) {
			Shootout.tap(Phone.LEFT);
		} else if (x < -300) {
			Shootout.tap(Phone.RIGHT);
		}
		Shootout.waitLeave(9, 3000);
		Phone.waitFor(() -> Shootout.phase() == 8, 8000);
		assertEquals(1, match.getGoalsHome());
		// The shot skill starts at 65 (see the retry below); one save raises it to 68.
		assertEquals(68, ((Byte) Shootout.field(match, "shotSkill")).intValue());

		// time-out: 1 save rates 30 + 50 / 20 = 32 of 80 (40%); the best of 70 (87%) is kept
		SaveStore.bestKeeperRating = 70;
		Shootout.runOutClock(25);
		assertTrue(Shootout.message("Score: 1 (40%).").endsWith(" 87%. " + SaveStore.texts.getString(73)));
		// 32 is below 70, so the stored best stays.
		assertEquals(70, SaveStore.bestKeeperRating);

		// FIRE retries with a fresh score, clock and shot strength
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Shootout.phase() == 8, 2000);
		assertNotSame(match, Shootout.match());
		assertEquals(0, Shootout.match().getGoalsHome());
		assertEquals(65, ((Byte) Shootout.field(Shootout.match(), "shotSkill")).intValue());
		// Over 100000 ms means the two-minute clock (120000 ms) started again.
		assertTrue(((Long) Shootout.field(screen, "clockMillis")).longValue() > 100000);
	}
}
