/*
 * Runs one penalty-shootout screen. enter() loads the images, MBAC figures, action tables and
 * textures and builds every scene actor. It then creates both PlayerStats and a BaseGame subclass
 * picked by SaveStore.gameMode, which shares the animators, ball, net and camera, and begins it.
 * Each update() measures the frame time, runs the clock in modes 5 and 6, advances the round and
 * copies its round number into phase, which drives key handling, aiming and drawing. render()
 * draws the 3D scene in layers and then the 2D overlay, whose helpers share blinkTimer. leave()
 * disposes the figures and textures and clears ready, so later updates return at once.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Penalty-shootout screen: owns the 3D scene, the two player animators, the ball, net, aim marker
 * and target actors, and delegates match flow to a BaseGame chosen by SaveStore.gameMode (1 solo, 2
 * versus, 3 aimed shot, 4 timed, 5 and 6 clock-limited modes).
 */
public final class PenaltyScreen extends GameScreen {

    // ---- Core Objects ----
    private KeyframeInterpolator camera; // match camera

    // ---- Timing ----
    private long         now;             // current frame time
    private long         lastTime;           // previous frame time
    /**
     * Both stamps are wall-clock milliseconds from System.currentTimeMillis. frameDelta is their
     * difference, and each frame it is fed to every actor, to the fire and shake cooldowns, to the
     * power meter, to the dive countdown and to the blink timers.
     */
    private long         frameDelta;         // elapsed frame interval

    // ---- State Flags ----
    private boolean         ready;             // true when ready to show

    // ---- Player Actors ----
    private CameraTrack         homeAnimator;            // home side player animator
    /**
     * loadPlayer replaces both animators whenever it reloads that side's figure. A round built
     * before that call keeps the old animator, so rounds are created, or restarted with
     * startRound, only after the reload.
     */
    private CameraTrack     awayAnimator;            // away side player animator

    // ---- Scene Objects ----
    private SceneObject  goalObject;          // goal effect object
    private SceneObject  stadiumObject;          // stadium effect object
    private SceneObject  marksObject;         // field markings effect object
    private SceneObject  markerObject;      // aim marker effect object
    private SceneObject  skyObject;         // sky background object
    private SceneObject  panelsObject;        // panels effect object
    /**
     * Both boards share one Figure (figures[8]) and one action table array. Only displayBoard is
     * handed to the match rounds; the far board is only updated and drawn by render.
     */
    private FigureActor  displayBoard;    // display board behind the goal, animated by the match
    private FigureActor  farDisplayBoard;    // display board at the far end, facing the pitch
    private SceneObject  flareBigObject;       // large flare effect object
    private BallTrajectory ballActor;       // ball physics actor
    private SwipeActor  netAnimator;         // net animation actor
    private RandomPlacer    targetActor;        // target of the target clock (mode 5), moved when hit
    /**
     * All three shadows are TexturedQuads cut from the stadium texture textures[1] with the same
     * four texture coordinates. The ball's is built with 200 where the players' use 400.
     */
    private TexturedQuad        homeShadow;         // shadow sprite for home player
    private TexturedQuad        awayShadow;         // shadow sprite for away player
    private TexturedQuad        ballShadow;         // shadow sprite for ball
    /**
     * Four spawners share the flare figure, each built with its own index 0 to 3. render updates
     * and draws all four only while the round is not stopped.
     */
    private FigureSpawner[]      flareActors;         // flare particle actors

    // ---- Sprite Overlays ----
    private Image       playImage;        // "play" prompt sprite
    private Image       backImage;        // "back" navigation sprite
    private Image       retryImage;           // "retry" prompt sprite
    private Image       leftRightImage;       // "left/right" hint sprite
    private Image       skipImage;        // "skip" prompt sprite
    private Image       glovesImage;        // goalkeeper gloves sprite
    private Image       glovesSmallImage;       // goalkeeper small gloves sprite
    private Image       barImage;        // power bar meter sprite
    private Image       indicatorImage;       // power indicator sprite
    private Image       ballIconImage;        // full ball icon sprite
    private Image       ballEmptyIconImage;       // empty ball icon sprite
    private Image       trophyImage;          // trophy sprite
    private Image       glowImage;           // green glow effect sprite
    private Image       starImage;          // celebration star sprite
    /**
     * Frames are 16 by 11 pixels and are selected by team index. The flags are drawn only on
     * screens at least 220 pixels tall.
     */
    private Sprite       flagSprite;           // country flag sprite

    // ---- Match Data ----
    private PlayerStats       homeInfo; // home team result data
    private PlayerStats       awayInfo; // away team result data

    // ---- MBAC Action Tables ----
    public ActionTable[] maleActions;      // male character actions
    /**
     * Both tables hold 18 actions in the same slot order, so a CameraTrack can be built on either
     * one. updateAim picks the idle pose from slots 16 and 17.
     */
    public ActionTable[] femaleActions;      // female character actions
    public ActionTable[] netActions;      // net animation actions
    public ActionTable[] targetActions;      // target actions

    // ---- Figures & Textures ----
    public Figure[]          figures;             // loaded 3D figures
    /**
     * Figures fill slots 0 (skybox) to 11 (panels). textures holds the sky texture in slot 0 and
     * the stadium texture in slot 1, which figures 2 and 5 to 11 share. leave() disposes each
     * entry once.
     */
    public Texture[]         textures;             // loaded textures

    // ---- Player Textures ----
    private Texture[]     playerTextures; // face + clothing texture pair being built by loadPlayer
    private Texture[]     homeTextures; // the pair set on homeFigure
    private Texture[]     awayTextures; // the pair set on awayFigure

    // ---- Field Layout ----
    private int     skyX; // sky X offset
    private int     skyZ; // sky Z offset

    // ---- Font Data ----
    private static final int[] charWidths = {10, 10, 9, 10, 9, 9, 10, 12, 6, 9, 10, 8, 12, 10, 11, 10, 9, 10, 10, 9, 11, 9, 12, 11, 9, 10, 5, 8, 7, 5, 6, 6, 11, 6, 10, 10, 10, 10, 10, 9, 10, 10, 6};
    // ---- Timers ----
    private int         fireCooldown    = 0; // delay before the fire key is accepted again
    /**
     * Each frame copies matchRound.getRound() into phase, except when update() forces 24 or 25 on
     * clock expiry. handleInput, updateAim, render and drawOverlay all branch on it. Phase 3 is
     * the only phase in which the marker turns and power builds.
     */
    private int         phase        = 0; // current shot phase

    // ---- Aiming State ----
    private int         diveDirection     = 2; // goalkeeper dive direction (1..3)
    /**
     * In phase 3 power gains one point per 26 ms of frame time and drops to 0 once it passes 100.
     * It is sent as a byte with the shot and also positions the bar indicator.
     */
    private int         power; // shot power meter [0-100]
    /**
     * Holds the milliseconds left over below 26, so short frames still add up to whole power
     * points.
     */
    private int         powerMillis; // frame time not yet counted into power
    /**
     * Set to power*8/100 when a shake starts, so it ranges 0 to 8 degrees.
     */
    private int         shakeOffset; // aim shake offset in degrees
    private static Random random    = new Random(); // shared RNG instance
    /**
     * A value of 1 means savedPitch and savedYaw hold the marker angles from before the current
     * shake, and they are restored when the shake cooldown next runs out.
     */
    private int         shakeActive; // 1 = marker shifted by the aim shake
    private int         savedPitch; // saved pitch angle
    private int         savedYaw; // saved yaw angle
    /**
     * updateAim sets this once it has started phase 1's idle pose, which then runs only once per
     * visit. Phase 3 clears it again.
     */
    private boolean     idleStarted        = false; // true once the idle pose has been started
    /**
     * Counts down by frameDelta in phase 3. A shake is applied only once it is below zero, and it
     * is then reset to a value from 151 to 200 ms.
     */
    private int         shakeCooldown  = 200; // cooldown before next aim shake

    // ---- Miscellaneous ----
    private int         blinkTimer; // blink state counter for overlays
    private BaseGame   matchRound; // current match round instance
    /**
     * Loaded in phase 9 from the round's decision time and counted down by frameDelta. When it
     * reaches 0 or less, the dive direction is sent to the round.
     */
    private int         diveTimer  = 500; // countdown before the goalkeeper decision
    private boolean     diveTimerStarted = false; // true once the dive timer has been seeded
    /**
     * Letter sheet cut into 13 by 11 pixel frames. Its frame widths are listed in charWidths.
     */
    private Sprite       fontSprite;           // letter font spritesheet

    // ---- Match & Roster State ----
    private Figure          homeFigure;           // 3D mesh for home player
    /**
     * Both start from the male mesh in enter(). loadPlayer disposes and replaces them, and leave()
     * disposes the current ones.
     */
    private Figure          awayFigure;           // 3D mesh for away player
    public boolean     fromOnline = false; // true = leaving returns to the online screen
    /**
     * Starts at 120000 (two minutes) and is reset to that value on expiry and on each retry. Only
     * modes 5 and 6 count it down.
     */
    private long         clockMillis; // remaining match clock in ms

    // ---- Text Message Box ----
    private TextBox       messageBox;           // multi-line text display box
    /**
     * These offsets are added to the marker's position just before the shot is handed to the round
     * in phase 3.
     */
    private int         aimPanX;   // aim pan delta X
    private int         aimPanY;  // aim pan delta Y

    /**
     * Apart from skyX and skyZ, these assignments repeat values the field declarations already
     * give.
     */
    public PenaltyScreen() {
        this.skyX    = -1000;
        this.skyZ    = 3200;
        this.diveTimer   = 500;
        this.idleStarted     = false;
        this.fromOnline  = false;
    }

    // Release all resources
    public final void leave() {
        // ready is cleared first, so any later update() returns before touching the objects nulled
        // below.
        this.ready  = false;
        this.homeAnimator = null;
        this.awayAnimator   = null;
        this.goalObject   = null;
        this.stadiumObject = null;
        this.marksObject  = null;
        this.markerObject    = null;
        this.skyObject  = null;
        this.panelsObject = null;
        this.displayBoard = null;
        this.farDisplayBoard = null;
        this.flareBigObject  = null;
        this.ballActor  = null;
        this.netAnimator = null;
        this.targetActor    = null;
        this.homeShadow   = null;
        this.awayShadow   = null;
        this.ballShadow   = null;
        for (int i = 0; i < this.flareActors.length; i++) {
            this.flareActors[i] = null;
        }
        this.flareActors = null;
        this.playImage   = null;
        this.backImage   = null;
        this.retryImage   = null;
        this.leftRightImage  = null;
        this.skipImage  = null;
        this.glovesImage   = null;
        this.glovesSmallImage  = null;
        this.barImage   = null;
        this.indicatorImage  = null;
        this.ballIconImage   = null;
        this.ballEmptyIconImage   = null;
        this.trophyImage = null;
        this.glowImage  = null;
        this.starImage = null;
        this.flagSprite  = null;
        this.homeInfo   = null;
        this.awayInfo   = null;
        for (int i = 0; i < this.maleActions.length; i++) {
            this.maleActions[i] = null;
        }
        this.maleActions = null;
        for (int i = 0; i < this.femaleActions.length; i++) {
            this.femaleActions[i] = null;
        }
        this.femaleActions = null;
        for (int i = 0; i < this.netActions.length; i++) {
            this.netActions[i] = null;
        }
        this.netActions = null;
        for (int i = 0; i < this.targetActions.length; i++) {
            this.targetActions[i] = null;
        }
        this.targetActions = null;
        this.matchRound   = null;
        this.fontSprite   = null;
        // The player figures are disposed here, apart from the figures array, because loadPlayer
        // replaces them. Each array entry, including the shared stadium texture, is disposed
        // exactly once.
        this.homeFigure.dispose();
        this.homeFigure = null;
        this.awayFigure.dispose();
        this.awayFigure = null;
        this.messageBox   = null;
        for (int i = 0; i < this.figures.length; i++) {
            this.figures[i].dispose();
            this.figures[i] = null;
        }
        this.figures   = null;
        for (int i = 0; i < this.textures.length; i++) {
            this.textures[i].dispose();
            this.textures[i] = null;
        }
        this.textures = null;
        // dispose skips a null pair. That happens for a side loadPlayer never ran for, such as the
        // away side in mode 5.
        dispose(this.homeTextures);
        dispose(this.awayTextures);
        this.playerTextures = null;
        this.homeTextures = null;
        this.awayTextures = null;
        System.gc();

    }

    // Initialize the screen object.
    public final void enter() {
        // If any load throws, the exception is printed and the rest of this block is skipped. The
        // camera, message box, PlayerStats and round below are still created.
        try {
            this.playImage = ImageLoader.loadImage("/data/graphics/soft_play.png");
            this.backImage = ImageLoader.loadImage("/data/graphics/soft_back.png");
            this.retryImage    = ImageLoader.loadImage("/data/graphics/soft_retry.png");
            this.leftRightImage  = ImageLoader.loadImage("/data/graphics/soft_left_right.png");
            this.skipImage      = ImageLoader.loadImage("/data/graphics/soft_skip.png");
            this.trophyImage = ImageLoader.loadImage("/data/graphics/win_pokal.png");
            this.glowImage      = ImageLoader.loadImage("/data/graphics/win_greenglow.png");
            this.starImage     = ImageLoader.loadImage("/data/graphics/win_stern.png");
            this.glovesSmallImage   = ImageLoader.loadImage("/data/graphics/gloves_small.png");
            this.glovesImage  = ImageLoader.loadImage("/data/graphics/gloves.png");
            this.barImage   = ImageLoader.loadImage("/data/graphics/bar.png");
            this.indicatorImage= ImageLoader.loadImage("/data/graphics/indicator.png");
            this.ballIconImage= ImageLoader.loadReversedImage("/data/graphics/ball_icon.png");
            this.ballEmptyIconImage= ImageLoader.loadReversedImage("/data/graphics/ball_empty_icon.png");
            // The letter sheet uses 13 by 11 pixel frames, so frame n is the n-th cell of the
            // image. drawScore, drawNames, drawTimer and drawReplay all draw text through it.
            Image lettersImage = ImageLoader.loadReversedImage("/data/graphics/letters.png");
            this.fontSprite = new Sprite(lettersImage, 13, 11);
            Image flagsImage = ImageLoader.loadReversedImage("/data/graphics/flags.png");
            this.flagSprite = new Sprite(flagsImage, 16, 11);
            // Both players start as the male mesh. loadPlayer later swaps in the female mesh for a
            // side whose gender index is not 0.
            this.homeFigure = new Figure(ImageLoader.loadBytes("/data/graphics/player.mbac"));
            this.awayFigure = new Figure(ImageLoader.loadBytes("/data/graphics/player.mbac"));
            this.maleActions = new ActionTable[18];
            this.maleActions[0] = new ActionTable(ImageLoader.loadBytes("/data/graphics/shoot_hard.mtra"));
            this.maleActions[1] = new ActionTable(ImageLoader.loadBytes("/data/graphics/triumph.mtra"));
            this.maleActions[2] = new ActionTable(ImageLoader.loadBytes("/data/graphics/defeat.mtra"));
            this.maleActions[3] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_low.mtra"));
            this.maleActions[4] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_mid.mtra"));
            this.maleActions[5] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_high.mtra"));
            this.maleActions[6] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_l_r.mtra"));
            this.maleActions[7] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_m_r.mtra"));
            this.maleActions[8] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_h_r.mtra"));
            this.maleActions[9] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_l_l.mtra"));
            this.maleActions[10] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_m_l.mtra"));
            this.maleActions[11] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_h_l.mtra"));
            this.maleActions[12] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_vl_l.mtra"));
            this.maleActions[13] = new ActionTable(ImageLoader.loadBytes("/data/graphics/jump_vl_r.mtra"));
            this.maleActions[14] = new ActionTable(ImageLoader.loadBytes("/data/graphics/triumph_02.mtra"));
            this.maleActions[15] = new ActionTable(ImageLoader.loadBytes("/data/graphics/defeat_02.mtra"));
            this.maleActions[16] = new ActionTable(ImageLoader.loadBytes("/data/graphics/wait_01.mtra"));
            this.maleActions[17] = new ActionTable(ImageLoader.loadBytes("/data/graphics/wait_02.mtra"));
            this.femaleActions = new ActionTable[18];
            this.femaleActions[0] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_shoot_hard.mtra"));
            this.femaleActions[1] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_triumph.mtra"));
            this.femaleActions[2] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_defeat.mtra"));
            this.femaleActions[3] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_low.mtra"));
            this.femaleActions[4] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_mid.mtra"));
            this.femaleActions[5] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_high.mtra"));
            this.femaleActions[6] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_l_r.mtra"));
            this.femaleActions[7] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_m_r.mtra"));
            this.femaleActions[8] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_h_r.mtra"));
            this.femaleActions[9] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_l_l.mtra"));
            this.femaleActions[10] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_m_l.mtra"));
            this.femaleActions[11] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_h_l.mtra"));
            this.femaleActions[12] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_vl_l.mtra"));
            this.femaleActions[13] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_jump_vl_r.mtra"));
            this.femaleActions[14] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_triumph_02.mtra"));
            this.femaleActions[15] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_defeat_02.mtra"));
            this.femaleActions[16] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_wait_01.mtra"));
            this.femaleActions[17] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_wait_02.mtra"));
            // The home animator takes its action table from the saved gender. The away animator
            // starts on the male table until loadPlayer rebuilds it.
            if (SaveStore.playerGender == 0) {
                this.homeAnimator = new CameraTrack(this.homeFigure, this.maleActions, 1000);
            } else {
                this.homeAnimator = new CameraTrack(this.homeFigure, this.femaleActions, 1000);
            }

            this.awayAnimator   = new CameraTrack(this.awayFigure, this.maleActions, 1000);
            // The home side starts posed as the shooter and the away side as the keeper, before
            // any round has begun.
            this.homeAnimator.standAsShooter();
            this.awayAnimator.standAsKeeper();
            this.figures   = new Figure[12];
            this.textures = new Texture[2];

            // Skybox
            this.figures[0] = new Figure(ImageLoader.loadBytes("/data/graphics/skybox.mbac"));
            this.textures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/sky.bmp"), true);
            this.figures[0].setTexture(this.textures[0]);
            this.skyObject    = new SkyObject(this.figures[0]);
            // The skybox is offset by the constructor's skyX and skyZ. The goal sits at z -20, and
            // the aim marker is placed near z 2850 further down.
            this.skyObject.setPosition(this.skyX, 0, this.skyZ);

            // Goal
            this.figures[1]    = new Figure(ImageLoader.loadBytes("/data/graphics/goal.mbac"));
            this.goalObject   = new Effect(this.figures[1], 3000);
            this.goalObject.setPosition(0, 0, -20);

            // Stadium -- its texture is shared by the later figures
            this.figures[2]    = new Figure(ImageLoader.loadBytes("/data/graphics/stadion.mbac"));
            this.textures[1]    = new Texture(ImageLoader.loadBytes("/data/graphics/stadion.bmp"), true);
            this.figures[2].setTexture(this.textures[1]);
            this.stadiumObject = new Effect(this.figures[2], 32000);

            // Field markings
            this.figures[3]    = new Figure(ImageLoader.loadBytes("/data/graphics/marks.mbac"));
            this.marksObject  = new Effect(this.figures[3], 32000);

            // Aim marker
            this.figures[4]    = new Figure(ImageLoader.loadBytes("/data/graphics/marker3.mbac"));
            this.markerObject    = new Effect(this.figures[4], 1000);
            // The marker's own rotation, not its position, is what handleInput turns and what gets
            // converted into the shot angles in phase 3.
            this.markerObject.setPosition(0, 0, 2850);

            // Target for the target clock
            this.figures[5]    = new Figure(ImageLoader.loadBytes("/data/graphics/aim.mbac"));
            this.figures[5].setTexture(this.textures[1]);
            this.targetActions    = new ActionTable[1];
            this.targetActions[0]    = new ActionTable(ImageLoader.loadBytes("/data/graphics/aim.mtra"));
            // The target is given its one aim action and the bounds -500, 500, 100 and 400 exactly
            // as written. It is respawned and activated once here, and render draws it only in
            // mode 5.
            this.targetActor = new RandomPlacer(this.figures[5], 1000, this.targetActions, -500, 500, 100, 400);
            this.targetActor.respawn();
            this.targetActor.activate();

            // Ball physics actor
            this.figures[6]    = new Figure(ImageLoader.loadBytes("/data/graphics/ball_03.mbac"));
            this.figures[6].setTexture(this.textures[1]);
            this.ballActor    = new BallTrajectory(this.figures[6], 1000);
            // The ball starts reset before any round is built. All rounds share this one
            // BallTrajectory.
            this.ballActor.reset();

            // Net animation
            this.figures[7]    = new Figure(ImageLoader.loadBytes("/data/graphics/net.mbac"));
            this.figures[7].setTexture(this.textures[1]);
            this.netActions    = new ActionTable[3];
            this.netActions[0]    = new ActionTable(ImageLoader.loadBytes("/data/graphics/net_left.mtra"));
            this.netActions[1]    = new ActionTable(ImageLoader.loadBytes("/data/graphics/net_middle.mtra"));
            this.netActions[2]    = new ActionTable(ImageLoader.loadBytes("/data/graphics/net_right.mtra"));
            // The net gets three swipe tables, in the order net_left, net_middle, net_right, and
            // starts with its swipe stopped.
            this.netAnimator   = new SwipeActor(this.figures[7], this.netActions, 3000);
            this.netAnimator.stopSwipe();

            // Display boards
            this.figures[8]    = new Figure(ImageLoader.loadBytes("/data/graphics/display.mbac"));
            this.figures[8].setTexture(this.textures[1]);
            ActionTable[] displayActions;
            (displayActions    = new ActionTable[1])[0] = new ActionTable(ImageLoader.loadBytes("/data/graphics/display.mtra"));
            this.displayBoard = new FigureActor(this.figures[8], displayActions, 32000);
            this.displayBoard.setPosition(0, 0, -4100);
            this.farDisplayBoard = new FigureActor(this.figures[8], displayActions, 32000);
            // A yaw of 2048 is half of a 4096-unit turn, so the far board at z 19000 is turned to
            // face back the other way.
            this.farDisplayBoard.setPose(0, 0, 19000, 0, 2048, 0);

            // Flare particles (4 actors)
            this.figures[9]    = new Figure(ImageLoader.loadBytes("/data/graphics/flare.mbac"));
            this.figures[9].setTexture(this.textures[1]);
            this.flareActors = new FigureSpawner[4];
            // Each spawner gets its loop index as its last argument, so the four flares are built
            // with the indices 0 to 3.
            for (int i = 0; i < 4; i++) {
                this.flareActors[i] = new FigureSpawner(this.figures[9], 1000, i);
            }

            // Large flare effect
            this.figures[10]   = new Figure(ImageLoader.loadBytes("/data/graphics/flare_big.mbac"));
            this.figures[10].setTexture(this.textures[1]);
            this.flareBigObject  = new Effect(this.figures[10], 23000);

            // Panels
            this.figures[11]  = new Figure(ImageLoader.loadBytes("/data/graphics/panels.mbac"));
            this.figures[11].setTexture(this.textures[1]);
            this.panelsObject = new Effect(this.figures[11], 23000);

            // Shadow sprites (home player, away player, ball)
            this.homeShadow   = new TexturedQuad(400, 194, 226, 222, 254, this.textures[1]);
            this.awayShadow   = new TexturedQuad(400, 194, 226, 222, 254, this.textures[1]);
            this.ballShadow   = new TexturedQuad(200, 194, 226, 222, 254, this.textures[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The camera is sized to the full screen. Every actor renders through it, and the rounds
        // receive it so they can drive it.
        this.camera   = new KeyframeInterpolator(SaveStore.screenWidth, SaveStore.screenHeight);
        // The message box starts at scaleWidth(18) from the left and is screen width minus
        // scaleWidth(36) wide, leaving equal margins. It fills the middle third of the screen
        // height.
        this.messageBox   = new TextBox(SaveStore.graphics, ImageLoader.scaleWidth(18), SaveStore.screenHeight / 3, SaveStore.screenWidth - ImageLoader.scaleWidth(36), SaveStore.screenHeight / 3);
        this.ready  = true;
        // now and lastTime both start at the end of loading. The first frame's delta therefore
        // includes nothing from before enter() finished.
        this.now   = System.currentTimeMillis();
        this.lastTime   = System.currentTimeMillis();
        this.power  = 0;
        this.blinkTimer   = 0;
        this.shakeOffset   = 0;
        this.shakeActive  = 0;
        System.gc();
        this.clockMillis = 120000L;
        // Each side's attack and defense ratings come from the PlayerStats tables indexed by that
        // side's team, so team indices must be valid table indices.
        this.homeInfo   = new PlayerStats("ICH", SaveStore.playerTeam, SaveStore.playerGender, PlayerStats.attackRatings[SaveStore.playerTeam], PlayerStats.defenseRatings[SaveStore.playerTeam]);
        this.awayInfo   = new PlayerStats(PlayerStats.countryCodes[SaveStore.opponentTeam], SaveStore.opponentTeam, SaveStore.opponentGender, PlayerStats.attackRatings[SaveStore.opponentTeam], PlayerStats.defenseRatings[SaveStore.opponentTeam]);
        // In online modes 2..4 both players come from the online screen, and the saved
        // team and gender indices are overwritten to match them.
        if (SaveStore.gameMode >= 2 && SaveStore.gameMode <= 4) {
            this.homeInfo = ((PenaltyGameScreen)SaveStore.screens[3]).createResultData(0);
            this.awayInfo = ((PenaltyGameScreen)SaveStore.screens[3]).createResultData(1);
            SaveStore.playerGender = this.homeInfo.gender;
            SaveStore.playerTeam = this.homeInfo.team;
            SaveStore.opponentGender = this.awayInfo.gender;
            SaveStore.opponentTeam = this.awayInfo.team;
            loadPlayer(true);
            loadPlayer(false);
            // Modes 3 and 4 also replay stored data. The away side gets the five samples read from
            // the client, and the home side gets the five dives.
            if (SaveStore.gameMode > 2) {
                Marker[] samples = new Marker[5];

                for (int i = 0; i < 5; i++) {
                    samples[i] = new Marker();
                }

                // Both reads get fresh five-entry arrays and a flag that is true only in mode 4.
                // The loop below reads five entries from each returned array.
                Marker[] filledSamples = ((PenaltyGameScreen)SaveStore.screens[3]).client.readSamples(samples, SaveStore.gameMode == 4);
                byte[] balls = new byte[5];
                byte[] filledBalls = ((PenaltyGameScreen)SaveStore.screens[3]).client.readDives(balls, SaveStore.gameMode == 4);

                for (int i = 0; i < 5; i++) {
                    this.awayInfo.addSample(filledSamples[i]);
                    this.homeInfo.addDive(filledBalls[i]);
                    // Only this local array slot is cleared. awayInfo keeps its own reference to
                    // the sample.
                    filledSamples[i] = null;
                }
            }
        }

        switch (SaveStore.gameMode) {
            case 1:
                // Mode 1 rebuilds only the home player now. The away player stays the default male
                // figure until phase 12 loads the chosen opponent.
                loadPlayer(true);
				this.matchRound = new SoloMatch("MatchID", this.homeInfo, this.awayInfo, this.homeAnimator, this.awayAnimator, this.ballActor, this.netAnimator, this.camera, this.displayBoard);
				break;
			case 2:
				this.matchRound = new VersusMatch("MatchID", this.homeInfo, this.awayInfo, this.homeAnimator, this.awayAnimator, this.ballActor, this.netAnimator, this.camera, this.displayBoard);
				break;
			case 3:{
				// Mode 3 pre-loads homeInfo with one placeholder sample and one scored goal for
				// each goal the online screen reports.
				byte scoredCount = ((PenaltyGameScreen)SaveStore.screens[3]).getScoredCount();

				for(byte i = 0; i < scoredCount; ++i) {
					this.homeInfo.addSample(new Marker());
					this.homeInfo.addGoal(true);
				}

				this.matchRound = new AimedShotState("MatchID", this.homeInfo, this.awayInfo, this.homeAnimator, this.awayAnimator, this.ballActor, this.netAnimator, this.camera, this.displayBoard);
                break;
            }
            case 4:
                this.matchRound = new TimedMatch("MatchID", this.homeInfo, this.awayInfo, this.homeAnimator, this.awayAnimator, this.ballActor, this.netAnimator, this.camera, this.displayBoard);
                break;
            case 5:
                // Mode 5 picks a random team from 0 to 15 and a random gender from 0 to 1 for the
                // shooter. It then reloads that player before building GameFlow, so the round gets
                // the new animator.
                SaveStore.playerTeam = random.nextInt(16);
                SaveStore.playerGender = random.nextInt(2);
                loadPlayer(true);
                this.matchRound = new GameFlow(this.homeInfo, this.homeInfo, this.homeAnimator, this.ballActor, this.netAnimator, this.camera, this.targetActor);
                break;
            case 6:
                SaveStore.playerTeam = random.nextInt(16);
                SaveStore.playerGender = random.nextInt(2);
                SaveStore.opponentTeam = random.nextInt(16);
                SaveStore.opponentGender = random.nextInt(2);
                loadPlayer(true);
                loadPlayer(false);
                // Mode 6 randomizes both sides and reloads both players. It then builds
                // ChallengeMatch with the same homeInfo on both sides, and without the display
                // board or target.
                this.matchRound = new ChallengeMatch(this.homeInfo, this.homeInfo, this.homeAnimator, this.awayAnimator, this.ballActor, this.netAnimator, this.camera);
                break;
        }

        // begin() starts whichever round was built above. From here on, update() advances it every
        // frame.
        this.matchRound.begin();
    }

    // Load player
    private void loadPlayer(boolean isHome) {
        try {
            // A new two-texture array is built, slot 0 the face, slot 1 the tinted cloth; the
            // side's previous figure and pair are disposed as they are replaced.
            this.playerTextures = new Texture[2];
            PaletteTexture trimTexture;
            int team;
            int gender;
            // The side chooses which SaveStore team and gender to read, and which figure to
            // dispose and rebuild. gender 0 loads player.mbac and any other value loads
            // player_female.mbac.
            if (isHome) {
                team = SaveStore.playerTeam;
                this.homeFigure.dispose();
                if ((gender = SaveStore.playerGender) == 0) {
                    this.homeFigure = new Figure(ImageLoader.loadBytes("/data/graphics/player.mbac"));
                } else {
                    this.homeFigure = new Figure(ImageLoader.loadBytes("/data/graphics/player_female.mbac"));
                }
            } else {
                team = SaveStore.opponentTeam;
                this.awayFigure.dispose();
                if ((gender = SaveStore.opponentGender) == 0) {
                    this.awayFigure = new Figure(ImageLoader.loadBytes("/data/graphics/player.mbac"));
                } else {
                    this.awayFigure = new Figure(ImageLoader.loadBytes("/data/graphics/player_female.mbac"));
                }
            }

            // Each of the 16 teams maps to one of six face textures, with a male and a female
            // variant of each. For example, team 7 with gender 1 loads player_f_face_06.bmp.
            switch (team) {
                case 0:
                case 2:
                case 8:
                    if (gender == 0) {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_04.bmp"), true);
                    } else {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_04.bmp"), true);
                    }
                    break;
                case 1:
                case 7:
                case 9:
                case 11:
                    if (gender == 0) {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_06.bmp"), true);
                    } else {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_06.bmp"), true);
                    }
                    break;
                case 3:
                case 4:
                case 6:
                case 13:
                    if (gender == 0) {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_03.bmp"), true);
                    } else {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_03.bmp"), true);
                    }
                    break;
                case 5:
                case 10:
                case 12:
                    if (gender == 0) {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_01.bmp"), true);
                    } else {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_01.bmp"), true);
                    }
                    break;
                case 14:
                    if (gender == 0) {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_05.bmp"), true);
                    } else {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_05.bmp"), true);
                    }
                    break;
                case 15:
                    if (gender == 0) {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_02.bmp"), true);
                    } else {
                        this.playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_02.bmp"), true);
                    }
            }

            // The cloth image is recolored by the team's cloth step at 100. A step of -1 adds
            // applyMode(2), and a step of -2 adds applyMode(0).
            PaletteTexture clothTexture = new PaletteTexture("/data/graphics/player_cloth.bmp");
            clothTexture.setSize(102, 187);
            clothTexture.advanceAndFade(PlayerStats.clothColorSteps[team], 100);
            if (PlayerStats.clothColorSteps[team] == -1) {
                clothTexture.applyMode(2);
            }

            if (PlayerStats.clothColorSteps[team] == -2) {
                clothTexture.applyMode(0);
            }

            // The trim texture starts from the recolored cloth bytes rather than the file. The
            // team's trim step is applied on top of the cloth change, with applyMode(2) for a trim
            // step of -1.
            trimTexture = new PaletteTexture(clothTexture.getBytes());
            trimTexture.setSize(8, 95);
            trimTexture.advanceAndFade(PlayerStats.trimColorSteps[team], 100);
            if (PlayerStats.trimColorSteps[team] == -1) {
                trimTexture.applyMode(2);
            }

            this.playerTextures[1] = trimTexture.toTexture();
            // The old pair for this side is disposed before the new one takes its place. The
            // animator is rebuilt on the new figure with the table for its gender, which is why
            // rounds must get this new animator.
            if (isHome) {
                dispose(this.homeTextures);
                this.homeTextures = this.playerTextures;
                this.homeFigure.setTexture(this.playerTextures);
                this.homeAnimator = null;
                if (gender == 0) {
                    this.homeAnimator = new CameraTrack(this.homeFigure, this.maleActions, 1000);
                } else {
                    this.homeAnimator = new CameraTrack(this.homeFigure, this.femaleActions, 1000);
                }
            } else {
                dispose(this.awayTextures);
                this.awayTextures = this.playerTextures;
                this.awayFigure.setTexture(this.playerTextures);
                this.awayAnimator = null;
                if (gender == 0) {
                    this.awayAnimator = new CameraTrack(this.awayFigure, this.maleActions, 1000);
                } else {
                    this.awayAnimator = new CameraTrack(this.awayFigure, this.femaleActions, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null test sits in the loop condition, so a null pair does nothing. Each element of a
     * non-null pair must itself be non-null.
     */
    private static void dispose(Texture[] pair) {
        for (int i = 0; pair != null && i < pair.length; i++) {
            pair[i].dispose();
        }
    }

    // Handle user input.
    private void handleInput(int keys) {
        // The cooldown keeps falling by the frame time on every call. Fire is accepted only after
        // it drops below zero, and each accepted press sets it back to 150 ms.
        this.fireCooldown = (int)(this.fireCooldown - this.frameDelta);
        // Up key nudges the aim marker only in phase 3, and only while its pitch angle (0..4095
        // per turn) stays out of the band 769..3840, so the marker cannot swing past about 67
        // degrees either way. The two tests are combined with a bitwise & on 0/1 ints, so both are
        // always evaluated.
        if ((keys & GameCanvas.UP_PRESSED) != 0 && ((this.phase == 3 ? 1 : 0) & ((this.markerObject.rotX & 0xfff) <= 3840 && (this.markerObject.rotX & 0xfff) > 768 ? 0 : 1)) != 0) {
            // Each turn step is frameDelta/4 in units of 4096 per turn. A 40 ms frame moves 10
            // units, about 0.88 degrees. The band is tested before the step, so the last step can
            // pass the limit by up to one step.
            this.markerObject.rotate(-(int)(this.frameDelta / 4L), 0, 0);
        }

        // Down key mirror of the up test; its band 640..3071 is asymmetric to the up one.
        if ((keys & GameCanvas.DOWN_PRESSED) != 0 && ((this.phase == 3 ? 1 : 0) & ((this.markerObject.rotX & 0xfff) < 3072 && (this.markerObject.rotX & 0xfff) >= 640 ? 0 : 1)) != 0) {
            this.markerObject.rotate((int)(this.frameDelta / 4L), 0, 0);
        }

        // In phases 7 to 9 the left key raises the dive direction. drawOverlay draws direction 3
        // at the left edge.
        if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
            // In the goalkeeper phases 7 to 9 the left key raises the dive direction, clamped to 3; the
            // same key also drives the marker when phase is 3.
            if ((this.phase == 7 || this.phase == 8 || this.phase == 9) && this.diveDirection < 3) {
                ++this.diveDirection;
            }

            // Left turns yaw down and stops once it falls inside 1025..3456. Because rotY is
            // masked with 0xfff, a negative angle such as -10 reads as 4086, so turning left from
            // 0 runs down to about 3456.
            if (((this.phase == 3 ? 1 : 0) & ((this.markerObject.rotY & 0xfff) <= 3456 && (this.markerObject.rotY & 0xfff) > 1024 ? 0 : 1)) != 0) {
                this.markerObject.rotate(0, -(int)(this.frameDelta / 4L), 0);
            }
        }

        if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
            // Right key lowers the dive direction, clamped to 1.
            if ((this.phase == 7 || this.phase == 8 || this.phase == 9) && this.diveDirection > 1) {
                --this.diveDirection;
            }

            // Right turns yaw up until it reaches 640, about 56 degrees. The two yaw bands are
            // therefore asymmetric, like the pitch bands.
            if (((this.phase == 3 ? 1 : 0) & ((this.markerObject.rotY & 0xfff) < 3072 && (this.markerObject.rotY & 0xfff) >= 640 ? 0 : 1)) != 0) {
                this.markerObject.rotate(0, (int)(this.frameDelta / 4L), 0);
            }
        }

        // The back key wins over fire in the same frame. With fromOnline set it returns to the
        // online screen; otherwise to screens[1].
        if ((keys & 16384) != 0) {
            // The online screen's state is set to 32 on both exits through it. In mode 3 the
            // screen is left with no result stored.
            if (this.fromOnline) {
                ((PenaltyGameScreen)SaveStore.screens[3]).state = 32;
                if (SaveStore.gameMode == 3) {
                    SaveStore.menu.setScreen(SaveStore.screens[3]);
                } else {
                    // Leaving an online match early records all five dives as 2 (the middle) with
                    // goals 0 and every sample as power 10; homeInfo.samples must hold at least
                    // five entries or this loop throws.
                    byte[] dives = new byte[]{2, 2, 2, 2, 2};
                    byte[] goals = new byte[]{0, 0, 0, 0, 0};
                    // This writes into homeInfo's own sample objects, so their power values are
                    // changed before they are stored.
                    Marker[] samples = this.homeInfo.samples;

                    for(int i = 0; i < 5; ++i) {
                        samples[i].power = 10;
                    }

                    ((PenaltyGameScreen)SaveStore.screens[3]).storeResult(samples, dives, goals);
                    SaveStore.menu.setScreen(SaveStore.screens[3]);
                }
            } else {
                SaveStore.menu.setScreen(SaveStore.screens[1]);
            }
        } else if (this.fireCooldown < 0 && (keys & GameCanvas.FIRE_PRESSED) != 0) {
            this.fireCooldown = 150;
            // Phases not listed here ignore fire, but they still restart the 150 ms cooldown.
            switch (this.phase) {
                case 1:
                case 26:
                case 27:
                case 28:
                    // In these phases the round's own update() advances it on fire, with the
                    // current frame time.
                    this.matchRound.update(this.now);
                    break;
                case 3:
                    this.markerObject.translate(this.aimPanX, this.aimPanY, 0);
                    // Angles are converted from 4096-unit turns to whole degrees. rotY 3584 gives
                    // a yaw of 315. The pitch is narrowed to a byte, so values above 127 wrap:
                    // 3982 units give 349 degrees, which is byte 93. Power 0 to 100 fits a byte.
                    this.matchRound.handleTouch((int)((float)(this.markerObject.rotY & 0xfff) / 4096.0F * 360.0F),
                                                      (byte)((int)((float)(this.markerObject.rotX & 0xfff) / 4096.0F * 360.0F)),
                                                      (byte)this.power);
                    break;
                case 12:
                    // Phase 12 chooses the next opponent: the away player is rebuilt with the
                    // selected team's textures before the next round starts with it.
                    SaveStore.opponentTeam = ((SoloMatch)this.matchRound).selectedKicker;
                    // Phases 12, 14 and 16 cast matchRound to a concrete round type, so only that
                    // round type may report those phases.
                    SaveStore.opponentGender = ((SoloMatch)this.matchRound).getSelectedKickerNumber();
                    this.loadPlayer(false);
                    ((SoloMatch)this.matchRound).startRound(this.awayAnimator);
                    break;
                case 14:
                    // An undecided tournament returns to round 11, the pairing screen. A decided
                    // one moves the camera to keyframe 13, counts the cup and goes to round 15.
                    if (this.matchRound.isDecided()) {
                        this.camera.reset();
                        this.camera.applyKeyframe(13, this.now);
                        ++SaveStore.cupsPlayed;
                        if (this.matchRound.getWinnerId() == SaveStore.playerTeam) {
                            ++SaveStore.cupsWon;
                        } else {
                            // serialize returns four ints per match: two team indices and two
                            // scores. Eight matches make 32 entries, so a loss with 32 entries
                            // counts as out in the last 16, and 4 entries as out in the final.
                            int[] results = ((SoloMatch)this.matchRound).serialize((int[]) null);
                            switch (results.length) {
                                case 4:
                                    ++SaveStore.lostInFinal;
                                    break;
                                case 8:
                                    ++SaveStore.lostInSemiFinal;
                                    break;
                                case 16:
                                    ++SaveStore.lostInQuarterFinal;
                                    break;
                                case 32:
                                    ++SaveStore.lostInLast16;
                                    break;
                            }
                        }

                        this.matchRound.round = 15;
                    } else {
                        this.matchRound.round = 11;
                    }
                    break;
                case 15:
                    // Retry rebuilds both PlayerStats from the current saved teams and genders and
                    // starts a new SoloMatch. It resets phase to 0 so that this frame's aim and
                    // overlay logic does not reuse phase 15.
                    this.matchRound = null;
                    PlayerStats home = new PlayerStats(PlayerStats.countryCodes[SaveStore.playerTeam], SaveStore.playerTeam, SaveStore.playerGender, PlayerStats.attackRatings[SaveStore.playerTeam], PlayerStats.defenseRatings[SaveStore.playerTeam]);
                    PlayerStats away = new PlayerStats(PlayerStats.countryCodes[SaveStore.opponentTeam], SaveStore.opponentTeam, SaveStore.opponentGender, PlayerStats.attackRatings[SaveStore.opponentTeam], PlayerStats.defenseRatings[SaveStore.opponentTeam]);
                    this.matchRound = new SoloMatch("MatchID", home, away, this.homeAnimator, this.awayAnimator, this.ballActor, this.netAnimator, this.camera, this.displayBoard);
                    this.matchRound.begin();
                    this.phase = 0;
                    break;
                case 16:
                    // Mode 3 has no case here, so fire in phase 16 does nothing for it.
                    switch (SaveStore.gameMode) {
                        case 1:
                            ((SoloMatch)this.matchRound).update(this.now);
                            break;
                        case 2:
                            ((VersusMatch)this.matchRound).update(this.now);
                            break;
                        case 4:
                            ((TimedMatch)this.matchRound).update(this.now);
                    }
                    break;
                case 18:
                    this.matchRound.update(this.now);
                    break;
                // The stored result pairs the home samples, the away dive history and the home
                // goal history with the online screen. That screen is then shown with state 32.
                case 19:
                    ((PenaltyGameScreen)SaveStore.screens[3]).state = 32;
                    ((PenaltyGameScreen)SaveStore.screens[3]).storeResult(this.homeInfo.samples, this.awayInfo.diveHistory, this.homeInfo.goalHistory);
                    SaveStore.menu.setScreen(SaveStore.screens[3]);
                    break;
                // Phase 20 advances only a TimedMatch. In other modes fire merely restarts the
                // cooldown.
                case 20:
                    if (SaveStore.gameMode == 4) {
                        ((TimedMatch)this.matchRound).update(this.now);
                    }
                    break;
                case 21:
                    if (SaveStore.gameMode == 4) {
                        ((TimedMatch)this.matchRound).update(this.now);
                    }

                    if (SaveStore.gameMode == 3) {
                        ((AimedShotState)this.matchRound).update(this.now);
                    }

                    // Once the round has been advanced, awayInfo is cleared and refilled with five
                    // placeholder samples and the goal flags read from the client. A flag of 1
                    // counts as a goal and any other value as a miss.
                    byte[] flags = new byte[5];
                    byte[] filledFlags = ((PenaltyGameScreen)SaveStore.screens[3]).client.readGoals(flags, SaveStore.gameMode == 4);
                    this.awayInfo.reset();

                    for(int i = 0; i < 5; ++i) {
                        this.awayInfo.addSample(new Marker());
                        this.awayInfo.addGoal(filledFlags[i] == 1);
                    }
                    break;
                case 22:
                    ((PenaltyGameScreen)SaveStore.screens[3]).state = 32;
                    ((PenaltyGameScreen)SaveStore.screens[3]).storeResult(this.homeInfo.samples, this.awayInfo.diveHistory, this.homeInfo.goalHistory);
                    SaveStore.menu.setScreen(SaveStore.screens[3]);
                    break;
                case 23:
                    ((PenaltyGameScreen)SaveStore.screens[3]).state = 32;
                    SaveStore.menu.setScreen(SaveStore.screens[3]);
                    break;
                // Target retry draws a new random shooter and clears homeInfo. It rebuilds
                // GameFlow with the new animator, restarts the two-minute clock and resets phase
                // to 0.
                case 24:
                    this.matchRound = null;
                    SaveStore.playerTeam = random.nextInt(16);
                    SaveStore.playerGender = random.nextInt(2);
                    this.homeInfo.reset();
                    this.loadPlayer(true);
                    this.matchRound = new GameFlow(this.homeInfo, this.homeInfo, this.homeAnimator, this.ballActor, this.netAnimator, this.camera, this.targetActor);
                    this.matchRound.begin();
                    this.clockMillis = 120000L;
                    this.phase = 0;
                    break;
                // Challenge retry does the same for both sides. It rebuilds ChallengeMatch once
                // both players are reloaded.
                case 25:
                    this.matchRound = null;
                    SaveStore.playerTeam = random.nextInt(16);
                    SaveStore.playerGender = random.nextInt(2);
                    SaveStore.opponentTeam = random.nextInt(16);
                    SaveStore.opponentGender = random.nextInt(2);
                    this.homeInfo.reset();
                    this.loadPlayer(true);
                    this.loadPlayer(false);
                    this.matchRound = new ChallengeMatch(this.homeInfo, this.homeInfo, this.homeAnimator, this.awayAnimator, this.ballActor, this.netAnimator, this.camera);
                    this.matchRound.begin();
                    this.clockMillis = 120000L;
                    this.phase = 0;
            }
        }
    }

    // Update aim state each frame
    private void updateAim() {
        // Phase 1 prepares the idle pose once. Phase 3 runs the power meter and shake. Phase 9
        // counts down the keeper decision, and phase 10 recenters the dive.
        switch (this.phase) {
            case 1:
                if (!this.idleStarted) {
                    // phase 1 = waiting for player to fire — pick random idle animation
                    this.homeAnimator.stopAnimation();
                    this.homeAnimator.clearQueue();
                    // The action is picked at random from slots 16 and 17 of the animator's table.
                    // Power, the marker's rotation and the saved angles are reset, so each new aim
                    // starts level.
                    this.homeAnimator.chooseAction(random.nextInt(2) + 16);
                    this.homeAnimator.startAnimation();
                    this.power  = 0;
                    this.markerObject.setRotation(0, 0, 0);
                    this.savedPitch = 0;
                    this.savedYaw = 0;
                    this.idleStarted = true;
                }
                break;
            case 3:
                // phase 3 = player manually aiming the shot
                this.shakeCooldown = (int)(this.shakeCooldown - this.frameDelta);
                this.idleStarted = false;
                // Frame time is added to the remainder and turned into whole points. A 60 ms frame
                // with 10 ms stored gives 70, adds 2 points and keeps 18. Power wraps after about
                // 2.6 seconds.
                this.powerMillis += (int)this.frameDelta;
                this.power  += this.powerMillis / 26;
                this.powerMillis %= 26;
                // On wrap-around the marker is put back to the saved angles and the shake is
                // cleared, so the meter restarts from a steady aim.
                if (this.power > 100) {
                    this.power  = 0;
                    this.shakeOffset  = 0;
                    this.markerObject.setRotation(this.savedPitch, this.savedYaw, 0);
                    this.shakeActive = 0;
                }

                // Above half power, outside mode 5, the aim starts to shake, and vibration is
                // retriggered every frame if it is switched on.
                if (this.power > 50 && SaveStore.gameMode != 5) {
                    if (SaveStore.vibrationOn) {
                        ((PenaltyMIDlet)SaveStore.menu.midlet).display.vibrate(110);
                    }

                    // Each axis gets its own random sign of +1 or -1, so the shake can go up or
                    // down and left or right.
                    int ySign = random.nextInt(2);
                    if (ySign == 0) {
                        ySign = -1;
                    }

                    int xSign = random.nextInt(2);
                    if (xSign == 0) {
                        xSign = -1;
                    }

                    // The first frame of a shake saves the steady angles. Once the cooldown is
                    // below zero it offsets the marker by the shake offset in 4096-unit turns: at
                    // power 75 the offset is 6 degrees, which is 68 units. The cooldown then
                    // restarts.
                    if (this.shakeActive == 0) {
                        this.savedYaw = this.markerObject.rotY;
                        this.savedPitch = this.markerObject.rotX;
                        this.shakeActive  = 1;
                        this.shakeOffset  = this.power  * 8 / 100;
                        if (this.shakeCooldown < 0) {
                            this.markerObject.rotate(xSign * this.shakeOffset  * 4096 / 360, ySign * this.shakeOffset  * 4096 / 360, 0);
                            this.shakeCooldown = 200 - random.nextInt(50);
                        }
                    } else if (this.shakeCooldown < 0) {
                        // When the cooldown next runs out the steady angles are restored. A new
                        // shake can start on the following frame, since the cooldown is still
                        // below zero.
                        this.markerObject.setRotation(this.savedPitch, this.savedYaw, 0);
                        this.shakeActive = 0;
                    }

                    // While aiming above half power the dive direction is held at 2, the middle.
                    this.diveDirection  = 2;
                } else {
                    // Display.vibrate(0) stops any vibration still running. The current angles are
                    // saved every frame, so a later shake always returns to the latest steady aim.
                    if (SaveStore.vibrationOn) {
                        ((PenaltyMIDlet)SaveStore.menu.midlet).display.vibrate(0);
                    }

                    this.savedYaw = this.markerObject.rotY;
                    this.savedPitch = this.markerObject.rotX;
                }
                break;
            case 9:
                // phase 9 = goalkeeper decision after countdown
                if (!this.diveTimerStarted) {
                    // The countdown limit comes from SoloMatch in mode 1 and from ChallengeMatch
                    // in every other mode. Only those two round types may reach phase 9.
                    if (SaveStore.gameMode == 1) {
                        this.diveTimer = ((SoloMatch)this.matchRound).getDecisionTime();
                    } else {
                        this.diveTimer = ((ChallengeMatch)this.matchRound).decisionTime;
                    }

                    this.diveTimerStarted = true;
                }

                this.diveTimer = (int)(this.diveTimer - this.frameDelta);
                // When the countdown runs out the chosen dive direction is sent to the match as a byte
                // and the flag is cleared so the next phase 9 re-reads the limit.
                if (this.diveTimer <= 0) {
                    this.matchRound.handleKey((byte)this.diveDirection);
                    this.savedPitch = 0;
                    this.savedYaw = 0;
                    this.diveTimerStarted = false;
                }
                break;
            case 10:
                // Phase 10 puts the dive back to 2 for the next keeper decision.
                this.diveDirection  = 2;
        }
    }

    // Update and render the screen each frame.
    public final void update(int keys) {
        // Early return if screen is not ready
        if (!this.ready) {
            // ready is false before enter() finishes and after leave(). Every object used below
            // may then be null.
            return;
        }

        // Update timing: calculate frame delta (time between frames)
        this.now = System.currentTimeMillis();
        // The first frame's delta is measured from enter(), so a slow load shows up as one
        // large step.
        this.frameDelta = this.now - this.lastTime;
        this.lastTime = this.now;

        // Decrement match clock in Timed modes (gameMode >= 5)
        // unless a retry state (phase 24 or 25) is active
        if (SaveStore.gameMode >= 5 && this.phase != 24 && this.phase != 25) {
            // The clock is frozen while a retry screen is up, so the score overlay stays put.
            this.clockMillis -= this.frameDelta;
        }

        // Delegate update to active match round
        this.matchRound.advance(this.frameDelta);
        this.phase = this.matchRound.getRound();

        // Timed mode: if clock runs out, enter retry state (phase 24 or 25)
        if (SaveStore.gameMode >= 5 && this.clockMillis <= 0L) {
            // When the clock expires it is refilled, and phase is forced to the retry phase at
            // once. handleInput and drawOverlay act on the retry phase this frame, and the round
            // is told to enter its retry or idle state.
            this.clockMillis = 120000L;
            if (SaveStore.gameMode == 5) {
                this.phase = 24;
                ((GameFlow)this.matchRound).enterRetry();
            } else {
                this.phase = 25;
                ((ChallengeMatch)this.matchRound).enterIdle();
            }
        }

        // Process user input for this frame (aim control, shoot, skip, etc.)
        this.handleInput(keys);
        // handleInput may switch screens. If that switch has already run leave(), ready is false
        // and the scene used by the aim and render steps has been nulled.
        if (!this.ready) {
            return;
        }

        // Update aim oscillation and penalty timer
        this.updateAim();

        // Render current game state to screen
        this.render();
    }

    /**
     * Draws the large framed panel and the bottom soft-key strip; all sizes pass through
     * ImageLoader.scaleWidth/scaleHeight so the layout scales to the screen.
     */
    private static void drawLargeFrame() {
        // A black outline, a green fill, a light edge on top and left and a dark edge on the right
        // and bottom frame the panel. The soft-key strip then spans the whole screen width from
        // scaled row 198 to the bottom.
        SaveStore.graphics.setColor(0);
        SaveStore.graphics.drawRect(ImageLoader.scaleWidth(20) - 3, ImageLoader.scaleHeight(14) - 3, ImageLoader.scaleWidth(137) + 4, ImageLoader.scaleHeight(165) + 4);
        SaveStore.graphics.setColor(89, 134, 36);
        SaveStore.graphics.fillRect(ImageLoader.scaleWidth(20) - 1, ImageLoader.scaleHeight(14) - 1, ImageLoader.scaleWidth(137) + 2, ImageLoader.scaleHeight(165) + 2);
        SaveStore.graphics.setColor(199, 223, 154);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(20) - 2, ImageLoader.scaleHeight(14) - 2, ImageLoader.scaleWidth(137) + ImageLoader.scaleWidth(20) - 1, ImageLoader.scaleHeight(14) - 2);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(20) - 2, ImageLoader.scaleHeight(14) - 2, ImageLoader.scaleWidth(20) - 2, ImageLoader.scaleHeight(179) - 1);
        SaveStore.graphics.setColor(48, 73, 20);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(20) + ImageLoader.scaleWidth(137), ImageLoader.scaleHeight(14) - 1, ImageLoader.scaleWidth(20) + ImageLoader.scaleWidth(137), ImageLoader.scaleHeight(179));
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(19), ImageLoader.scaleHeight(179), ImageLoader.scaleWidth(20) + ImageLoader.scaleWidth(137), ImageLoader.scaleHeight(179));
        SaveStore.graphics.setColor(0);
        SaveStore.graphics.drawLine(0, ImageLoader.scaleHeight(198), SaveStore.screenWidth, ImageLoader.scaleHeight(198));
        SaveStore.graphics.setColor(199, 223, 154);
        SaveStore.graphics.drawLine(0, ImageLoader.scaleHeight(199), SaveStore.screenWidth, ImageLoader.scaleHeight(199));
        SaveStore.graphics.setColor(89, 134, 36);
        SaveStore.graphics.fillRect(0, ImageLoader.scaleHeight(200), SaveStore.screenWidth, SaveStore.screenHeight - ImageLoader.scaleHeight(200));
        SaveStore.graphics.setColor(48, 73, 20);
        SaveStore.graphics.fillRect(0, SaveStore.screenHeight - 2, SaveStore.screenWidth, 2);
    }

    // Draw the score overlay in the status bar
    private void drawScore() {
        // Mode 3 swaps the order, drawing the away side first in both the score and the names.
        // Mode 2 replaces the second score with '?'.
        String[] texts;
        (texts = new String[2])[0] = SaveStore.gameMode == 3 ? String.valueOf(this.matchRound.getGoalsAway()) : String.valueOf(this.matchRound.getGoalsHome());
        texts[1] = SaveStore.gameMode == 3 ? String.valueOf(this.matchRound.getGoalsHome()) : String.valueOf(this.matchRound.getGoalsAway());
        if (SaveStore.gameMode == 2) {
            texts[1] = "?";
        }

        int x = 0;

        for(int side = 0; side <= 1; ++side) {
            for(int index = 0; index < texts[side].length(); ++index) {
                // Frame 42 is the fallback glyph. Digits map to frames 32..41, and '?' to frame
                // 27.
                int frame = 42;
                char ch;
                if ((ch = Character.toLowerCase(texts[side].charAt(index))) >= '0' && ch <= '9') {
                    frame = ch - 48 + 32;
                }

                if (ch == '?') {
                    frame = 27;
                }

                this.fontSprite.setFrame(frame);
                this.fontSprite.setPosition(3 + x, 13);
                this.fontSprite.paint(SaveStore.graphics);
                // With home 3 and away 2, '3' (frame 35, width 10) advances x to 8. The ':'
                // separator is drawn at 14 and x becomes 20, so '2' is drawn at 23.
                x += charWidths[frame] - 2;
                // The separator follows only the last glyph of the first side's text.
                if (side == 0 && index == texts[side].length() - 1) {
                    this.fontSprite.setFrame(28);
                    this.fontSprite.setPosition(3 + x + 3, 13);
                    this.fontSprite.paint(SaveStore.graphics);
                    x += charWidths[28] + 5;
                }
            }
        }
    }

    // Draw player/team names in the status bar
    private void drawNames() {
        String[] names;
        (names = new String[2])[0] = SaveStore.gameMode == 3 ? this.matchRound.getNameAway() : this.matchRound.getNameHome();
        names[1] = SaveStore.gameMode == 3 ? this.matchRound.getNameHome() : this.matchRound.getNameAway();
        int x = 0;

        for(int side = 0; side <= 1; ++side) {
            for(int index = 0; index < names[side].length(); ++index) {
                int frame = 42;
                char ch;
                // Letters a..z map to frames 0..25 and digits to 32..41. '!', '?', ':', '(' and
                // ')' map to 26, 27, 28, 29 and 30, and every other character falls back to frame
                // 42.
                if ((ch = Character.toLowerCase(names[side].charAt(index))) >= '`' && ch <= 'z') {
                    frame = ch - 97;
                } else if (ch >= '0' && ch <= '9') {
                    frame = ch - 48 + 32;
                } else {
                    switch (ch) {
                        case 33:
                            frame = 26;
                            break;
                        case 40:
                            frame = 29;
                            break;
                        case 41:
                            frame = 30;
                            break;
                        case 58:
                            frame = 28;
                            break;
                        case 63:
                            frame = 27;
                    }
                }

                this.fontSprite.setFrame(frame);
                this.fontSprite.setPosition(3 + x, 2);
                this.fontSprite.paint(SaveStore.graphics);
                x += charWidths[frame] - 2;
                // The names use frame 29 as their separator; at width 5 it adds 10 to x. The names
                // are drawn on row 2, above the scores on row 13.
                if (side == 0 && index == names[side].length() - 1) {
                    this.fontSprite.setFrame(29);
                    this.fontSprite.setPosition(3 + x + 3, 2);
                    this.fontSprite.paint(SaveStore.graphics);
                    x += charWidths[29] + 5;
                }
            }
        }
    }

    // Draw the inner framed panel
    private static void drawInnerFrame() {
        // The inner panel is outlined dark on the top and left and light on the bottom and right.
        // Its interior is filled with the darkest green.
        SaveStore.graphics.setColor(0);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(50), ImageLoader.scaleWidth(150), ImageLoader.scaleHeight(50));
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(50), ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(172));
        SaveStore.graphics.setColor(199, 223, 154);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(173), ImageLoader.scaleWidth(151), ImageLoader.scaleHeight(173));
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(151), ImageLoader.scaleHeight(50), ImageLoader.scaleWidth(151), ImageLoader.scaleHeight(173));
        SaveStore.graphics.setColor(48, 73, 20);
        SaveStore.graphics.fillRect(ImageLoader.scaleWidth(26), ImageLoader.scaleHeight(51), ImageLoader.scaleWidth(124), ImageLoader.scaleHeight(121));
    }

    /**
     * Draws a bevelled band from scaled row 81, 58 rows tall, for the pairing text. It also draws
     * the soft-key strip, with its fill ending at row 218.
     */
    private static void drawPanelBackground() {
        SaveStore.graphics.setColor(89, 134, 36);
        SaveStore.graphics.fillRect(ImageLoader.scaleWidth(19) + 1, ImageLoader.scaleHeight(81) + 1, ImageLoader.scaleWidth(156) - ImageLoader.scaleWidth(19) + 1, ImageLoader.scaleHeight(58));
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(19), ImageLoader.scaleHeight(81), ImageLoader.scaleWidth(19), ImageLoader.scaleHeight(81));
        SaveStore.graphics.setColor(199, 223, 154);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(19), ImageLoader.scaleHeight(81), ImageLoader.scaleWidth(156), ImageLoader.scaleHeight(81));
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(19), ImageLoader.scaleHeight(81), ImageLoader.scaleWidth(19), ImageLoader.scaleHeight(81) + ImageLoader.scaleHeight(58) - 1);
        SaveStore.graphics.setColor(48, 73, 20);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(156) + 1, ImageLoader.scaleHeight(81), ImageLoader.scaleWidth(156) + 1, ImageLoader.scaleHeight(81) + ImageLoader.scaleHeight(58) - 1);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(19), ImageLoader.scaleHeight(81) + ImageLoader.scaleHeight(58) - 1, ImageLoader.scaleWidth(156) + 1, ImageLoader.scaleHeight(81) + ImageLoader.scaleHeight(58) - 1);
        SaveStore.graphics.setColor(0);
        SaveStore.graphics.drawRect(ImageLoader.scaleWidth(19) - 1, ImageLoader.scaleHeight(81) - 1, ImageLoader.scaleWidth(140), ImageLoader.scaleHeight(59));
        SaveStore.graphics.setColor(0);
        SaveStore.graphics.drawLine(0, ImageLoader.scaleHeight(198), SaveStore.screenWidth, ImageLoader.scaleHeight(198));
        SaveStore.graphics.setColor(199, 223, 154);
        SaveStore.graphics.drawLine(0, ImageLoader.scaleHeight(199), SaveStore.screenWidth, ImageLoader.scaleHeight(199));
        SaveStore.graphics.setColor(48, 73, 20);
        SaveStore.graphics.fillRect(0, ImageLoader.scaleHeight(218), SaveStore.screenWidth, ImageLoader.scaleHeight(2));
        SaveStore.graphics.setColor(89, 134, 36);
        SaveStore.graphics.fillRect(0, ImageLoader.scaleHeight(200), SaveStore.screenWidth, ImageLoader.scaleHeight(18));
    }

    // Draw the round name and the upcoming pairing
    private void drawPairing() {
        drawPanelBackground();
        String title = "";
        // Rank levels 1 to 4 pick strings 46 to 49. drawRoundResults reaches the same strings from
        // the number of matches.
        switch (((SoloMatch)this.matchRound).getRankLevel()) {
            case 1:
                title = SaveStore.texts.getString(46).toUpperCase();
                break;
            case 2:
                title = SaveStore.texts.getString(47).toUpperCase();
                break;
            case 3:
                title = SaveStore.texts.getString(48).toUpperCase();
                break;
            case 4:
                title = SaveStore.texts.getString(49).toUpperCase();
        }

        // Each text is drawn in black one pixel right and one pixel right and down, then in white
        // at the base position, which gives it a shadow.
        SaveStore.graphics.setColor(0);
        SaveStore.graphics.drawString(title, SaveStore.screenWidth / 2 + 1, ImageLoader.scaleHeight(90), Graphics.TOP | Graphics.HCENTER);
        SaveStore.graphics.drawString(title, SaveStore.screenWidth / 2 + 1, ImageLoader.scaleHeight(90) + 1, Graphics.TOP | Graphics.HCENTER);
        SaveStore.graphics.setColor(255, 255, 255);
        SaveStore.graphics.drawString(title, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(90), Graphics.TOP | Graphics.HCENTER);

        if (SaveStore.screenHeight >= 220) {
            this.flagSprite.setFrame(SaveStore.playerTeam);
            this.flagSprite.setPosition(ImageLoader.scaleWidth(40), ImageLoader.scaleHeight(116));
            this.flagSprite.paint(SaveStore.graphics);
            this.flagSprite.setFrame(SaveStore.opponentTeam);
            this.flagSprite.setPosition(ImageLoader.scaleWidth(125), ImageLoader.scaleHeight(116));
            this.flagSprite.paint(SaveStore.graphics);
        }

        SaveStore.graphics.setColor(0);
        // The pairing reads the current saved teams, so it shows the opponent chosen for the next
        // round.
        SaveStore.graphics.drawString(new StringBuffer().append(PlayerStats.countryCodes[SaveStore.playerTeam]).append(" - ").append(PlayerStats.countryCodes[SaveStore.opponentTeam]).toString(), ImageLoader.scaleWidth(90) + 1, ImageLoader.scaleHeight(114), Graphics.TOP | Graphics.HCENTER);
        SaveStore.graphics.drawString(new StringBuffer().append(PlayerStats.countryCodes[SaveStore.playerTeam]).append(" - ").append(PlayerStats.countryCodes[SaveStore.opponentTeam]).toString(), ImageLoader.scaleWidth(90) + 1, ImageLoader.scaleHeight(114) + 1, Graphics.TOP | Graphics.HCENTER);
        SaveStore.graphics.setColor(255, 255, 255);
        SaveStore.graphics.drawString(new StringBuffer().append(PlayerStats.countryCodes[SaveStore.playerTeam]).append(" - ").append(PlayerStats.countryCodes[SaveStore.opponentTeam]).toString(), ImageLoader.scaleWidth(90), ImageLoader.scaleHeight(114), Graphics.TOP | Graphics.HCENTER);
    }

    // Draw the advancement results for this round
    private void drawRoundResults() {
        // The results come as four ints per match: team, team, score, score. Their length chooses
        // the title, with 4 entries (one match) using string 49 and 32 entries (eight matches)
        // using string 46.
        int[] results = ((SoloMatch)this.matchRound).serialize((int[]) null);
        drawLargeFrame();
        String title = "";
        switch (results.length) {
            case 4:
                title = SaveStore.texts.getString(49).toUpperCase();
                break;
            case 8:
                title = SaveStore.texts.getString(48).toUpperCase();
                break;
            case 16:
                title = SaveStore.texts.getString(47).toUpperCase();
                break;
            case 32:
                title = SaveStore.texts.getString(46).toUpperCase();
        }

        SaveStore.graphics.setColor(0);
        SaveStore.graphics.drawString(title, SaveStore.screenWidth / 2 + 1, ImageLoader.scaleHeight(23), Graphics.TOP | Graphics.HCENTER);
        SaveStore.graphics.drawString(title, SaveStore.screenWidth / 2 + 1, ImageLoader.scaleHeight(23) + 1, Graphics.TOP | Graphics.HCENTER);
        SaveStore.graphics.setColor(255, 255, 255);
        SaveStore.graphics.drawString(title, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(23), Graphics.TOP | Graphics.HCENTER);

        // Rows are spaced by i, which steps by 4, so each match moves down 16 scaled rows. The
        // first match is at 45 and the third at 77.
        for(int i = 0; i < results.length; i += 4) {
            if (SaveStore.screenHeight >= 220) {
                this.flagSprite.setFrame(results[i + 0]);
                this.flagSprite.setPosition(ImageLoader.scaleWidth(23), ImageLoader.scaleHeight(47 + 4 * i));
                this.flagSprite.paint(SaveStore.graphics);
                this.flagSprite.setFrame(results[i + 1]);
                this.flagSprite.setPosition(ImageLoader.scaleWidth(102), ImageLoader.scaleHeight(47 + 4 * i));
                this.flagSprite.paint(SaveStore.graphics);
            }

            SaveStore.graphics.setColor(0);
            SaveStore.graphics.drawString(new StringBuffer().append(PlayerStats.countryCodes[results[i]]).append(" - ").append(PlayerStats.countryCodes[results[i + 1]]).toString(), ImageLoader.scaleWidth(70) + 1, ImageLoader.scaleHeight(45 + 4 * i), Graphics.TOP | Graphics.HCENTER);
            SaveStore.graphics.drawString(new StringBuffer().append(PlayerStats.countryCodes[results[i]]).append(" - ").append(PlayerStats.countryCodes[results[i + 1]]).toString(), ImageLoader.scaleWidth(70) + 1, ImageLoader.scaleHeight(45 + 4 * i) + 1, Graphics.TOP | Graphics.HCENTER);
            SaveStore.graphics.setColor(255, 255, 255);
            SaveStore.graphics.drawString(new StringBuffer().append(PlayerStats.countryCodes[results[i]]).append(" - ").append(PlayerStats.countryCodes[results[i + 1]]).toString(), ImageLoader.scaleWidth(70), ImageLoader.scaleHeight(45 + 4 * i), Graphics.TOP | Graphics.HCENTER);
            SaveStore.graphics.setColor(0);
            // The score text is left-aligned at scaled column 127, while the team codes are
            // centered at column 70.
            SaveStore.graphics.drawString(new StringBuffer().append("").append(results[i + 2]).append(" : ").append(results[i + 3]).toString(), ImageLoader.scaleWidth(127) + 1, ImageLoader.scaleHeight(45 + 4 * i), Graphics.TOP | Graphics.LEFT);
            SaveStore.graphics.drawString(new StringBuffer().append("").append(results[i + 2]).append(" : ").append(results[i + 3]).toString(), ImageLoader.scaleWidth(127) + 1, ImageLoader.scaleHeight(45 + 4 * i) + 1, Graphics.TOP | Graphics.LEFT);
            SaveStore.graphics.setColor(255, 255, 255);
            SaveStore.graphics.drawString(new StringBuffer().append("").append(results[i + 2]).append(" : ").append(results[i + 3]).toString(), ImageLoader.scaleWidth(127), ImageLoader.scaleHeight(45 + 4 * i), Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draw the win screen overlay
    private void drawWinScreen() {
        String text = null;
        // Only a tournament won by the player's team shows the trophy. A loss shows strings 41 and
        // 73 in the message box instead.
        if (this.matchRound.getWinnerId() == SaveStore.playerTeam) {
            drawLargeFrame();
            drawInnerFrame();
            text = SaveStore.texts.getString(40);
            SaveStore.graphics.drawImage(this.glowImage, SaveStore.screenWidth / 2, SaveStore.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            SaveStore.graphics.drawImage(this.trophyImage, SaveStore.screenWidth / 2, SaveStore.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            this.blinkTimer = (int)(this.blinkTimer - this.frameDelta);
            // The three star thresholds are drawn again each frame, from -399..-200, -599..-400
            // and -999..-800. Each star shows while the falling timer sits between its two bounds,
            // so the band edges move a little from frame to frame.
            int firstStar = -random.nextInt(200) - 200;
            int secondStar = -random.nextInt(200) - 400;
            int thirdStar = -random.nextInt(200) - 800;
            if (this.blinkTimer < 0) {
                if (this.blinkTimer < 0 && this.blinkTimer > firstStar) {
                    SaveStore.graphics.drawImage(this.starImage, ImageLoader.scaleWidth(90), ImageLoader.scaleHeight(80), Graphics.TOP | Graphics.HCENTER);
                }

                if (this.blinkTimer < firstStar && this.blinkTimer > secondStar) {
                    SaveStore.graphics.drawImage(this.starImage, ImageLoader.scaleWidth(70), ImageLoader.scaleHeight(70), Graphics.TOP | Graphics.HCENTER);
                }

                if (this.blinkTimer < secondStar && this.blinkTimer > thirdStar) {
                    SaveStore.graphics.drawImage(this.starImage, ImageLoader.scaleWidth(95), ImageLoader.scaleHeight(85), Graphics.TOP | Graphics.HCENTER);
                }

                // After 3000 ms below zero the cycle starts again from -1. Between about -1000 and
                // -3000 no star is drawn.
                if (this.blinkTimer < -3000) {
                    this.blinkTimer = -1;
                }
            }

            SaveStore.graphics.setColor(0);
            SaveStore.graphics.drawString(text, SaveStore.screenWidth / 2 + 1, ImageLoader.scaleHeight(25), Graphics.TOP | Graphics.HCENTER);
            SaveStore.graphics.drawString(text, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(25) + 1, Graphics.TOP | Graphics.HCENTER);
            SaveStore.graphics.setColor(255, 255, 255);
            SaveStore.graphics.drawString(text, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(25), Graphics.TOP | Graphics.HCENTER);
        } else {
            text = new StringBuffer().append(SaveStore.texts.getString(41)).append(" ").append(SaveStore.texts.getString(73)).toString();
            this.messageBox.setText(text);
            this.messageBox.paint();
        }
    }

    // Draw the match timer display
    private void drawTimer() {
        // Minutes are the whole minutes mod 100, and seconds are what remains. 95000 ms gives 1
        // and 35, shown as "TIME: 01:35". The fixed "0" before the minutes assumes fewer than ten
        // minutes.
        int minutes = (int)(this.clockMillis / 60000L) % 100;
        int seconds = (int)this.clockMillis / 1000 - minutes * 60;
        String[] lines;
        (lines = new String[2])[0] = new StringBuffer().append("TIME: 0").append(minutes).append(":").toString();
        if (seconds < 10) {
            lines[0] = new StringBuffer().append(lines[0]).append("0").toString();
        }

        lines[0] = new StringBuffer().append(lines[0]).append(seconds).toString();
        lines[1] = new StringBuffer().append("SCORE: ").append(String.valueOf(this.matchRound.getGoalsHome())).toString();

        for(int line = 0; line < 2; ++line) {
            int x = 0;

            for(int index = 0; index < lines[line].length(); ++index) {
                int frame = 42;
                char ch;
                // Only letters, digits and ':' get their own glyphs. Spaces and every other
                // character use fallback frame 42.
                if ((ch = Character.toLowerCase(lines[line].charAt(index))) >= '`' && ch <= 'z') {
                    frame = ch - 97;
                } else if (ch >= '0' && ch <= '9') {
                    frame = ch - 48 + 32;
                } else if (ch == ':') {
                    frame = 28;
                }

                this.fontSprite.setFrame(frame);
                if (line == 0) {
                    this.fontSprite.setPosition(3 + x, 2);
                } else {
                    this.fontSprite.setPosition(3 + x, 15);
                }

                this.fontSprite.paint(SaveStore.graphics);
                x += charWidths[frame] - 2;
            }
        }
    }

    // Draw the replay animation label
    private void drawReplay() {
        int x = 0;
        int frame = 0;
        String text = "REPLAY";
        // The timer shares blinkTimer with the other prompts. Text shows while the timer is below
        // zero and is reset to 400 once it passes -400, giving 400 ms hidden and 400 ms shown.
        this.blinkTimer = (int)(this.blinkTimer - this.frameDelta);
        if (this.blinkTimer < 0) {
            for(int index = 0; index < text.length(); ++index) {
                char ch;
                if ((ch = Character.toLowerCase(text.charAt(index))) >= '`' && ch <= 'z') {
                    frame = ch - 'a';
                }

                this.fontSprite.setFrame(frame);
                this.fontSprite.setPosition(SaveStore.screenWidth - 50 + x, 17);
                this.fontSprite.paint(SaveStore.graphics);
                x += charWidths[frame] - 2;
            }

            if (this.blinkTimer < -400) {
                this.blinkTimer = 400;
            }
        }
    }

    // Draw the end-of-match statistics summary
    private void drawStats() {
        // The title and the next five lines show the saved cup counters. The last line, the number
        // of cups played, is drawn apart at scaled row 138.
        drawLargeFrame();
        String[] lines;
        (lines = new String[7])[0] = SaveStore.texts.getString(68).toUpperCase();
        lines[1] = new StringBuffer().append(SaveStore.texts.getString(46)).append(":  ").append(SaveStore.lostInLast16).toString();
        lines[2] = new StringBuffer().append(SaveStore.texts.getString(47)).append(":  ").append(SaveStore.lostInQuarterFinal).toString();
        lines[3] = new StringBuffer().append(SaveStore.texts.getString(48)).append(":  ").append(SaveStore.lostInSemiFinal).toString();
        lines[4] = new StringBuffer().append(SaveStore.texts.getString(49)).append(":  ").append(SaveStore.lostInFinal).toString();
        lines[5] = new StringBuffer().append(SaveStore.texts.getString(69)).append(":  ").append(SaveStore.cupsWon).toString();
        lines[6] = new StringBuffer().append(SaveStore.texts.getString(72)).append(":  ").append(SaveStore.cupsPlayed).toString();
        SaveStore.graphics.setColor(0);
        SaveStore.graphics.drawString(lines[0], SaveStore.screenWidth / 2 + 1, ImageLoader.scaleHeight(23), Graphics.TOP | Graphics.HCENTER);
        SaveStore.graphics.drawString(lines[0], SaveStore.screenWidth / 2 + 1, ImageLoader.scaleHeight(23) + 1, Graphics.TOP | Graphics.HCENTER);
        SaveStore.graphics.setColor(255, 255, 255);
        SaveStore.graphics.drawString(lines[0], SaveStore.screenWidth / 2, ImageLoader.scaleHeight(23), Graphics.TOP | Graphics.HCENTER);

        for(int i = 1; i < lines.length - 1; ++i) {
            SaveStore.graphics.setColor(0);
            SaveStore.graphics.drawString(lines[i], ImageLoader.scaleWidth(30) + 1, ImageLoader.scaleHeight(40 + i * 14), Graphics.TOP | Graphics.LEFT);
            SaveStore.graphics.drawString(lines[i], ImageLoader.scaleWidth(30), ImageLoader.scaleHeight(40 + i * 14) + 1, Graphics.TOP | Graphics.LEFT);
            SaveStore.graphics.setColor(255, 255, 255);
            SaveStore.graphics.drawString(lines[i], ImageLoader.scaleWidth(30), ImageLoader.scaleHeight(40 + i * 14), Graphics.TOP | Graphics.LEFT);
        }

        SaveStore.graphics.setColor(0);
        SaveStore.graphics.drawString(lines[lines.length - 1], ImageLoader.scaleWidth(30) + 1, ImageLoader.scaleHeight(138), Graphics.TOP | Graphics.LEFT);
        SaveStore.graphics.drawString(lines[lines.length - 1], ImageLoader.scaleWidth(30), ImageLoader.scaleHeight(138) + 1, Graphics.TOP | Graphics.LEFT);
        SaveStore.graphics.setColor(255, 255, 255);
        SaveStore.graphics.drawString(lines[lines.length - 1], ImageLoader.scaleWidth(30), ImageLoader.scaleHeight(138), Graphics.TOP | Graphics.LEFT);
    }

    // Draw the blinking play prompt
    private void drawPlayPrompt() {
        // The prompt blinks on the same 400 ms cycle as the replay label, sharing blinkTimer with
        // the other helpers.
        this.blinkTimer = (int)(this.blinkTimer - this.frameDelta);
        if (this.blinkTimer < 0) {
            SaveStore.graphics.drawImage(this.playImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(203), Graphics.TOP | Graphics.HCENTER);
            if (this.blinkTimer < -400) {
                this.blinkTimer = 400;
            }
        }

    }

    // Draw overlay HUD elements (power bar, prompts, etc.) on top of the 3D scene
    private void drawOverlay() {
        switch (this.phase) {
            case 1:
                drawPlayPrompt();
                break;
            case 3:
                // phase 3 -- active aiming: draw power bar and indicator
                SaveStore.graphics.drawImage(this.barImage, ImageLoader.scaleWidth(126), ImageLoader.scaleHeight(200), Graphics.BOTTOM | Graphics.RIGHT);
                // The indicator climbs the bar in proportion to power. With a 64-pixel bar and
                // scaleHeight(4) at 4, power 50 lifts it (64-4)*50/100 = 30 pixels.
                SaveStore.graphics.drawImage(this.indicatorImage, ImageLoader.scaleWidth(126), ImageLoader.scaleHeight(200) - (this.barImage.getHeight() - ImageLoader.scaleHeight(4)) * this.power  / 100, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 11:
                // phase 11 -- show the round and the upcoming pairing
                drawPairing();
                drawPlayPrompt();
                break;
            case 12:
                // phase 12 -- show the round and the upcoming pairing
                drawPairing();
                drawPlayPrompt();
                break;
            case 14:
                // phase 14 -- round-end: show elimination round results
                drawRoundResults();
                drawPlayPrompt();
                break;
            case 15:
                // phase 15 -- tournament over: show trophy or loss message and retry prompt
                drawWinScreen();
                SaveStore.graphics.drawImage(this.retryImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(203), Graphics.TOP | Graphics.HCENTER);
                break;
            case 16:
                SaveStore.graphics.drawImage(this.skipImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(203), Graphics.TOP | Graphics.HCENTER);
                break;
            case 18:
                // phase 18 -- show play prompt
                drawPlayPrompt();
                break;
            case 19: {
                // The result word is picked by comparing home and away goals: string 40 for more,
                // 41 for fewer and 42 for equal. The score is then appended in brackets.
                String prefix = SaveStore.texts.getString(55);
                String result;
                if (this.homeInfo.goals > this.awayInfo.goals) {
                    result = new StringBuffer().append(prefix).append(" ").append(SaveStore.texts.getString(40)).toString();
                } else if (this.homeInfo.goals < this.awayInfo.goals) {
                    result = new StringBuffer().append(prefix).append(" ").append(SaveStore.texts.getString(41)).toString();
                } else {
                    result = new StringBuffer().append(prefix).append(" ").append(SaveStore.texts.getString(42)).toString();
                }

                String message = new StringBuffer().append(result).append(" (").append(this.homeInfo.goals).append(":").append(this.awayInfo.goals).append(")").toString();
                this.messageBox.setText(message);
                this.messageBox.paint();
                drawPlayPrompt();
                break;
            }
            case 20:
                this.messageBox.setText(SaveStore.texts.getString(54));
                this.messageBox.paint();
                drawPlayPrompt();
                break;
            case 21:
                SaveStore.graphics.drawImage(this.skipImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(203), Graphics.TOP | Graphics.HCENTER);
                break;
            case 22:
                this.messageBox.setText(SaveStore.texts.getString(53));
                this.messageBox.paint();
                drawPlayPrompt();
                break;
            case 23: {
                String prefix = SaveStore.texts.getString(55);
                String result;
                if (this.homeInfo.goals > this.awayInfo.goals) {
                    result = new StringBuffer().append(prefix).append(" ").append(SaveStore.texts.getString(40)).toString();
                } else if (this.homeInfo.goals < this.awayInfo.goals) {
                    result = new StringBuffer().append(prefix).append(" ").append(SaveStore.texts.getString(41)).toString();
                } else {
                    result = new StringBuffer().append(prefix).append(" ").append(SaveStore.texts.getString(42)).toString();
                }

                String message = new StringBuffer().append(result).append(" (").append(this.homeInfo.goals).append(":").append(this.awayInfo.goals).append(")").toString();
                this.messageBox.setText(message);
                this.messageBox.paint();
                drawPlayPrompt();
                break;
            }
            case 24: {
                int rating;
                // Rating is 30 plus 50/16 per hit, capped at 80, and shown as a percentage of 80;
                // e.g. 8 hits give 55, shown as 68%. The best rating is kept in bestTargetRating.
                if ((rating = 30 + this.homeInfo.goals * 50 / 16) > 80) {
                    rating = 80;
                }

                SaveStore.bestTargetRating = Math.max(SaveStore.bestTargetRating, rating);
                // The message shows the goals, this run's rating as a percentage, string 43 with
                // the best percentage, and string 73.
                this.messageBox.setText(new StringBuffer().append("Score: ").append(this.homeInfo.goals).append(" (").append(rating * 100 / 80).append("%).").append(SaveStore.texts.getString(43)).append(" ").append(SaveStore.bestTargetRating * 100 / 80).append("%. ").append(SaveStore.texts.getString(73)).toString());
                this.messageBox.paint();
                SaveStore.graphics.drawImage(this.retryImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(203), Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 25: {
                int rating;
                // Challenge rating uses 50/20 per hit, so 20 hits reach the cap; the best is kept
                // in bestKeeperRating.
                if ((rating = 30 + this.homeInfo.goals * 50 / 20) > 80) {
                    rating = 80;
                }

                SaveStore.bestKeeperRating = Math.max(SaveStore.bestKeeperRating, rating);
                this.messageBox.setText(new StringBuffer().append("Score: ").append(this.homeInfo.goals).append(" (").append(rating * 100 / 80).append("%).").append(SaveStore.texts.getString(44)).append(" ").append(SaveStore.bestKeeperRating * 100 / 80).append("%. ").append(SaveStore.texts.getString(73)).toString());
                this.messageBox.paint();
                SaveStore.graphics.drawImage(this.retryImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(203), Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 26:
            case 27:
                drawReplay();
                SaveStore.graphics.drawImage(this.skipImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(203), Graphics.TOP | Graphics.HCENTER);
                break;
            case 28:
                drawStats();
                drawPlayPrompt();
        }

        // Modes 1 to 4 show the names and scores, and the shot icons, unless the phase is one of
        // the full-screen result phases or the round is stopped. Modes 5 and 6 show the clock and
        // score instead.
        if (SaveStore.gameMode > 0 && SaveStore.gameMode < 5 && this.phase != 14 && this.phase != 19 && this.phase != 22 && this.phase != 20 && !this.matchRound.isStopped()) {
            if (this.phase != 21 && SaveStore.gameMode != 3) {
                // Five icons run right to left from the right edge, one icon width plus a pixel
                // apart. The first getShotsHome() of them are drawn empty, for the shots already
                // taken.
                for(int i = 0; i < 5; ++i) {
                    if (i < this.matchRound.getShotsHome()) {
                        SaveStore.graphics.drawImage(this.ballEmptyIconImage, SaveStore.screenWidth - 3 - i * (this.ballEmptyIconImage.getWidth() + 1), 3, Graphics.TOP | Graphics.RIGHT);
                    } else {
                        SaveStore.graphics.drawImage(this.ballIconImage, SaveStore.screenWidth - 3 - i * (this.ballEmptyIconImage.getWidth() + 1), 3, Graphics.TOP | Graphics.RIGHT);
                    }
                }
            }

            this.drawNames();
            this.drawScore();
        } else if (!this.matchRound.isStopped() && SaveStore.gameMode >= 5) {
            this.drawTimer();
        }

        // In modes 1 and 6, during phases 7 to 9, the gloves mark the chosen dive. Direction 1 is
        // drawn at the right, 2 in the middle and 3 at the left.
        if ((SaveStore.gameMode == 1 || SaveStore.gameMode == 6) && (this.phase == 8 || this.phase == 9 || this.phase == 7) && this.phase != 10) {
            SaveStore.graphics.drawImage(this.leftRightImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(203), Graphics.TOP | Graphics.HCENTER);
            // Here blinkTimer counts up: the small gloves show for 0..249 ms and the large gloves
            // for 250..499 ms. From 500 the timer resets to 0, so the cycle lasts about half a
            // second.
            this.blinkTimer = (int)(this.blinkTimer + this.frameDelta);
            if (this.blinkTimer < 250) {
                switch (this.diveDirection) {
                    case 1:
                        SaveStore.graphics.drawImage(this.glovesSmallImage, ImageLoader.scaleWidth(103), ImageLoader.scaleHeight(170), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        SaveStore.graphics.drawImage(this.glovesSmallImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(170), Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        SaveStore.graphics.drawImage(this.glovesSmallImage, ImageLoader.scaleWidth(5), ImageLoader.scaleHeight(170), Graphics.TOP | Graphics.LEFT);
                }
            } else if (this.blinkTimer < 500) {
                switch (this.diveDirection) {
                    case 1:
                        SaveStore.graphics.drawImage(this.glovesImage, ImageLoader.scaleWidth(103), ImageLoader.scaleHeight(170), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        SaveStore.graphics.drawImage(this.glovesImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(170), Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        SaveStore.graphics.drawImage(this.glovesImage, ImageLoader.scaleWidth(5), ImageLoader.scaleHeight(170), Graphics.TOP | Graphics.LEFT);
                }
            } else {
                switch (this.diveDirection) {
                    case 1:
                        SaveStore.graphics.drawImage(this.glovesSmallImage, ImageLoader.scaleWidth(103), ImageLoader.scaleHeight(170), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        SaveStore.graphics.drawImage(this.glovesSmallImage, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(170), Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        SaveStore.graphics.drawImage(this.glovesSmallImage, ImageLoader.scaleWidth(5), ImageLoader.scaleHeight(170), Graphics.TOP | Graphics.LEFT);
                }

                this.blinkTimer = 0;
            }
        }

        // The back soft key is drawn in every phase, at the bottom left, last of all.
        SaveStore.graphics.drawImage(this.backImage, ImageLoader.scaleWidth(1), ImageLoader.scaleHeight(202), Graphics.TOP | Graphics.LEFT);
    }

    // Render the full 3D scene
    private void render() {

        try {
            // The screen is cleared to flat green before the 3D pass, so areas the scene leaves
            // uncovered show that color.
            SaveStore.graphics.setColor(118, 138, 82);
            SaveStore.graphics.fillRect(0, 0, SaveStore.screenWidth, SaveStore.screenHeight);
            SaveStore.graphics.setColor(0, 0, 255);
            SaveStore.graphics3D.bind(SaveStore.graphics);
            // The camera is drawn before any actor, and each actor below renders through it for
            // this frame.
            this.camera.draw();
            this.skyObject.update(this.frameDelta);
            this.skyObject.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            // Each flush submits what has been queued so far. Sky, stadium, boards and markings
            // are thus drawn before the layers queued after them.
            SaveStore.graphics3D.flush();
            this.stadiumObject.update(this.frameDelta);
            this.stadiumObject.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            SaveStore.graphics3D.flush();
            this.flareBigObject.update(this.frameDelta);
            this.flareBigObject.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            this.displayBoard.update(this.frameDelta);
            this.displayBoard.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            this.farDisplayBoard.update(this.frameDelta);
            this.farDisplayBoard.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            SaveStore.graphics3D.flush();
            this.marksObject.update(this.frameDelta);
            this.marksObject.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            SaveStore.graphics3D.flush();
            this.netAnimator.update(this.frameDelta);
            this.netAnimator.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            // The net is flushed separately only with the camera past z 500.
            if (this.camera.posZ > 500) {
                SaveStore.graphics3D.flush();
            }

            this.panelsObject.update(this.frameDelta);
            this.panelsObject.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            this.goalObject.update(this.frameDelta);
            this.goalObject.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            // Players, shadows, flares and the ball are updated and drawn only while the round
            // runs. The target appears only in mode 5.
            if (!this.matchRound.isStopped()) {
                if (SaveStore.gameMode == 5) {
                    this.targetActor.update(this.frameDelta);
                    this.targetActor.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
                }
                // Update players and ball actors
                this.awayAnimator.update(this.frameDelta);
                this.homeAnimator.update(this.frameDelta);

                // Render away player shadow
                this.awayShadow.setPosition(this.awayAnimator.getX(), 1, this.awayAnimator.getZ());
                this.awayShadow.update(this.frameDelta);
                // In mode 5 the away player is still updated and its shadow moved, but neither is
                // drawn.
                if (SaveStore.gameMode != 5) {
                    this.awayShadow.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
                }

                // Render home player shadow
                this.homeShadow.setPosition(this.homeAnimator.getX(), 1, this.homeAnimator.getZ());
                this.homeShadow.update(this.frameDelta);
                this.homeShadow.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);

                // Render players
                if (SaveStore.gameMode != 5) {
                    this.awayAnimator.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
                }

                this.homeAnimator.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);

                // Update and render flare particles
                for(int i = 0; i < 4; ++i) {
                    // Each flare spawner is advanced by the frame time and drawn straight after.
                    this.flareActors[i].update(this.frameDelta);
                    this.flareActors[i].render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
                }

                // Update ball physics
                this.ballActor.update(this.frameDelta);

                // Render ball shadow
                this.ballShadow.setPosition(this.ballActor.getLandingX(), 1, this.ballActor.getLandingZ());
                // The ball's shadow sits at the ball's landing point, not under its current
                // position.
                this.ballShadow.update(this.frameDelta);
                this.ballShadow.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);

                // Render ball
                this.ballActor.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            } else if (this.phase == 15) {
                // Victory pose - show home player only
                this.homeShadow.setPosition(this.homeAnimator.getX(), 1, this.homeAnimator.getZ());
                // In phase 15 only the home player and its shadow are updated and drawn, even
                // though the round has stopped.
                this.homeAnimator.update(this.frameDelta);
                this.homeShadow.update(this.frameDelta);
                this.homeShadow.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
                this.homeAnimator.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            }

            // Render aim marker if in aiming phase
            if (this.phase == 3) {
                // The marker is updated and drawn only while aiming. Its rotation keeps its value
                // in other phases.
                this.markerObject.update(this.frameDelta);
                this.markerObject.render(this.camera, SaveStore.graphics3D, SaveStore.effect3D);
            }

            // Flush and release 3D renderer
            SaveStore.graphics3D.flush();
            // Graphics3D must be released before the 2D overlay draws on the same Graphics.
            SaveStore.graphics3D.release(SaveStore.graphics);

            // Draw 2D overlay (HUD, scores, prompts) on top of 3D scene
            this.drawOverlay();
            return;
        } catch (Exception e) {
            // On any exception the Graphics is released first, so the next frame can bind it
            // again. The overlay is skipped for this frame.
            SaveStore.graphics3D.release(SaveStore.graphics);
            e.printStackTrace();
        }
    }
    
}
