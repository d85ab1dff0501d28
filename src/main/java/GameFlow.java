import java.util.Random;

/**
 * Shot sequence driven by a numeric state: 0 intro camera, 1 waits for update, 2 camera to view, 3
 * waits for handleTouch, 4 starts run-up, 5 run-up timer, 6 ball flight, 24 retry camera cycle.
 */
public final class GameFlow extends BaseGame {

    private CameraTrack homePlayer;
    private BallTrajectory ball;
    private SwipeActor net;
    private KeyframeInterpolator camera;
    private int keyframe;
    private static Random random = new Random();
    private int timer;
    private Marker shot;
    private RandomPlacer target;

    public GameFlow(PlayerStats home, PlayerStats away, CameraTrack homePlayer, BallTrajectory ball, SwipeActor net, KeyframeInterpolator camera, RandomPlacer target) {
        super("", home, away, false);
        this.homePlayer = homePlayer;
        this.ball = ball;
        this.net = net;
        this.camera = camera;
        this.shot = new Marker();
        this.target = target;
    }

    public final void begin() {
        this.running = true;
        // State 0 waits for the camera to finish before handing control to the player.
        this.round = 0;
        this.camera.applyKeyframe(0, System.currentTimeMillis());
        SaveStore.sound.stop();
        if (SaveStore.soundOn) {
            SaveStore.sound.play(0);
        }
    }

    public final void advance(long deltaMs) {
        long now = System.currentTimeMillis();
        if (this.running) {
            switch (this.round) {
                case 0: {
                    // keyframe is rerolled every update while in state 0; only the roll made when
                    // the camera stops survives, offset by 3.
                    this.keyframe = random.nextInt(3);
                    this.homePlayer.standAsShooter();
                    this.ball.reset();
                    this.camera.applyKeyframe(0, now);
                    this.keyframe += 3;
                    // Stays in state 0 until the camera move ends, so the reset calls above repeat
                    // each frame.
                    if (this.camera.started) return;
                    this.round = 1;
                    this.homePlayer.chooseAction(random.nextInt(2) + 16);
                    return;
                }
                case 2: {
                    this.camera.applyKeyframe(this.keyframe, now);
                    if (this.camera.started) return;
                    this.round = 3;
                    // Picks views 6 to 8; states 5 and 6 add 3, so the camera follows views 9 to
                    // 11 during the shot.
                    this.keyframe = random.nextInt(3) + 6;
                    return;
                }
                case 4: {
                    this.round = 5;
                    // Run-up length in milliseconds; the shot is released once this many have
                    // elapsed.
                    this.timer = 1620;
                    this.homePlayer.startIntro();
                    return;
                }
                case 5: {
                    // wait until the run-up is over, then release the shot
                    this.timer = (int)(this.timer - deltaMs);
                    this.camera.applyKeyframe(this.keyframe + 3, now);
                    if (this.timer > 0) return;
                    SaveStore.sound.stop();
                    if (SaveStore.soundOn) {
                        SaveStore.sound.play(1);
                    }
                    // The ball must be shot before the target is read, since getLandingX and
                    // getLandingY depend on the shot.
                    this.ball.launch(this.shot.angle, this.shot.pitch, this.shot.power);
                    this.sides[0].addSample(this.shot);
                    this.round = 6;
                    // Cleared first so a miss never keeps the previous shot's backward path.
                    this.ball.useBackwardPath = false;
                    if (this.target.isNear(this.ball.getLandingX(), this.ball.getLandingY())) {
                        this.ball.useBackwardPath = true;
                        this.homePlayer.queueReaction(true, random.nextInt(2), this.ball.landingTime);
                    } else {
                        this.sides[0].addGoal(false);
                    }
                    this.net.startSwipe(this.ball.landingTime, this.ball.getLandingX(), this.ball.getLandingY(), this.ball.useBackwardPath);
                    // Timer now counts down the flight, so state 6 sees a negative value once the
                    // ball arrives.
                    this.timer = this.ball.landingTime;
                    return;
                }
                case 6: {
                    this.timer = (int)(this.timer - deltaMs);
                    this.camera.applyKeyframe(this.keyframe + 3, now);
                    // Only after the flight ends; resetting timer to 4000 on a hit stops this
                    // branch repeating every frame.
                    if (this.timer < 0) {
                        SaveStore.sound.stop();
                        if (this.target.isNear(this.ball.getLandingX(), this.ball.getLandingY())) {
                            this.sides[0].addGoal(true);
                            this.timer = 4000;
                            if (SaveStore.soundOn) {
                                SaveStore.sound.play(0);
                            }
                        }
                    }
                    // The round ends only when the camera also stops, so respawn runs once per
                    // shot.
                    if (this.camera.started) return;
                    if (this.target.isNear(this.ball.getLandingX(), this.ball.getLandingY())) {
                        this.target.respawn();
                    }
                    this.round = 1;
                    this.homePlayer.standAsShooter();
                    this.ball.reset();
                    this.net.stopSwipe();
                    this.keyframe = random.nextInt(3);
                    switch (this.keyframe) {
                        case 0: {
                            this.camera.setKeyframe(300, 1300, 4800, 300, 2200, 0);
                            this.camera.setDuration(520);
                            break;
                        }
                        case 1: {
                            this.camera.setKeyframe(400, 900, 4900, 220, 2200, 0);
                            this.camera.setDuration(520);
                            break;
                        }
                        case 2: {
                            this.camera.setKeyframe(-1400, 1600, 4900, 300, 1800, 0);
                            this.camera.setDuration(520);
                            break;
                        }
                    }
                    // Same +3 offset as state 0, keeping views 3 to 5 for the next state 2.
                    this.keyframe += 3;
                    return;
                }
                case 24: {
                    // cycle through the camera views until they wrap around
                    this.camera.applyKeyframe(this.keyframe, now);
                    if (this.camera.started) return;
                    this.keyframe += 3;
                    // Steps by 3 while the index is at most 24; e.g. 9, 12, ..., 24, 27, then it
                    // is rerolled to 9 to 11 and the cycle restarts.
                    if (this.keyframe <= 24) return;
                    this.keyframe = random.nextInt(3) + 9;
                    return;
                }
            }
        }
    }

    public final void update(long deltaMs) {
        // Advances only from state 1, so ticks in any other state have no effect.
        if (this.round == 1) {
            this.round = 2;
        }
    }

    public final void handleTouch(int angle, byte pitch, byte power) {
        this.shot.pitch = pitch;
        this.shot.angle = angle;
        this.shot.power = power;
        // Setting the shot always jumps to state 4, starting the run-up on the next update.
        this.round = 4;
    }

    public final void handleKey(byte direction) {
    }

    public final void enterRetry() {
        // Stops camera and net before resetting so the retry cycle starts from a still
        // scene.
        this.round = 24;
        this.camera.reset();
        this.net.stopSwipe();
        this.keyframe = random.nextInt(3) + 9;
        this.homePlayer.standAsShooter();
        this.ball.reset();
    }
}
