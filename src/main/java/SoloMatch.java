/*
 * Runs a 16-team knockout around the player's penalty matches, with super.round as a state value.
 * begin sets state 28, and the first update turns it into 11. In state 11, advance draws the
 * player's opponent from the pool and pairs the other kickers at random. startRound then begins
 * those pairs, pools their winners, and builds a fresh GameController for the player's match.
 * Scores, input and the round number come from that match while it runs.
 */
import java.util.Random;
import java.util.Vector;

public final class SoloMatch extends BaseGame {
	/**
	 * Used as a table indexed by team id: lookups such as kickers[pairs[i].getWinnerId()] and
	 * kickers[SaveStore.playerTeam] expect entry i to belong to team i.
	 */
	private PlayerStats[] kickers = new PlayerStats[16];
	private CameraTrack homePlayer;
	private BallTrajectory ball;
	private SwipeActor net;
	private FigureActor scoreDisplay;
	private KeyframeInterpolator camera;
	private TwoPlayerMatch[] pairs;
	private GameController kickRound;
	public int selectedKicker;
	private Vector availableKickers;
	private Random random;
	private boolean started;
	private boolean roundActive;
	private int pairCount;
	private int keyframe;

	public SoloMatch(String name, PlayerStats home, PlayerStats away,
			CameraTrack homePlayer, CameraTrack awayPlayer, BallTrajectory ball,
			SwipeActor net, KeyframeInterpolator camera,
			FigureActor scoreDisplay) {
		super(name, home, away, true);
		this.random = new Random();
		this.availableKickers = new Vector(16);
		for (int i = 0; i < 16; ++i) {
			this.kickers[i] = new PlayerStats(PlayerStats.countryCodes[i], i,
					SaveStore.playerGender, PlayerStats.attackRatings[i],
					PlayerStats.defenseRatings[i]);
			// The home team is kept out of the pool, which therefore starts with 15 kickers.
			if (i == home.team) {
				continue;
			}
			this.availableKickers.addElement(this.kickers[i]);
		}
		// Halved at state 11 before each draw, giving 7, 3, 1 and then 0. pairs is sized 7, the
		// largest count used after the first halving.
		this.pairCount = 14;
		this.pairs = new TwoPlayerMatch[this.pairCount / 2];
		this.selectedKicker = 0;
		this.started = false;
		this.roundActive = false;
		this.homePlayer = homePlayer;
		this.ball = ball;
		this.net = net;
		this.camera = camera;
		this.scoreDisplay = scoreDisplay;
	}

	public final int getShotsHome() {
		return this.kickRound.getShotsHome();
	}

	public final int getGoalsHome() {
		return this.kickRound.getGoalsHome();
	}

	public final int getGoalsAway() {
		return this.kickRound.getGoalsAway();
	}

	public final String getNameHome() {
		return this.kickRound.getNameHome();
	}

	public final String getNameAway() {
		return this.kickRound.getNameAway();
	}

	/**
	 * Returns the selected kicker's gender field.
	 */
	public final int getSelectedKickerNumber() {
		return this.kickers[this.selectedKicker].gender;
	}

	public final void begin() {
		this.started = true;
		super.round = 28;
		// Keyframe 9..11.
		this.keyframe = this.random.nextInt(3) + 9;
		this.camera
				.applyKeyframe(this.keyframe, System.currentTimeMillis());
	}

	/**
	 * Must follow a draw at state 11. It begins each current pair and pools its winner, then
	 * resets both kickers and creates the player's match with the player's team at home. When
	 * pairCount is 0, no pairs run and the pool stays empty.
	 */
	public final void startRound(CameraTrack awayPlayer) {
		this.availableKickers = null;
		this.availableKickers = new Vector();
		if (this.pairCount > 0) {
			for (int i = 0; i < this.pairCount; ++i) {
				this.pairs[i].begin();
				this.availableKickers.addElement(this.kickers[this.pairs[i]
						.getWinnerId()]);
			}
		}
		this.kickRound = null;
		this.kickers[SaveStore.playerTeam].reset();
		this.kickers[this.selectedKicker].reset();
		this.camera.reset();
		this.camera.applyKeyframe(0, System.currentTimeMillis());
		this.kickRound = new GameController("", this.kickers[SaveStore.playerTeam],
				this.kickers[this.selectedKicker], this.homePlayer, awayPlayer,
				this.ball, this.net, this.camera, this.scoreDisplay, true);
		this.kickRound.begin();
		this.camera.applyKeyframe(0, System.currentTimeMillis());
		this.roundActive = true;
		super.round = this.kickRound.getRound();
	}

	public final void advance(long time) {
		long now = System.currentTimeMillis();
		if (this.roundActive) {
			super.round = this.kickRound.getRound();
			this.kickRound.advance(time);
			// The match is left only when it is decided and its round value is 7, 1 or 14. State
			// 14 then drives the camera, and the player's figure queues a dive and a reaction that
			// depends on whether the player's team won.
			if (this.kickRound.isDecided()
					&& (super.round == 7 || super.round == 1 || super.round == 14)) {
				this.roundActive = false;
				super.round = 14;
				this.keyframe = this.random.nextInt(9) + 9;
				this.homePlayer.clearQueue();
				this.homePlayer.queueDive(0, 0, 2650);
				this.homePlayer.queueReaction(
						this.kickRound.getWinnerId() == SaveStore.playerTeam, 1, 400);
				this.net.stopSwipe();
			}
		}
		if (this.started) {
			switch (super.round) {
			case 28:
				this.camera.applyKeyframe(this.keyframe,
						now);
				if (!this.camera.started) {
					this.keyframe = this.random.nextInt(9) + 9;
					this.camera.applyKeyframe(this.keyframe,
							now);
				}
				break;
			case 14:
			case 12:
				this.camera.applyKeyframe(this.keyframe,
						now);
				if (!this.camera.started) {
					// Each finished camera steps the value by 3. Past 24 it restarts at 9..11.
					this.keyframe += 3;
					if (this.keyframe > 24) {
						this.keyframe = this.random.nextInt(3) + 9;
						return;
					}
				}
				break;
			case 11:
				this.camera.applyKeyframe(this.keyframe,
						now);
				if (!this.camera.started) {
					this.keyframe = this.random.nextInt(9) + 9;
					this.camera.applyKeyframe(this.keyframe,
							now);
				}
				// On the first draw, 15 pooled kickers minus the opponent leave 14, which fill
				// pairs[0..6]. Later draws use the winners pooled by startRound: 7 leave 6 (3
				// pairs), 3 leave 2 (1 pair), and 1 leaves none.
				this.pairCount /= 2;
				// Draw the player's opponent, then pair up the remaining kickers at random
				int i = this.random.nextInt(availableKickers.size());
				this.selectedKicker = ((PlayerStats) availableKickers
						.elementAt(i)).team;
				SaveStore.opponentTeam = this.selectedKicker;
				availableKickers.removeElementAt(i);
				if (this.pairCount > 0) {
					int index = 0;
					byte first = 0;
					byte second = 0;
					// k is fixed before the loop while the pool shrinks. Even steps take a first
					// kicker, and odd steps take a second and store the pair.
					for (int k = this.availableKickers.size(), j = 0; j < k; ++j) {
						if (j % 2 == 0) {
							final int pick = this.random.nextInt(this.availableKickers
									.size());
							first = ((PlayerStats) this.availableKickers
									.elementAt(pick)).team;
							this.availableKickers.removeElementAt(pick);
						} else {
							final int pick = this.random.nextInt(this.availableKickers
									.size());
							second = ((PlayerStats) this.availableKickers
									.elementAt(pick)).team;
							this.availableKickers.removeElementAt(pick);
							this.kickers[first].reset();
							this.kickers[second].reset();
							this.pairs[index] = new TwoPlayerMatch("",
									this.kickers[first], this.kickers[second],
									true);
							++index;
						}
					}
				}
				super.round = 12;
				break;
			case 15:
				this.camera.applyKeyframe(this.keyframe,
						now);
				if (!this.camera.started) {
					this.keyframe = this.random.nextInt(3) + 12;
					this.camera.applyKeyframe(this.keyframe,
							now);
					return;
				}
				break;
			}
		}
	}

	public final int getRound() {
		if (this.roundActive) {
			return this.kickRound.getRound();
		}
		return super.round;
	}

	public final int getWinnerId() {
		return this.kickRound.getWinnerId();
	}

	/**
	 * The first update after begin only moves state 28 to 11. Later calls need kickRound, which
	 * startRound sets.
	 */
	public final void update(long time) {
		if (super.round == 28) {
			super.round = 11;
			return;
		}
		this.kickRound.update(time);
	}

	public final void handleKey(byte direction) {
		this.kickRound.handleKey(direction);
	}

	public final void handleTouch(int angle, byte pitch, byte power) {
		this.kickRound.handleTouch(angle, pitch, power);
	}

	public final int[] serialize(int[] buffer) {
		// Four ints per match: the player's match first, then each pair as home id, away id, home
		// goals and away goals. For example, pairCount 3 gives 16 ints.
		final int[] results = new int[(this.pairCount + 1) * 4];
		results[0] = SaveStore.playerTeam;
		results[1] = SaveStore.opponentTeam;
		results[2] = this.kickRound.getGoalsHome();
		results[3] = this.kickRound.getGoalsAway();
		for (int i = 4; i < results.length; i += 4) {
			results[i] = this.pairs[i / 4 - 1].getIdHome();
			results[i + 1] = this.pairs[i / 4 - 1].getIdAway();
			results[i + 2] = this.pairs[i / 4 - 1].getGoalsHome();
			results[i + 3] = this.pairs[i / 4 - 1].getGoalsAway();
		}
		return results;
	}

	/**
	 * The tournament is over once the player's match has ended and either the player lost or no
	 * pairs remain.
	 */
	public final boolean isDecided() {
		if (!this.roundActive
				&& (this.kickRound.getWinnerId() != SaveStore.playerTeam || this.pairCount <= 0)) {
			return true;
		}
		return false;
	}

	public final boolean isStopped() {
		return !this.roundActive;
	}

	/**
	 * Maps pairCount to a stage: 7 gives 1, 3 gives 2, 1 gives 3 and 0 gives 4.
	 */
	public final int getRankLevel() {
		if (this.pairCount >= 7) {
			return 1;
		}
		if (this.pairCount >= 3) {
			return 2;
		}
		if (this.pairCount >= 1) {
			return 3;
		}
		return 4;
	}

	public final int getDecisionTime() {
		return this.kickRound.decisionTime;
	}
}
