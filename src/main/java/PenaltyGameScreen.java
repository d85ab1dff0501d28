import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The online screen (SaveStore.teams[3]). It owns the PenaltyClient that talks to the servers and
 * the SettingsForm that asks for names, and holds the challenge the online matches are played for:
 * mode 2 and 4 against opponentName, whose profile sendBegin has fetched into the client's bonus
 * fields, mode 3 against the stored game of the client's current peer entry. PenaltyScreen builds
 * both sides from it and hands the result back through storeRoster and state 32.
 */
public final class PenaltyGameScreen extends GameScreen {
	public PenaltyClient matchEngine;
	/** 32 when a match has just handed control back. */
	public int state;
	public String opponentName;
	/** The last match result, kept for sendLayout or sendRegistration. */
	public Marker[] resultSamples;
	public byte[] resultBalls;
	public byte[] resultFlags;

	private SettingsForm form;
	private int formMode;
	private ScreenManager pages;
	private int timeLeft;
	private long lastTime;

	public final void enter() {
		if (matchEngine == null) {
			Canvas canvas = (Canvas) SaveStore.menu.midlet.display.getCurrent();
			matchEngine = new PenaltyClient(SaveStore.menu.midlet, canvas);
			form = new SettingsForm(SaveStore.menu.midlet, canvas);
		}
		pages = new ScreenManager();
		LayoutContext main = new LayoutContext();
		main.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 0, ImageLoader.scaleHeight(202), (short)0, new GameContext() {
			public final void step() {
				SaveStore.menu.setState(SaveStore.teams[1]);
			}

			public final boolean isFinished() {
				return true;
			}
		}));
		MenuButton accountList = new MenuButton(SaveStore.savedIntC, ImageLoader.scaleHeight(60), 0, ImageLoader.scaleHeight(80), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
		// Children added later come first: login above register. Both are offered while logged out.
		accountList.add(new LocalizedLabel(SaveStore.messageList, 26, SaveStore.graphics, new GameContext() {
			public final void step() {
				openForm(4);
			}

			public final boolean isFinished() {
				return !matchEngine.isActive();
			}
		}));
		accountList.add(new LocalizedLabel(SaveStore.messageList, 25, SaveStore.graphics, new GameContext() {
			public final void step() {
				openForm(1);
			}

			public final boolean isFinished() {
				return !matchEngine.isActive();
			}
		}));
		main.add(accountList);
		pages.addScreen(main);
		pages.activateFirst();
		lastTime = System.currentTimeMillis();
		timeLeft = 150;
	}

	public final void leave() {
		pages = null;
	}

	public final void update(int keys) {
		long now = System.currentTimeMillis();
		timeLeft -= now - lastTime;
		lastTime = now;
		matchEngine.tick();

		// The form is closed: log in (mode 1) or create the account (mode 4) with what was typed.
		if (formMode != 0 && form.active == 0) {
			if (form.firstValue != null) {
				if (formMode == 1) {
					matchEngine.queryAddress(form.firstValue, form.secondValue);
				} else {
					matchEngine.reportAddress(form.firstValue, form.secondValue);
				}
			}
			formMode = 0;
		}

		if (timeLeft < 0 && (keys & 0x40) != 0) {
			timeLeft = 150;
			pages.pauseCurrent();
		}
		if (timeLeft < 0 && (keys & 2) != 0) {
			timeLeft = 150;
			pages.enterCurrent();
		}
		if (timeLeft < 0 && (keys & 0x100) != 0) {
			timeLeft = 150;
			pages.resumeCurrent();
		}
		if (timeLeft < 0 && (keys & 0x4000) != 0) {
			timeLeft = 150;
			pages.dispatchKey((short)0);
		}

		Graphics g = SaveStore.graphics;
		g.setColor(0x3c6986);
		g.fillRect(0, 0, SaveStore.savedIntC, SaveStore.savedIntD);
		g.setColor(0xffffff);
		g.drawString(SaveStore.messageList.getString(1), SaveStore.savedIntC / 2, ImageLoader.scaleHeight(10), Graphics.TOP | Graphics.HCENTER);
		// Logged in: the name; otherwise the last error, if any. A dot row while answers are due.
		String status = matchEngine.isActive() ? matchEngine.currentAddress : matchEngine.lastMessage;
		if (status != null) {
			g.drawString(status, SaveStore.savedIntC / 2, ImageLoader.scaleHeight(40), Graphics.TOP | Graphics.HCENTER);
		}
		if (matchEngine.hasPending()) {
			g.drawString("...", SaveStore.savedIntC / 2, ImageLoader.scaleHeight(55), Graphics.TOP | Graphics.HCENTER);
		}
		// Last, because the back key's context leaves this screen from inside it.
		pages.update();
	}

	private void openForm(int mode) {
		formMode = mode;
		form.showMode(mode, "");
	}

	/**
	 * Side 0 is this player, side 1 the opponent of the current challenge.
	 */
	public final PlayerStats createResultData(int side) {
		String name;
		int gender;
		int team;
		if (side == 0) {
			name = matchEngine.currentAddress;
			gender = matchEngine.rowIndex;
			team = matchEngine.colIndex;
		} else if (SaveStore.savedIntB == 3) {
			String[] game = currentGame();
			name = game[0];
			gender = Integer.parseInt(game[1]);
			team = Integer.parseInt(game[2]);
		} else {
			name = opponentName;
			gender = matchEngine.bonusX;
			team = matchEngine.bonusY;
		}
		return new PlayerStats(name, team, gender, PlayerStats.attackRatings[team], PlayerStats.defenseRatings[team]);
	}

	/**
	 * Goals this player scored when sending the challenge now being answered (mode 3).
	 */
	public final byte getScoredCount() {
		return Byte.parseByte(currentGame()[3]);
	}

	/**
	 * The stored game of the current peer entry (SaveStore.findGame): the setService name and bytes
	 * (opponent, gender, team), goals, own gender, own team, map name.
	 */
	private String[] currentGame() {
		return SaveStore.findGame(matchEngine.peerNames[matchEngine.peerIndex], new String[7]);
	}

	public final void storeRoster(Marker[] samples, byte[] balls, byte[] flags) {
		resultSamples = samples;
		resultBalls = balls;
		resultFlags = flags;
	}
}
