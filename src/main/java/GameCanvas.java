import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Font;

/**
 * The game's full-screen canvas. It builds the shared state SaveStore holds (graphics, screen
 * size, 3D context, font, texts, sound, the screens), shows the menu, and each frame hands the
 * current screen the key bits, soft keys included.
 */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {

	public GameCanvas(PenaltyMIDlet midlet) {
		super(false);
		setFullScreenMode(true);
		SaveStore.graphics = getGraphics();
		SaveStore.savedIntC = getWidth();
		SaveStore.savedIntD = getHeight();
		SaveStore.graphics3D = new Graphics3D();
		SaveStore.effect3D = new Effect3D();
		SaveStore.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		SaveStore.graphics.setFont(SaveStore.font);
		SaveStore.loadSave();
		SaveStore.messageList = new LangLoader();
		SaveStore.messageList.loadLanguage(SaveStore.savedIntA);
		SaveStore.stadium = new SoundManager();
		SaveStore.menu = new Menu(midlet);
		SaveStore.teams = new GameScreen[4];
		SaveStore.teams[0] = new PenaltyScreen();
		SaveStore.teams[1] = new PenaltyStage();
		SaveStore.teams[3] = new PenaltyGameScreen();
		SaveStore.menu.setState(SaveStore.teams[1]);
	}

	public final void updateFrame() {
		GameScreen screen = SaveStore.menu.state;
		if (screen != null) {
			int softKeys = screen.softKeys;
			screen.softKeys = 0;
			screen.update(getKeyStates() | softKeys);
		}
	}

	public final void renderFrame() {
		flushGraphics();
	}

	protected final void keyPressed(int keyCode) {
		SaveStore.menu.onKey(keyCode);
	}

	/** Keeps the settings and stops the sound and the online polling. */
	public static void shutdown() {
		SaveStore.writeSave();
		if (SaveStore.stadium != null) {
			SaveStore.stadium.stop();
		}
		NeutronClient.cancelPoll();
	}
}
