/*
 * Stages a run of shots at a keeper as a timed state machine: begin resets sound, camera and
 * round, then each advance call runs the branch chosen by round. In round 5 a countdown expires,
 * the ball is launched from the shot stored at index series in sides[0], and the home keeper dives
 * the way stored at that index in sides[1]. Round 6 waits for the landing and the camera, a goal
 * passes through round 17, and every shot then goes through 16 and 4 back to 5. After the fifth
 * shot round becomes 23 and running goes false.
 */
import java.util.Random;

/**
 * Сцена, где один игрок наводит удар на цель.
 */
public final class AimedShotState extends BaseGame {

    // Компоненты
    private CameraTrack  homePlayer;
    private CameraTrack  awayPlayer;
    private BallTrajectory ball;
    private SwipeActor net;
    private FigureActor scoreDisplay;
    private KeyframeInterpolator camera;

    /**
     * Offset into the camera keyframe table; round 0 sets it to 6..8, the intro and case 16
     * set it to 9..11, and case 16 plays keyframe + 3.
     */
    private int keyframe;

    /**
     * Shared by all instances; it picks the camera keyframes and the 0 or 1 passed to
     * queueReaction.
     */
    private static Random random = new Random();

    /**
     * Countdown reduced by elapsed in rounds 4, 5, 6 and 17; every entry into those rounds loads a
     * fresh start value first.
     */
    private int  timer;
    /**
     * Dive direction for the current shot, kept so rounds 6 and 17 pass the same value to isGoal.
     */
    private byte  direction;
    private Marker  shot;
    /**
     * Index of the next stored shot and dive. It is incremented after each launch, so indexes 0 to
     * 4 are used before the scene ends.
     */
    private int  series;

    public AimedShotState(
            String  _name,
            PlayerStats  _home,
            PlayerStats  _away,
            CameraTrack  _homePlayer,
            CameraTrack  _awayPlayer,
            BallTrajectory _ball,
            SwipeActor _net,
            KeyframeInterpolator _camera,
            FigureActor  _scoreDisplay
    ) {
        // Вызываем конструктор предка, игроки передаются в обратном порядке
        super(_name, _away,_home, false);

        awayPlayer = _awayPlayer;
        homePlayer = _homePlayer;
        ball = _ball;
        net = _net;
        camera = _camera;

        scoreDisplay = _scoreDisplay;

        series = 0;
    }

    public final void handleKey( byte direction ) {

    }

    /**
     * Must run before advance has any effect, since advance returns at once while running is
     * false.
     */
    public final void begin() {
        SaveStore.sound.stop();
        if( SaveStore.soundOn )
            SaveStore.sound.play( 0 );
        running = true;
        round = 0;
        camera.applyKeyframe(0,System.currentTimeMillis());
    }

    public final void handleTouch( int angle , byte pitch, byte power  ) {

    }

    /**
     * Aims the keeper at the ball's landing point when it falls inside the direction's column (1
     * left, 2 centre, 3 right) and short of y 650; otherwise it aims at a fixed point for that
     * direction.
     */
    private final void aimDive( int direction, CameraTrack keeper ) {
        // Column bounds below: left is -950 < x < -300, centre is -300..300 inclusive, right is
        // 300 < x < 950, and each also needs y below 650.
        int x = ball.getLandingX();
        int y = ball.getLandingY();
        int z = ball.getLandingZ();
        boolean fallback = false;

        switch( direction ) {
            case 1:
                if( x < -300 && x > -950 && y < 650 ) {
                    keeper.queueDive( x, y, ball.landingTime );
                } else {
                    keeper.queueDive( -700, 50, 1 );
                    fallback = true;
                }
            break;

            case 2:
                if( x >= -300 && x <= 300 && y < 650 ) {
                    keeper.queueDive( x, y, ball.landingTime );
                } else {
                    keeper.queueDive( 0, 0, 1 );
                    fallback = true;
                }
            break;

            case 3:
                if( x > 300 && x < 950 && y < 650 ) {
                    keeper.queueDive( x, y, ball.landingTime );
                } else {
                    keeper.queueDive( 700, 50, 1 );
                    fallback = true;
                }
            break;
        }

        // useBackwardPath ends false only when a fixed fallback dive was used while the landing is
        // still within -950 < x < 950, y < 650 and z is not 1000. For example, direction 1 with a
        // landing at x 500, y 100, z 0 takes the fallback and clears the flag, while a dive
        // matched to its column always sets it.
        boolean fallbackInside = fallback && (z != 1000) && (x > -950 && x < 950) && (y < 650);
        if( fallbackInside ) {
            ball.useBackwardPath = false;
        } else {
            ball.useBackwardPath = true;
        }
    }

    public final void advance( long elapsed ) {
        // Read once per call, so every keyframe applied in this frame uses the same time.
        long now = System.currentTimeMillis();

        if( !running ) {
            return;
        }

        switch( round ) {
            case 0:
                // random.nextInt(3) gives 0..2; adding 6 below selects keyframe 6, 7 or 8.
                keyframe = random.nextInt(3);
                awayPlayer.standAsShooter();
                homePlayer.standAsKeeper();
                homePlayer.chooseAction( 3 );
                ball.reset();
                camera.applyKeyframe( 0, now );
                keyframe += 6;

                // While the camera is still running, round stays 0 and this branch repeats next
                // frame, re-randomising keyframe and reapplying keyframe 0.
                if( !camera.started ) {
                    SaveStore.sound.stop();
                    if( SaveStore.soundOn )
                        SaveStore.sound.play( 2 );
                    round = 5;
                    // 27 * 60 = 1620, counted down in the units of elapsed.
                    timer = 27 * 60;
                    awayPlayer.startIntro();
                    keyframe = random.nextInt(3) + 9;
                    return;
                }
            break;

            // Short pause entered from round 16 with timer 100; it then restages the actors and
            // gives round 5 the same 1620 countdown as the intro.
            case 4:
                timer -= elapsed;
                camera.applyKeyframe( keyframe , now );
                if( timer < 0 ) {
                    awayPlayer.standAsShooter();
                    homePlayer.standAsKeeper();
                    homePlayer.chooseAction( 3 );
                    timer = 27 * 60;
                    awayPlayer.startIntro();
                    ball.reset();
                    round = 5;
                    return;
                }
            break;

            case 5:
                timer -= elapsed;
                camera.applyKeyframe( keyframe , now );
                if( timer <= 0 ) {
                    // series is read here and incremented only after the swipe starts, so the shot
                    // and the dive come from the same index.
                    shot = sides[0].getSample( series );
                    ball.launch( shot.angle, shot.pitch, shot.power );
                    SaveStore.sound.stop();
                    if( SaveStore.soundOn )
                        SaveStore.sound.play( 1 );
                    round = 6;
                    direction = sides[1].getDive( series );
                    // aimDive must run before startSwipe because it sets ball.useBackwardPath,
                    // which startSwipe receives.
                    aimDive( direction, homePlayer );
                    net.startSwipe( ball.landingTime, ball.getLandingX(), ball.getLandingY(), ball.useBackwardPath );
                    timer = ball.landingTime + 2000;
                    series++;
                    return;
                }
            break;

            case 6:
                timer -= elapsed;
                // When the countdown expires it is reloaded with 4000, so the result sound (0 on a
                // miss, 3 on a goal) replays every 4000 while the camera keeps running.
                if( timer < 0 ) {
                    SaveStore.sound.stop();
                    timer = 4 * 1000;
                    boolean scored = PlayerStats.isGoal(
                            ball.getLandingX(),
                            ball.getLandingY(),
                            ball.getLandingZ(),
                            direction
                    );

                    if( !scored ) {
                        if( SaveStore.soundOn )
                            SaveStore.sound.play( 0 );
                    } else {
                        if( SaveStore.soundOn )
                            SaveStore.sound.play( 3 );
                    }
                }
                camera.applyKeyframe( keyframe, now );
                // Leaving round 6 depends only on the camera finishing, not on timer, so it can
                // happen before the result sound has played.
                if( !camera.started ) {
                    boolean scored = PlayerStats.isGoal(
                            ball.getLandingX(),
                            ball.getLandingY(),
                            ball.getLandingZ(),
                            direction
                    );

                    if( scored ) {
                        round = 17;
                        // 2000 ms of celebration; scoreDisplay starts once 1600 ms remain and the
                        // flag is recorded at 0.
                        timer = 2 * 1000;
                        awayPlayer.queueReaction( scored, random.nextInt(2), 2200 );
                        return;
                    } else {
                        awayPlayer.queueReaction( scored, random.nextInt(2), 200 );
                        // A miss skips round 17, so this class makes no addGoal call for it.
                        round = 16;
                    }
                }
            break;

            case 16:
                camera.applyKeyframe( keyframe + 3, now );
                if( !camera.started ) {
                    // Once the keyframe + 3 move ends, the next shot is staged with a fresh
                    // keyframe in 9..11 and a 100 pause in round 4.
                    keyframe = random.nextInt(3) + 9;
                    camera.applyKeyframe( keyframe, now );
                    awayPlayer.standAsShooter();
                    homePlayer.standAsKeeper();
                    homePlayer.chooseAction( 3 );
                    ball.reset();
                    camera.applyKeyframe( keyframe, now );
                    round = 4;

                    net.stopSwipe();
                    scoreDisplay.stopAnimation();
                    scoreDisplay.rewind();

                    timer = 100;
                    // Five shots end the scene; getRound then reports 23.
                    if( series >= 5 ) {
                        round = 23;
                        running = false;
                    }
                }
            break;

            case 17:
                // 5 * 400 = 2000, passed as two of the setKeyframe arguments on every frame of
                // this round.
                int cameraOffset = 5 * 400;
                camera.setKeyframe( 0 , cameraOffset, cameraOffset, 0, 2048, 0 );
                timer -= elapsed;
                if( timer <= 1600 )
                    scoreDisplay.startAnimation();
                // Only goals reach round 17; the value given to addGoal is computed from the same
                // landing point and direction that round 6 used.
                if( timer <= 0 ) {
                    sides[0].addGoal(
                            PlayerStats.isGoal(
                                    ball.getLandingX(),
                                    ball.getLandingY(),
                                    ball.getLandingZ(),
                                    direction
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
     * Reports 23 only after the scene has ended; every state still in progress reports 21.
     */
    public final int getRound() {
        if( round == 23 )
            return 23;
        return 21;
    }

    /**
     * Ends the scene at once, whatever the round: later advance calls return immediately and
     * getRound gives 23.
     */
    public final void update( long time ) {
        running = false;
        round   = 23;
    }
}
