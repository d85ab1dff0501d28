import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The target clock with the phone's keys: the shooter steers the marker and waits for the power
 * bar until the shot the screen would make lands on the target, hits it, and the target moves; at
 * time-out the rating shows and the best is kept; FIRE retries. The two-minute clock is run down
 * through the screen's own field.
 */
public class TargetClockTest {

	@Test(timeout = 60000)
	public void hitsTheTargetAndRatesTheClock() throws Exception {
		// FIRE to page 1, FIRE to the help page 13; startFromMenu's last FIRE starts the target
		// clock.
		Shootout.startFromMenu(new int[] {Phone.FIRE, 1, Phone.FIRE, 13});
		PenaltyScreen screen = Shootout.screen();
		Shootout.waitPhase(1, 10000);
		Shootout.tap(Phone.FIRE);
		// Phase 1 is kick-off; FIRE moves to aiming in phase 3.
		Shootout.waitPhase(3, 5000);

		RandomPlacer target = (RandomPlacer) Shootout.field(screen, "targetActor");
		int targetX = target.getX();
		int targetY = target.getY();
		final SceneObject marker = (SceneObject) Shootout.field(screen, "markerObject");
		final int[] aim = aimAt(targetX, targetY);
		if (aim[0] > 0) {
			// rotY is counted in 4096ths of a turn; holdUntil can overshoot, so aimAt picks angles
			// that tolerate it.
			Shootout.holdUntil(Phone.RIGHT, () -> marker.rotY >= aim[0], 3000);
		} else if (aim[0] < 0) {
			Shootout.holdUntil(Phone.LEFT, () -> marker.rotY <= aim[0], 3000);
		}
		Shootout.holdUntil(Phone.DOWN, () -> marker.rotX >= aim[1], 3000);
		// the power for where the marker came to rest, fired a frame before the bar reaches it
		final int power = powerFor(marker.rotY, marker.rotX, targetX, targetY);
		Phone.waitFor(() -> {
			int bar = ((Integer) Shootout.field(Shootout.screen(), "power")).intValue();
			// FIRE is sent while the bar sits 1 or 2 below the wanted power, because the bar keeps
			// rising until the key is handled.
			return bar >= power - 2 && bar < power;
		}, 6000);
		Shootout.tap(Phone.FIRE);
		Shootout.waitLeave(3, 2000);
		Shootout.waitPhase(1, 10000);
		assertEquals(1, Shootout.match().getGoalsHome());
		assertTrue(target.getX() != targetX || target.getY() != targetY);

		// time-out: 1 hit rates 30 + 50 / 16 = 33 of 80 (41%), kept as the best over the first 30
		Shootout.runOutClock(24);
		assertTrue(Shootout.message("Score: 1 (41%).").endsWith(" 41%. " + SaveStore.texts.getString(73)));
		assertEquals(33, SaveStore.bestTargetRating);

		// FIRE retries from kick-off with a fresh score and clock
		BaseGame first = Shootout.match();
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Shootout.phase() == 0 || Shootout.phase() == 1, 2000);
		assertNotSame(first, Shootout.match());
		assertEquals(0, Shootout.match().getGoalsHome());
		assertTrue(((Long) Shootout.field(screen, "clockMillis")).longValue() > 100000);

		// 20 hits pass the cap of 80: the best becomes 100%
		PlayerStats home = (PlayerStats) Shootout.field(screen, "homeInfo");
		for (int i = 0; i < 20; i++) {
			home.addSample(new Marker());
			home.addGoal(true);
		}
		Shootout.runOutClock(24);
		Shootout.message("Score: 20 (100%).");
		assertEquals(80, SaveStore.bestTargetRating);
	}

	/** Marker angles (yaw, pitch) whose shots land on the target for a range of powers. */
	private static int[] aimAt(int x, int y) {
		// A grid search over yaw and pitch in 12-unit steps and power 50 to 95. Each candidate is
		// scored by its worst miss when yaw or pitch is off by 24, or power by 3, so an overshot
		// marker still lands near the target.
		int[] best = null;
		int bestMiss = Integer.MAX_VALUE;
		for (int yaw = -360; yaw <= 360; yaw += 12) {
			for (int pitch = 0; pitch <= 400; pitch += 12) {
				for (int power = 50; power <= 95; power += 5) {
					int miss = 0;
					for (int d = -1; d <= 1; d++) {
						miss = Math.max(miss, miss(yaw + 24 * d, pitch, power, x, y));
						miss = Math.max(miss, miss(yaw, pitch + 24 * d, power, x, y));
						miss = Math.max(miss, miss(yaw, pitch, power + 3 * d, x, y));
					}
					if (miss < bestMiss) {
						bestMiss = miss;
						best = new int[] {yaw, pitch};
					}
				}
			}
		}
		return best;
	}

	private static int powerFor(int yaw, int pitch, int x, int y) {
		int best = 0;
		int bestMiss = Integer.MAX_VALUE;
		for (int power = 40; power <= 97; power++) {
			// The worst miss over power -3, power and power +2 tolerates the bar being a little
			// off when FIRE takes effect.
			int miss = Math.max(miss(yaw, pitch, power - 3, x, y), miss(yaw, pitch, power + 2, x, y));
			miss = Math.max(miss, miss(yaw, pitch, power, x, y));
			if (miss < bestMiss) {
				bestMiss = miss;
				best = power;
			}
		}
		return best;
	}

	private static final BallTrajectory BALL = new BallTrajectory(null, 1000);

	/** How far the shot the screen makes from these marker angles lands from (x, y). */
	private static int miss(int yaw, int pitch, int power, int x, int y) {
		BALL.reset();
		// Converts marker units of 4096 per turn to whole degrees: 1024 gives 90, and -12 & 0xfff
		// gives 4084, about 358. Pitch up to 400 becomes 35 degrees and fits a byte.
		BALL.launch((int) ((float) (yaw & 0xfff) / 4096.0F * 360.0F), (byte) ((int) ((float) (pitch & 0xfff) / 4096.0F * 360.0F)), power);
		if (BALL.getLandingZ() == 1000) {
			// A shot that never reaches the goal gets a large miss, still below the starting
			// bestMiss of Integer.MAX_VALUE, so a search where every candidate misses the goal
			// still returns a result.
			return Integer.MAX_VALUE / 2;
		}
		return Math.max(Math.abs(BALL.getLandingX() - x), Math.abs(BALL.getLandingY() - y));
	}
}
