import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The cup, from team select to a lost round, with the phone's keys: the shooter aims with the
 * arrows while the power bar runs and misses with a weak shot, the keeper dives away from each
 * shot, so every shot on target is a goal; the round ends when the other side can no longer be
 * caught.
 */
public class CupTest {

	@Test(timeout = 120000)
	public void playsARoundToItsResultsAndCountsTheLoss() throws Exception {
		Shootout.startFromMenu(new int[] {Phone.DOWN, 0, Phone.FIRE, 5, Phone.SOFT_RIGHT, 18});
		// The statistics page (phase 28) may come first; FIRE passes it on to phase 12.
		Phone.waitFor(() -> Shootout.phase() == 28 || Shootout.phase() == 12, 5000);
		if (Shootout.phase() == 28) {
			Phone.press(Phone.FIRE);
		}
		Shootout.waitPhase(12, 5000);
		// Read before the round so the loss can be checked as one more.
		int played = SaveStore.cupsPlayed;
		int lostFirst = SaveStore.lostInLast16;
		SoloMatch cup = (SoloMatch) Shootout.match();
		assertNotEquals(SaveStore.playerTeam, SaveStore.opponentTeam);
		Phone.press(Phone.FIRE);
		Shootout.waitPhase(1, 10000);
		BaseGame game = (BaseGame) Shootout.field(cup, "kickRound");
		assertEquals(PlayerStats.countryCodes[SaveStore.playerTeam], cup.getNameHome());
		assertEquals(PlayerStats.countryCodes[SaveStore.opponentTeam], cup.getNameAway());

		int goals = 0;
		// Phase 14 is the round's results.
		while (Shootout.phase() != 14) {
			int phase = Shootout.phase();
			if (phase == 3) {
				int shots = cup.getShotsHome();
				final SceneObject marker = (SceneObject) Shootout.field(Shootout.screen(), "markerObject");
				// Turn the marker right, then FIRE at once, before the bar rises far enough to
				// reach the goal.
				Shootout.holdUntil(Phone.RIGHT, () -> marker.rotY > 40, 3000);
				Shootout.tap(Phone.FIRE);
				Shootout.waitPhase(16, 10000);
				// Shots past the fifth read the last slot, index 4.
				Marker shot = game.sides[0].samples[Math.min(shots, 4)];
				// the arrows turned the marker right, the power bar had risen but not enough to reach
				assertTrue(shot.angle > 0 && shot.angle < 60);
				assertTrue(shot.power > 0 && shot.power < 45);
				assertEquals(shots + 1, cup.getShotsHome());
				assertEquals(0, cup.getGoalsHome());
			} else if (phase == 9) {
				BallTrajectory ball = Shootout.ball();
				int x = ball.getLandingX();
				// Landing inside these bounds counts as a goal. The keeper dives away, so none is
				// saved.
				boolean inGoal = ball.getLandingZ() != 1000 && x > -950 && x < 950 && ball.getLandingY() < 650;
				// left is the keeper's dive to the far third (3), right to the near one (1)
				Shootout.tap(x > 300 ? Phone.RIGHT : Phone.LEFT);
				Shootout.waitLeave(9, 3000);
				if (inGoal) {
					goals++;
				}
				// The away goals are compared only after phase 10 has passed.
				Shootout.waitLeave(10, 6000);
				assertEquals(goals, cup.getGoalsAway());
			} else if (phase == 1 || phase == 16 || phase == 18) {
				// phase 1 lasts one frame when the last shot decided the round; FIRE is taken 150 ms
				// after the last one at the earliest
				Thread.sleep(phase == 16 ? 0 : phase == 1 ? 100 : 160);
				if (Shootout.phase() == phase) {
					Shootout.tap(Phone.FIRE);
					Shootout.waitLeave(phase, 2000);
				}
			} else {
				if (phase == 8) {
					Shootout.lengthenDive();
				}
				Thread.sleep(20);
			}
		}

		// the round results: the player's pairing and the seven others of the last 16
		int[] results = cup.serialize(null);
		// The player's pairing comes first: home goals at index 2, away goals at 3.
		assertEquals(32, results.length);
		assertEquals(0, results[2]);
		assertEquals(goals, results[3]);
		// FIRE is taken 150 ms after the last one at the earliest
		Thread.sleep(200);
		Phone.press(Phone.FIRE);
		Shootout.waitPhase(15, 3000);
		assertEquals(played + 1, SaveStore.cupsPlayed);
		assertEquals(lostFirst + 1, SaveStore.lostInLast16);
		assertNotEquals(SaveStore.playerTeam, cup.getWinnerId());
		// retry starts a new cup on its statistics page, back leaves to the menu
		Phone.press(Phone.FIRE);
		Shootout.waitPhase(28, 3000);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> SaveStore.menu.screen == SaveStore.screens[1], 5000);
		assertSame(SaveStore.screens[1], SaveStore.menu.screen);
	}
}
