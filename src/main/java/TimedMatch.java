/**
 * Runs a match in two stages that share the same players, ball, net, camera and score display: an
 * AimedShotState first, then a VersusMatch. begin starts the first stage. advance passes time to
 * the active stage and copies its round, and the first stage ends when it reaches 23, which sets
 * round 20. While the round is 20, update resets the camera keyframe and begins the second stage;
 * its first call also ends the first phase. A decided second stage sets a fixed camera keyframe
 * and round 19. Touches go only to the second stage.
 */
public final class TimedMatch extends BaseGame {
	private KeyframeInterpolator camera;
	private AimedShotState firstStage;
	private VersusMatch secondStage;
	private boolean firstPhaseActive;
	private boolean secondPhaseActive;

	public TimedMatch(String title, PlayerStats home, PlayerStats away, CameraTrack homePlayer, CameraTrack awayPlayer, BallTrajectory ball, SwipeActor net, KeyframeInterpolator camera, FigureActor scoreDisplay) {
		super(title, home, away, false);
		this.camera = camera;
		this.firstStage = new AimedShotState(title, home, away, homePlayer, awayPlayer, ball, net, camera, scoreDisplay);
		this.secondStage = new VersusMatch(title, home, away, homePlayer, awayPlayer, ball, net, camera, scoreDisplay);
		this.secondPhaseActive = false;
		this.firstPhaseActive = false;
	}

	public final void begin() {
		super.running = true;
		this.firstPhaseActive = true;
		this.firstStage.begin();
	}

	public final void update(long time) {
		if(this.secondPhaseActive) {
			this.secondStage.update(time);
		}

		if(super.round == 20) {
			this.camera.applyKeyframe(0, time);
			this.secondStage.begin();
			this.secondPhaseActive = true;
		}

		if(this.firstPhaseActive) {
			this.firstPhaseActive = false;
			super.round = 20;
		}
	}

	public final void handleTouch(int angle, byte pitch, byte power) {
		this.secondStage.handleTouch(angle, pitch, power);
	}

	public final void handleKey(byte direction) {
	}

	public final void advance(long delta) {
		System.currentTimeMillis();
		if(this.firstPhaseActive) {
			super.round = this.firstStage.getRound();
			this.firstStage.advance(delta);
			if(super.round == 23) {
				this.firstPhaseActive = false;
				super.round = 20;
			}
		}

		if(this.secondPhaseActive) {
			super.round = this.secondStage.getRound();
			this.secondStage.advance(delta);
			if(this.secondStage.isDecided()) {
				this.secondPhaseActive = false;
				this.camera.setKeyframe(-1000, 800, 3200, 0, 1700, 0);
				super.round = 19;
			}
		}

	}

	public final int getRound() {
		if(this.secondPhaseActive) {
			return this.secondStage.getRound();
		} else {
			return this.firstPhaseActive?21:super.round;
		}
	}
}
