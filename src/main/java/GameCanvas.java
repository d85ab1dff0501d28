import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Font;

/**
 * The game's full-screen canvas. It builds the shared state SaveStore holds (graphics, screen
 * size, 3D context, font, texts, sound, the screens), shows the menu, and each frame hands the
 * current screen the key bits, soft keys included.
 */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {
	/** Shortest frame in ms. */
	private static final int FRAME_MS = 26;
	private long frameStart;

	public GameCanvas(PenaltyMIDlet midlet) {
		super(false);
		// Set before the size is read, so width and height are those of the full screen.
		setFullScreenMode(true);
		SaveStore.graphics = getGraphics();
		SaveStore.screenWidth = getWidth();
		SaveStore.screenHeight = getHeight();
		SaveStore.graphics3D = new Graphics3D();
		SaveStore.effect3D = new Effect3D();
		SaveStore.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		SaveStore.graphics.setFont(SaveStore.font);
		// The save comes first because it holds the language the texts load in.
		SaveStore.loadSave();
		SaveStore.texts = new LangLoader();
		SaveStore.texts.loadLanguage(SaveStore.language);
		SaveStore.sound = new SoundManager();
		SaveStore.menu = new Menu(midlet);
		// Slot 2 stays null.
		SaveStore.screens = new GameScreen[4];
		SaveStore.screens[0] = new PenaltyScreen();
		SaveStore.screens[1] = new PenaltyStage();
		SaveStore.screens[3] = new PenaltyGameScreen();
		SaveStore.menu.setScreen(SaveStore.screens[1]);
	}

	public final void updateFrame() {
		GameScreen screen = SaveStore.menu.screen;
		// While a form is shown the screen gets no updates, and its latched soft keys wait.
		if (screen != null && !SaveStore.formShown) {
			int softKeys = screen.softKeys;
			// Cleared before update so each soft-key press reaches one frame only.
			screen.softKeys = 0;
			screen.update(getKeyStates() | softKeys);
		}
	}

	/**
	 * Shows the frame and holds it until FRAME_MS have passed since the last one: the screens step
	 * by whole units of the frame time (the aim frameDelta / 4), so a frame shorter than a phone's
	 * would leave them standing.
	 */
	public final void renderFrame() {
		flushGraphics();
		// frameStart is 0 on the first frame, so the wait is negative and nothing sleeps.
		long wait = this.frameStart + FRAME_MS - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
		}
		// Taken after the sleep, so the next wait counts update and drawing time against FRAME_MS.
		this.frameStart = System.currentTimeMillis();
	}

	protected final void keyPressed(int keyCode) {
		SaveStore.menu.onKey(keyCode);
	}

	/** Keeps the settings and stops the sound and the online polling. */
	public static void shutdown() {
		SaveStore.writeSave();
		SaveStore.sound.stop();
		NeutronClient.cancelPoll();
	}
}
