import java.util.Random;

/**
 * Сцена, где один игрок наводит удар на цель.
 */
public final class AimedShotState extends BaseGame {

    // Компоненты
    private CameraTrack  soccerBall;
    private CameraTrack  scoreBoard;
    private BallTrajectory ballModel;
    private SwipeActor sumoModel;
    private FigureActor hitsModel;
    private KeyframeInterpolator stateEngine;

    /**
     * Offset into the stateEngine keyframe table; round 0 sets it to 6..8, the intro and case 16
     * set it to 9..11, and case 16 plays keyframe + 3.
     */
    private int keyframe;

    private static Random rnd = new Random();

    /**
     * Countdown in milliseconds, decreased by the update delta; 27 * 60 gives 1620 ms before the
     * shot is launched.
     */
    private int  timer;
    private byte  sector;
    private Marker  vector;
    /**
     * Index of the current exchange, used for both players' recorded samples; the scene ends once
     * it reaches 5.
     */
    private int  series;

    public AimedShotState(
            String  _moduleString,
            PlayerStats  _pro,
            PlayerStats  _challenger,
            CameraTrack  _soccerBall,
            CameraTrack  _scoreBoard,
            BallTrajectory _ballModel,
            SwipeActor _sumoModel,
            KeyframeInterpolator _stateEngine,
            FigureActor  _hitsModel
    ) {
        // Вызываем конструктор предка, игроки передаются в обратном порядке
        super(_moduleString, _challenger,_pro, false);

        scoreBoard = _scoreBoard;
        soccerBall = _soccerBall;
        ballModel = _ballModel;
        sumoModel = _sumoModel;
        stateEngine = _stateEngine;

        hitsModel = _hitsModel;

        series = 0;
    }

    public final void handleKey( byte direction ) {

    }

    public final void begin() {
        SaveStore.sound.stop();
        if( SaveStore.soundOn )
            SaveStore.sound.play( 0 );
        running = true;
        round = 0;
        stateEngine.applyKeyframe(0,System.currentTimeMillis());
    }

    public final void handleTouch( int angle , byte pitch, byte power  ) {

    }

    /**
     * Aims the target at the ball's landing point when it falls inside the sector's column (1
     * left, 2 centre, 3 right) and short of y 650; otherwise it aims at a fixed point for that
     * sector.
     */
    private final void aimAt( int sector, CameraTrack target ) {
        int ax = ballModel.getLandingX();
        int ay = ballModel.getLandingY();
        int az = ballModel.getLandingZ();
        boolean flag = false;

        switch( sector ) {
            case 1:
                if( ax < -300 && ax > -950 && ay < 650 ) {
                    target.setTarget( ax, ay, ballModel.landingPercent );
                } else {
                    target.setTarget( -700, 50, 1 );
                    flag = true;
                }
            break;

            case 2:
                if( ax >= -300 && ax <= 300 && ay < 650 ) {
                    target.setTarget( ax, ay, ballModel.landingPercent );
                } else {
                    target.setTarget( 0, 0, 1 );
                    flag = true;
                }
            break;

            case 3:
                if( ax > 300 && ax < 950 && ay < 650 ) {
                    target.setTarget( ax, ay, ballModel.landingPercent );
                } else {
                    target.setTarget( 700, 50, 1 );
                    flag = true;
                }
            break;
        }

        // The forward path is used only when the fixed point was chosen, the landing z is not
        // 1000, and the landing point is still within the field bounds; every other case takes the
        // backward path.
        boolean allright = flag && (az != 1000) && (ax > -950 && ax < 950) && (ay < 650);
        if( allright ) {
            ballModel.useBackwardPath = false;
        } else {
            ballModel.useBackwardPath = true;
        }
    }

    public final void advance( long millis ) {
        long time = System.currentTimeMillis();

        if( !running ) {
            return;
        }

        switch( round ) {
            case 0:
                // rnd.nextInt(3) gives 0..2; adding 6 below selects keyframe 6, 7 or 8.
                keyframe = rnd.nextInt(3);
                scoreBoard.resetView();
                soccerBall.resetPose();
                soccerBall.chooseTrack( 3 );
                ballModel.reset();
                stateEngine.applyKeyframe( 0, time );
                keyframe += 6;

                // When keyframe 0 is already done, this goes straight to the intro phase within
                // the same update.
                if( !stateEngine.started ) {
                    SaveStore.sound.stop();
                    if( SaveStore.soundOn )
                        SaveStore.sound.play( 2 );
                    round = 5;
                    timer = 27 * 60;
                    scoreBoard.startIntro();
                    keyframe = rnd.nextInt(3) + 9;
                    return;
                }
            break;

            case 4:
                timer -= millis;
                stateEngine.applyKeyframe( keyframe , time );
                // Phase 4 is the short pause after case 16 (timer 100); it then restarts the intro
                // countdown.
                if( timer < 0 ) {
                    scoreBoard.resetView();
                    soccerBall.resetPose();
                    soccerBall.chooseTrack( 3 );
                    timer = 27 * 60;
                    scoreBoard.startIntro();
                    ballModel.reset();
                    round = 5;
                    return;
                }
            break;

            case 5:
                timer -= millis;
                stateEngine.applyKeyframe( keyframe , time );
                if( timer <= 0 ) {
                    // The sample and the ball both use the current series, which is incremented
                    // only after the launch, so each shot reads one recorded exchange.
                    vector = sides[0].getSample( series );
                    ballModel.launch( vector.index, vector.level, vector.kind );
                    SaveStore.sound.stop();
                    if( SaveStore.soundOn )
                        SaveStore.sound.play( 1 );
                    round = 6;
                    sector = sides[1].getBall( series );
                    aimAt( sector, soccerBall );
                    sumoModel.startSwipe( ballModel.landingPercent, ballModel.getLandingX(), ballModel.getLandingY(), ballModel.useBackwardPath );
                    // The swing lasts the ball's landing time plus 2000 ms.
                    timer = ballModel.landingPercent + 2000;
                    series++;
                    return;
                }
            break;

            case 6:
                timer -= millis;
                // This fires on every update once the timer is negative; it resets the timer to
                // 4000 ms, so the result sound repeats every 4 s until the animation ends.
                if( timer < 0 ) {
                    SaveStore.sound.stop();
                    timer = 4 * 1000;
                    boolean isGood = PlayerStats.isInZone(
                            ballModel.getLandingX(),
                            ballModel.getLandingY(),
                            ballModel.getLandingZ(),
                            sector
                    );

                    if( !isGood ) {
                        if( SaveStore.soundOn )
                            SaveStore.sound.play( 0 );
                    } else {
                        if( SaveStore.soundOn )
                            SaveStore.sound.play( 3 );
                    }
                }
                stateEngine.applyKeyframe( keyframe, time );
                // The result is decided only once the keyframe animation has stopped, not when the
                // timer runs out.
                if( !stateEngine.started ) {
                    boolean isGood = PlayerStats.isInZone(
                            ballModel.getLandingX(),
                            ballModel.getLandingY(),
                            ballModel.getLandingZ(),
                            sector
                    );

                    if( isGood ) {
                        round = 17;
                        // 2000 ms of celebration; hitsModel starts once 1600 ms remain and the
                        // flag is recorded at 0.
                        timer = 2 * 1000;
                        int m = rnd.nextInt(2);
                        scoreBoard.queueState( isGood, m, 2200 );
                        return;
                    } else {
                        int fighter = rnd.nextInt(2);
                        scoreBoard.queueState( isGood, fighter, 200 );
                        round = 16;
                    }
                }
            break;

            case 16:
                // Plays the closing keyframe, offset by 3 from the shot keyframe.
                stateEngine.applyKeyframe( keyframe + 3, time );
                if( !stateEngine.started ) {
                    keyframe = rnd.nextInt(3) + 9;
                    stateEngine.applyKeyframe( keyframe, time );
                    scoreBoard.resetView();
                    soccerBall.resetPose();
                    soccerBall.chooseTrack( 3 );
                    ballModel.reset();
                    // The keyframe is applied again after the ball and camera reset so the first
                    // frame of the next shot shows the new pose.
                    stateEngine.applyKeyframe( keyframe, time );
                    round = 4;

                    sumoModel.stopSwipe();
                    hitsModel.stopAnimation();
                    hitsModel.rewind();

                    timer = 100;
                    // Five shots end the scene; getRound then reports 23.
                    if( series >= 5 ) {
                        round = 23;
                        running = false;
                    }
                }
            break;

            case 17:
                int af = 5 * 400;
                stateEngine.setKeyframe( 0 , af, af, 0, 2048, 0 );
                timer -= millis;
                if( timer <= 1600 )
                    hitsModel.startAnimation();
                if( timer <= 0 ) {
                    sides[0].addFlag(
                            PlayerStats.isInZone(
                                    ballModel.getLandingX(),
                                    ballModel.getLandingY(),
                                    ballModel.getLandingZ(),
                                    sector
                            )
                    );
                    round = 16;
                }
            break;
        }
     }

    public final boolean isDecided() {
        return !running;
    }

    /**
     * 23 means the scene completed or was finished; any other stop reports 21.
     */
    public final int getRound() {
        if( round == 23 )
            return 23;
        return 21;
    }

    public final void update( long time ) {
        running = false;
        round   = 23;
    }
}
