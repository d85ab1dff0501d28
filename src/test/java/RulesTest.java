import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The rules the matches rest on: when a shootout is decided, what a side's statistics keep, which
 * landings are goals, the keeper's and the computer shooter's rolls, where a shot lands, and the
 * cup's knockout from the last 16 to the final.
 */
public class RulesTest {

	/**
	 * The team index picks the country code and both ratings from the PlayerStats tables.
	 */
	private static PlayerStats side(int team) {
		return new PlayerStats(PlayerStats.countryCodes[team], team, 0, PlayerStats.attackRatings[team], PlayerStats.defenseRatings[team]);
	}

	/** Adds shots to a side, true for a goal. */
	private static void shoot(PlayerStats side, boolean... goals) {
		for (int i = 0; i < goals.length; i++) {
			side.addSample(new Marker());
			side.addGoal(goals[i]);
		}
	}

	@Test
	public void decidesAfterFiveShotsEachOrWhenTheTrailerCannotCatchUp() {
		PlayerStats home = side(0);
		PlayerStats away = side(1);
		// Both matches read the same two sides, so one sequence of shots checks the cup rule and
		// the clock rule together.
		BaseGame cup = new TwoPlayerMatch("", home, away, true);
		BaseGame clock = new TwoPlayerMatch("", home, away, false);
		shoot(home, true, true, true);
		shoot(away, false, false);
		// 3:0 with three shots left to the away side is still open
		assertFalse(cup.isDecided());
		shoot(away, false);
		// At 3:0, with away holding two shots left, away can reach at most 2, so the cup is
		// decided; the clock mode still waits for five each.
		assertTrue(cup.isDecided());
		assertFalse(clock.isDecided());
		shoot(home, false, false);
		shoot(away, true, true);
		// 3:2 after five each: over either way
		assertTrue(cup.isDecided());
		assertTrue(clock.isDecided());
		assertEquals(0, cup.getWinnerId());
		home.reset();
		away.reset();
		shoot(home, true, false, true, false, true);
		shoot(away, true, true, false, true, false);
		// level after five: sudden death, decided only once both have shot
		assertFalse(cup.isDecided());
		assertTrue(clock.isDecided());
		shoot(home, true);
		assertFalse(cup.isDecided());
		shoot(away, false);
		assertTrue(cup.isDecided());
		assertEquals(0, cup.getWinnerId());
		shoot(home, false);
		// After home wins 4:3 in sudden death, further shots level it at 4:4 and the match counts
		// as open again.
		shoot(away, true);
		assertFalse(cup.isDecided());
	}

	@Test
	public void keepsTheLastFiveShotsOfASide() {
		PlayerStats side = side(3);
		// The second argument is the power.
		Marker shot = new Marker((byte) 1, 1, (byte) 1);
		side.addSample(shot);
		side.addGoal(true);
		side.addDive((byte) 1);
		shot.power = 99;
		// The side stores a copy: changing shot afterwards leaves the sample at 1, and unused
		// slots hold power 0.
		assertEquals(1, side.samples[0].power);
		assertEquals(0, side.samples[1].power);
		for (int i = 2; i <= 7; i++) {
			side.addSample(new Marker((byte) i, i, (byte) i));
			side.addGoal(i % 2 == 1);
			side.addDive((byte) i);
		}
		// All 7 shots count, with goals 1, 3, 5 and 7 making 4. Only shots 3 to 7 stay, oldest in
		// slot 0, so goalHistory reads 1,0,1,0,1.
		assertEquals(7, side.count);
		assertEquals(4, side.goals);
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 3, side.samples[i].power);
			assertEquals(i + 3, side.getDive(i));
		}
		assertArrayEquals(new byte[] {1, 0, 1, 0, 1}, side.goalHistory);
		side.reset();
		assertEquals(0, side.count);
		assertEquals(0, side.goals);
		assertArrayEquals(new byte[5], side.goalHistory);
		assertArrayEquals(new byte[5], side.diveHistory);
		assertEquals(0, side.samples[4].power);
	}

	@Test
	public void aGoalIsALandingInTheGoalOutsideTheKeepersThird() {
		// the keeper's third (1 x below -300, 2 the middle, 3 x above 300) saves
		assertFalse(PlayerStats.isGoal(-600, 100, 0, (byte) 1));
		assertFalse(PlayerStats.isGoal(0, 100, 0, (byte) 2));
		assertFalse(PlayerStats.isGoal(600, 100, 0, (byte) 3));
		assertFalse(PlayerStats.isGoal(-300, 0, 0, (byte) 2));
		assertFalse(PlayerStats.isGoal(300, 0, 0, (byte) 2));
		assertTrue(PlayerStats.isGoal(-600, 100, 0, (byte) 2));
		assertTrue(PlayerStats.isGoal(0, 600, 0, (byte) 3));
		assertTrue(PlayerStats.isGoal(900, 0, 0, (byte) 1));
		assertTrue(PlayerStats.isGoal(-300, 0, 0, (byte) 1));
		// wide of the posts, over the bar, short of the goal (z 1000), or no dive at all
		assertFalse(PlayerStats.isGoal(-950, 100, 0, (byte) 2));
		assertFalse(PlayerStats.isGoal(950, 100, 0, (byte) 1));
		assertFalse(PlayerStats.isGoal(0, 650, 0, (byte) 1));
		assertFalse(PlayerStats.isGoal(0, 100, 1000, (byte) 1));
		assertFalse(PlayerStats.isGoal(0, 100, 0, (byte) 0));
	}

	@Test
	public void theKeeperGuessesTheBallsThirdByItsRatingLessTheShotsDifficulty() {
		boolean hardSaved = false;
		boolean mediumSaved = false;
		// The rolls are random, so each case is repeated 300 times.
		for (int i = 0; i < 300; i++) {
			// a keeper rated 100 always guesses a plain shot
			assertEquals(1, Resolver.rollDirection(-600, 300, 50, (byte) 100));
			assertEquals(2, Resolver.rollDirection(0, 300, 79, (byte) 100));
			assertEquals(3, Resolver.rollDirection(600, 300, 10, (byte) 100));
			// a keeper without a chance dives to a neighbouring third
			int miss = Resolver.rollDirection(0, 300, 50, (byte) 0);
			assertTrue(miss == 1 || miss == 3);
			miss = Resolver.rollDirection(-600, 300, 50, (byte) 0);
			assertTrue(miss == 2 || miss == 3);
			// near the post or the bar costs 30, and so does full power: a keeper rated 30 has no chance
			assertNotEquals(3, Resolver.rollDirection(900, 300, 50, (byte) 30));
			assertNotEquals(2, Resolver.rollDirection(0, 600, 50, (byte) 30));
			assertNotEquals(2, Resolver.rollDirection(0, 300, 100, (byte) 30));
			// At power 90 and at power 80, a keeper rated 30 still saves at least once in 300
			// tries.
			hardSaved |= Resolver.rollDirection(0, 300, 90, (byte) 30) == 2;
			mediumSaved |= Resolver.rollDirection(0, 300, 80, (byte) 30) == 2;
		}
		assertTrue(hardSaved);
		assertTrue(mediumSaved);
	}

	@Test
	public void computerShotsStayInTheirRanges() {
		boolean hard = false;
		for (int i = 0; i < 3000; i++) {
			Marker shot = new Marker();
			// generateShot fills in and returns the marker it was given.
			assertSame(shot, Physics.generateShot(shot, (byte) 0));
			// without skill: straight on, at most 9 degrees, never above 65
			assertTrue(shot.angle <= 9 || shot.angle >= 351 && shot.angle <= 360);
			assertTrue(shot.power == 10 || shot.power >= 33 && shot.power <= 65);
			assertTrue(shot.pitch >= 0 && shot.pitch < 30);
			Physics.generateShot(shot, (byte) 100);
			assertTrue(shot.angle <= 20 || shot.angle >= 340 && shot.angle <= 360);
			assertTrue(shot.power == 10 || shot.power >= 33 && shot.power <= 99);
			assertTrue(shot.pitch >= 0 && shot.pitch < 30);
			// Powers above 93 must occur at least once in 3000 skilled shots.
			hard |= shot.power > 93;
			// a shooter whose skill always wins lifts the ball at most 9 degrees
			Physics.generateShot(shot, (byte) 127);
			assertTrue(shot.pitch < 10);
		}
		assertTrue(hard);
	}

	@Test
	public void shotsLandWhereTheirAnglesAndPowerSend() {
		// With no figure the trajectory can still be computed. A landing z of 0 reaches the goal
		// plane, and 1000 means it never got there.
		BallTrajectory ball = new BallTrajectory(null, 1000);
		ball.reset();
		ball.launch(0, 20, 90);
		assertEquals(0, ball.getLandingX());
		assertEquals(0, ball.getLandingZ());
		int low = ball.getLandingY();
		assertTrue(low > 0 && low < 650);
		assertTrue(ball.landingTime > 0);
		ball.reset();
		ball.launch(0, 30, 90);
		assertTrue(ball.getLandingY() > low);
		ball.reset();
		ball.launch(0, 45, 90);
		assertTrue(ball.getLandingY() >= 650);
		// turned right the ball goes to the third at negative x, turned left to the other
		ball.reset();
		ball.launch(17, 0, 90);
		int right = ball.getLandingX();
		assertTrue(right < -300 && right > -950);
		ball.reset();
		ball.launch(343, 0, 90);
		assertTrue(ball.getLandingX() > 300 && ball.getLandingX() < 950);
		ball.reset();
		ball.launch(40, 0, 90);
		assertTrue(ball.getLandingX() < -950);
		// a weak shot never reaches the goal
		ball.reset();
		ball.launch(0, 10, 30);
		assertEquals(1000, ball.getLandingZ());
		// a flat one rolls into the goal and stays where its path ends
		BallTrajectory rolling = new BallTrajectory(null, 1000);
		rolling.reset();
		// Sixty updates of 100 ms give the rolling ball six simulated seconds.
		rolling.launch(0, 0, 35);
		for (int i = 0; i < 60; i++) {
			rolling.update(100);
		}
		assertTrue(rolling.getZ() < -300);
		// a hard shot's trail keeps its segments newest first
		GlowRenderer trail = new GlowRenderer();
		trail.pushQuad(0, 0, 100, 0, 0, 90);
		trail.pushQuad(0, 0, 80, 0, 0, 70);
		// Each segment takes 12 ints, so the older segment's third value moves from index 2 to
		// index 14.
		int[] segments = (int[]) Shootout.field(trail, "vertices");
		assertEquals(80, segments[2]);
		assertEquals(100, segments[14]);
	}

	/**
	 * Empty action tables and an empty figure are enough to construct the actors without models.
	 */
	private final ActionTable[] actions = new ActionTable[18];
	private final Figure figure = new Figure(new byte[0]);
	private final CameraTrack shooter = new CameraTrack(figure, actions, 1000);
	private final CameraTrack keeper = new CameraTrack(figure, actions, 1000);

	public RulesTest() {
		for (int i = 0; i < actions.length; i++) {
			actions[i] = new ActionTable(new byte[0]);
		}
		// Sound is off so that the matches play nothing.
		SaveStore.sound = new SoundManager();
		SaveStore.soundOn = false;
	}

	/** The player's shot in a cup match against a keeper without a chance, up to its end. */
	private GameController scoreWith(int power) throws InterruptedException {
		KeyframeInterpolator camera = new KeyframeInterpolator(176, 220);
		// The opponent's defence rating is 0, so its keeper never guesses the right third.
		GameController game = new GameController("", side(0), new PlayerStats("GHA", 15, 0, (byte) 20, (byte) 0), shooter, keeper,
				new BallTrajectory(figure, 1000), new SwipeActor(figure, actions, 3000), camera, new FigureActor(figure, actions, 1000), true);
		game.begin();
		camera.reset();
		// At yaw 0 and pitch 20 the ball lands in the middle under the bar.
		game.handleTouch(0, (byte) 20, (byte) power);
		game.advance(30);
		assertEquals(5, game.getRound());
		game.advance(1620);
		// the ball flies while the camera plays its shot; the match waits for it to end
		while (game.getRound() == 6) {
			Thread.sleep(30);
			game.advance(30);
		}
		assertEquals(17, game.getRound());
		game.advance(2000);
		assertEquals(16, game.getRound());
		assertEquals(1, game.getGoalsHome());
		return game;
	}

	@Test
	public void aHardShotThatScoresIsReplayed() throws InterruptedException {
		// At power 97 the goal is replayed (round 26); at 93 play goes straight on to the keeper's
		// turn (round 18).
		GameController game = scoreWith(97);
		game.update(0);
		assertEquals(26, game.getRound());
		// FIRE leaves the replay for the keeper's turn
		game.update(0);
		assertEquals(18, game.getRound());
		game = scoreWith(93);
		game.update(0);
		assertEquals(18, game.getRound());
	}

	@Test
	public void theCupDrawsTheLast16AndAdvancesThePairingWinners() {
		// The player is team 3; the first opponent is drawn from the other 15.
		SaveStore.playerTeam = 3;
		SoloMatch cup = new SoloMatch("", side(3), side(15), shooter, keeper, new BallTrajectory(figure, 1000),
				new SwipeActor(figure, actions, 3000), new KeyframeInterpolator(176, 220), new FigureActor(figure, actions, 1000));
		cup.begin();
		assertEquals(28, cup.getRound());
		cup.update(0);
		Set<Integer> pool = new HashSet<Integer>();
		for (int i = 0; i < 16; i++) {
			pool.add(i);
		}
		pool.remove(3);
		for (int round = 0; round < 4; round++) {
			cup.advance(30);
			assertEquals(12, cup.getRound());
			assertEquals(round + 1, cup.getRankLevel());
			assertTrue(pool.contains(cup.selectedKicker));
			assertEquals(cup.selectedKicker, SaveStore.opponentTeam);
			// serialize returns 4 ints per pairing: two teams, then their goals. 32 >> round gives
			// 8, 4, 2 and 1 pairings.
			cup.startRound(keeper);
			// the player's pairing and one pairing for every other team still in: each plays once
			int[] results = cup.serialize(null);
			assertEquals(32 >> round, results.length);
			Set<Integer> playing = new HashSet<Integer>();
			Set<Integer> winners = new HashSet<Integer>();
			for (int i = 0; i < results.length; i += 4) {
				playing.add(results[i]);
				playing.add(results[i + 1]);
				// Pairing 0 is the player's, not yet played; every other pairing must have a
				// winner.
				if (i > 0) {
					assertNotEquals(results[i + 2], results[i + 3]);
					winners.add(results[results[i + 2] > results[i + 3] ? i : i + 1]);
				}
			}
			// The player joins the teams still in, and the other pairings' winners are next
			// round's opponents.
			pool.add(3);
			assertEquals(pool, playing);
			pool = winners;
			// the player's match, won 3:0, ends the round
			GameController match = (GameController) Shootout.field(cup, "kickRound");
			shoot(match.sides[0], true, true, true);
			shoot(match.sides[1], false, false, false);
			match.round = 1;
			cup.advance(30);
			assertEquals(14, cup.getRound());
			assertEquals(3, cup.getWinnerId());
			assertEquals(round == 3, cup.isDecided());
			// Round 11 sends the cup back to the draw, which the next advance reaches as round 12.
			cup.round = 11;
		}
		// After the final no other team is left.
		assertTrue(pool.isEmpty());
		// a lost match ends the cup
		cup = new SoloMatch("", side(3), side(15), shooter, keeper, new BallTrajectory(figure, 1000),
				new SwipeActor(figure, actions, 3000), new KeyframeInterpolator(176, 220), new FigureActor(figure, actions, 1000));
		cup.begin();
		cup.update(0);
		cup.advance(30);
		cup.startRound(keeper);
		GameController match = (GameController) Shootout.field(cup, "kickRound");
		shoot(match.sides[0], false, false, false);
		shoot(match.sides[1], true, true, true);
		match.round = 1;
		cup.advance(30);
		assertEquals(14, cup.getRound());
		assertTrue(cup.isDecided());
		// The winner is the team that beat the player.
		assertEquals(cup.selectedKicker, cup.getWinnerId());
	}
}
