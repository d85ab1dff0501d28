import java.util.Random;

/**
 * Shot sequence driven by a numeric state: 0 intro camera, 1 waits for onTick, 2 camera to view, 3
 * waits for setPendingMove, 4 starts run-up, 5 run-up timer, 6 ball flight, 24 retry camera cycle.
 */
public final class GameFlow extends GamePhase {

    private Actor actor;
    private Ball ball;
    private ShotIndicator shotIndicator;
    private Camera camera;
    private int viewIndex;
    private static Random random = new Random();
    private int timer;
    private Marker pendingMove;
    private Goal goal;

    public GameFlow(Player firstPlayer, Player secondPlayer, Actor actor, Ball ball, ShotIndicator shotIndicator, Camera camera, Goal goal) {
        super("", firstPlayer, secondPlayer, false);
        this.actor = actor;
        this.ball = ball;
        this.shotIndicator = shotIndicator;
        this.camera = camera;
        this.pendingMove = new Marker();
        this.goal = goal;
    }

    public final void start() {
        this.running = true;
        // State 0 waits for the camera to finish before handing control to the actor.
        this.state = 0;
        this.camera.update(0, System.currentTimeMillis());
        SaveStore.stadium.stop();
        if (SaveStore.soundEnabled) {
            SaveStore.stadium.play(0);
        }
    }

    public final void update(long deltaMs) {
        long currentTime = System.currentTimeMillis();
        if (this.running) {
            switch (this.state) {
                case 0: {
                    // viewIndex is rerolled every update while in state 0; only the roll made when
                    // the camera stops survives, offset by 3.
                    this.viewIndex = random.nextInt(3);
                    this.actor.reset();
                    this.ball.reset();
                    this.camera.update(0, currentTime);
                    this.viewIndex += 3;
                    // Stays in state 0 until the camera move ends, so the reset calls above repeat
                    // each frame.
                    if (this.camera.moving) return;
                    this.state = 1;
                    this.actor.playAnimation(random.nextInt(2) + 16);
                    return;
                }
                case 2: {
                    this.camera.update(this.viewIndex, currentTime);
                    if (this.camera.moving) return;
                    this.state = 3;
                    // Picks views 6 to 8; states 5 and 6 add 3, so the camera follows views 9 to
                    // 11 during the shot.
                    this.viewIndex = random.nextInt(3) + 6;
                    return;
                }
                case 4: {
                    this.state = 5;
                    // Run-up length in milliseconds; the shot is released once this many have
                    // elapsed.
                    this.timer = 1620;
                    this.actor.beginShot();
                    return;
                }
                case 5: {
                    // wait until the run-up is over, then release the shot
                    this.timer = (int)((long)this.timer - deltaMs);
                    this.camera.update(this.viewIndex + 3, currentTime);
                    if (this.timer > 0) return;
                    SaveStore.stadium.stop();
                    if (SaveStore.soundEnabled) {
                        SaveStore.stadium.play(1);
                    }
                    // The ball must be shot before the target is read, since getTargetX and
                    // getTargetY depend on the shot.
                    this.ball.shoot(this.pendingMove.index, this.pendingMove.level, this.pendingMove.kind);
                    this.players[0].applyMove(this.pendingMove);
                    this.state = 6;
                    // Cleared first so a miss never keeps the previous shot's backward path.
                    this.ball.useBackwardPath = false;
                    if (this.goal.contains(this.ball.getTargetX(), this.ball.getTargetY())) {
                        this.ball.useBackwardPath = true;
                        this.actor.react(true, random.nextInt(2), this.ball.flightTime);
                    } else {
                        this.players[0].showResult(false);
                    }
                    this.shotIndicator.show(this.ball.flightTime, this.ball.getTargetX(), this.ball.getTargetY(), this.ball.useBackwardPath);
                    // Timer now counts down the flight, so state 6 sees a negative value once the
                    // ball arrives.
                    this.timer = this.ball.flightTime;
                    return;
                }
                case 6: {
                    this.timer = (int)((long)this.timer - deltaMs);
                    this.camera.update(this.viewIndex + 3, currentTime);
                    // Only after the flight ends; resetting timer to 4000 on a hit stops this
                    // branch repeating every frame.
                    if (this.timer < 0) {
                        SaveStore.stadium.stop();
                        if (this.goal.contains(this.ball.getTargetX(), this.ball.getTargetY())) {
                            this.players[0].showResult(true);
                            this.timer = 4000;
                            if (SaveStore.soundEnabled) {
                                SaveStore.stadium.play(0);
                            }
                        }
                    }
                    // The round ends only when the camera also stops, so recordHit runs once per
                    // shot.
                    if (this.camera.moving) return;
                    if (this.goal.contains(this.ball.getTargetX(), this.ball.getTargetY())) {
                        this.goal.recordHit();
                    }
                    this.state = 1;
                    this.actor.reset();
                    this.ball.reset();
                    this.shotIndicator.reset();
                    this.viewIndex = random.nextInt(3);
                    switch (this.viewIndex) {
                        case 0: {
                            this.camera.moveTo(300, 1300, 4800, 300, 2200, 0);
                            this.camera.setDuration(520);
                            break;
                        }
                        case 1: {
                            this.camera.moveTo(400, 900, 4900, 220, 2200, 0);
                            this.camera.setDuration(520);
                            break;
                        }
                        case 2: {
                            this.camera.moveTo(-1400, 1600, 4900, 300, 1800, 0);
                            this.camera.setDuration(520);
                            break;
                        }
                    }
                    // Same +3 offset as state 0, keeping views 3 to 5 for the next state 2.
                    this.viewIndex += 3;
                    return;
                }
                case 24: {
                    // cycle through the camera views until they wrap around
                    this.camera.update(this.viewIndex, currentTime);
                    if (this.camera.moving) return;
                    this.viewIndex += 3;
                    // Steps by 3 while the index is at most 24; e.g. 9, 12, ..., 24, 27, then it
                    // is rerolled to 9 to 11 and the cycle restarts.
                    if (this.viewIndex <= 24) return;
                    this.viewIndex = random.nextInt(3) + 9;
                    return;
                }
            }
        }
    }

    public final void onTick(long deltaMs) {
        // Advances only from state 1, so ticks in any other state have no effect.
        if (this.state == 1) {
            this.state = 2;
        }
    }

    public final void setPendingMove(int index, byte level, byte kind) {
        this.pendingMove.level = level;
        this.pendingMove.index = index;
        this.pendingMove.kind = kind;
        // Setting the move always jumps to state 4, starting the run-up on the next update.
        this.state = 4;
    }

    public final void onEvent(byte event) {
    }

    public final void enterRetry() {
        // Stops camera and indicator before resetting so the retry cycle starts from a still
        // scene.
        this.state = 24;
        this.camera.stop();
        this.shotIndicator.hide();
        this.viewIndex = random.nextInt(3) + 9;
        this.actor.reset();
        this.ball.reset();
    }
}
