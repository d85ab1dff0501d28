import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The online screen (SaveStore.screens[3]). It owns the PenaltyClient that talks to the servers and
 * the SettingsForm that asks for names, and holds the challenge the online matches are played for:
 * mode 2 and 4 against opponentName, whose profile requestOpponent has fetched into the client's
 * opponent fields, mode 3 against the stored game of the client's current answer. PenaltyScreen builds
 * both sides from it and hands the result back through storeResult and state 32.
 * Pages of its ScreenManager: 0 logged out, 1 the online menu, 2 the account, 3 a table (the page
 * PenaltyClient.start shows), 4 challenges, 5 a list (incoming challenges, answers, challenges
 * waiting for an answer, messages, competitions, friends), 6 a message, 7 a competition, 8 a
 * player (a friend or a table row).
 */
public final class PenaltyGameScreen extends GameScreen {
	public PenaltyClient client;
	/** 32 when a match has just handed control back. */
	public int state;
	public String opponentName;
	/** The last match result, kept for sendAnswer or sendChallenge. */
	public Marker[] resultSamples;
	public byte[] resultBalls;
	public byte[] resultFlags;

	private static final int LOGGED_OUT = 0;
	private static final int MENU = 1;
	private static final int ACCOUNT = 2;
	private static final int TABLE = 3;
	private static final int CHALLENGES = 4;
	private static final int LIST = 5;
	private static final int MESSAGE = 6;
	private static final int COMPETITION = 7;
	private static final int PLAYER = 8;
	// what an item does (Item.step) and, for some, when it can be chosen (Item.isFinished)
	private static final int A_BACK = 0;
	private static final int A_NONE = 1;
	private static final int A_LOGIN = 2;
	private static final int A_REGISTER = 3;
	private static final int A_ACCOUNT = 4;
	private static final int A_TABLE = 5;
	private static final int A_CHALLENGES = 6;
	private static final int A_MESSAGES = 7;
	private static final int A_COMPETITIONS = 8;
	private static final int A_FRIENDS = 9;
	private static final int A_LOGOUT = 10;
	private static final int A_NEW_CHALLENGE = 11;
	private static final int A_INCOMING = 12;
	private static final int A_ANSWERS = 13;
	private static final int A_WAITING = 14;
	private static final int A_PLAY_INCOMING = 15;
	private static final int A_PLAY_ANSWER = 16;
	private static final int A_READ = 17;
	private static final int A_DELETE = 18;
	private static final int A_WRITE = 19;
	private static final int A_COMPETITION = 20;
	private static final int A_COMPETITION_TABLE = 21;
	private static final int A_JOIN = 22;
	private static final int A_PLAYER = 23;
	private static final int A_ADD_FRIEND = 24;
	private static final int A_ADD = 25;
	private static final int A_REMOVE = 26;
	private static final int A_CHALLENGE = 27;
	private static final int A_ROW = 28;
	private static final int A_FRIEND_ROW = 29;
	// what the screen waits for until the client has no answer due and no command queued
	private static final int W_PROFILE = 1;
	private static final int W_CHALLENGES = 2;
	private static final int W_MESSAGES = 3;
	private static final int W_FRIENDS = 4;
	private static final int W_FRIEND = 5;
	private static final int W_JOIN = 6;

	private SettingsForm form;
	private int formMode;
	/** The text id the form asks with; the form opens once FIRE is up (update). */
	private int formPrompt;
	/** The mode 5 form asks for a friend to add, not for a player to challenge. */
	private boolean formFriend;
	private ScreenManager pages;
	private int timeLeft;
	private long lastTime;

	private boolean loggedIn;
	private int waiting;
	/** 2 or 4: the match that starts once the opponent's profile is in. */
	private int matchMode;
	/** The all-time table, the permanent entry of the competitions store. */
	private String tableName;
	private ScrollableList list;
	private int listBack;
	private boolean listsMessages;
	private int tableBack;
	private int playerBack;
	private LabelRow[] rows;
	private LocalizedLabel[] challengeLabels;
	private int waitingCount;
	private TextBox messageBox;
	private TextBox competitionBox;
	/** The message of page 6. */
	private ActionItem message;
	private String[] competitions;
	/** The seven fields of page 7's competition (SaveStore.searchCompetitions). */
	private String[] competition;
	private Image splash;
	/** The player of page 8, the friend being added or removed, the message's recipient. */
	private String playerName;
	private boolean addingFriend;
	private Image flags;
	private Image genders;

	public final void enter() {
		// The client and icons are made once and kept across visits; the pages are rebuilt on
		// every enter.
		if (client == null) {
			// Whatever the display shows now is taken as the canvas, so enter must run while the
			// game canvas is current.
			Canvas canvas = (Canvas) SaveStore.menu.midlet.display.getCurrent();
			client = new PenaltyClient(SaveStore.menu.midlet, canvas);
			try {
				flags = ImageLoader.loadReversedImage("/data/graphics/flags.png");
				genders = ImageLoader.loadImage("/data/graphics/icon_male_female.png");
				int w = genders.getWidth() / 2;
				// The gender picture is cut into two equal halves, gender 0 on the left, as
				// drawAccount indexes them.
				LabelRow.setIcons(flags, Image.createImage(genders, 0, 0, w, genders.getHeight(), Sprite.TRANS_NONE), Image.createImage(genders, w, 0, w, genders.getHeight(), Sprite.TRANS_NONE));
			} catch (IOException e) {
			}
		}
		LabelRow.setFont(SaveStore.font);
		SaveStore.ensureCompetitionStore();
		String[] stored = SaveStore.searchCompetitions("*");
		// Each competition has seven fields. Field 6 "1" marks the permanent one and field 2 is
		// its table. The last such entry wins; with none, tableName keeps its old value.
		for (int i = 0; stored != null && i < stored.length; i += 7) {
			if (stored[i + 6].equals("1")) {
				tableName = stored[i + 2];
			}
		}

		pages = new ScreenManager();
		LayoutContext main = page(LOGGED_OUT);
		MenuButton accountList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(60), 0, ImageLoader.scaleHeight(80), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
		// Children added later come first: login above register. Both are offered while logged out.
		accountList.add(new LocalizedLabel(SaveStore.texts, 26, SaveStore.graphics, new Item(A_REGISTER, 0)));
		accountList.add(new LocalizedLabel(SaveStore.texts, 25, SaveStore.graphics, new Item(A_LOGIN, 0)));
		main.add(accountList);
		pages.addScreen(main);

		LayoutContext menu = page(MENU);
		MenuButton menuList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(140), 0, ImageLoader.scaleHeight(52), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
		// Paired by index. Each add goes in front, so the page lists account first and logout
		// last.
		int[] ids = {29, 56, 52, 23, 22, 21, 13};
		int[] actions = {A_LOGOUT, A_FRIENDS, A_COMPETITIONS, A_MESSAGES, A_CHALLENGES, A_TABLE, A_ACCOUNT};
		for (int i = 0; i < ids.length; i++) {
			menuList.add(new LocalizedLabel(SaveStore.texts, ids[i], SaveStore.graphics, new Item(actions[i], 0)));
		}
		menu.add(menuList);
		pages.addScreen(menu);

		LayoutContext account = page(ACCOUNT);
		MenuButton refresh = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(20), 0, ImageLoader.scaleHeight(160), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
		refresh.add(new LocalizedLabel(SaveStore.texts, 57, SaveStore.graphics, new Item(A_ACCOUNT, 0)));
		account.add(refresh);
		pages.addScreen(account);

		LayoutContext table = page(TABLE);
		ScrollableList tableList = new ScrollableList(SaveStore.screenWidth - ImageLoader.scaleWidth(12), ImageLoader.scaleHeight(152), ImageLoader.scaleHeight(19), ImageLoader.scaleWidth(4), ImageLoader.scaleHeight(46), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
		// Eight fixed rows, hidden until the table's answer fills them.
		rows = new LabelRow[8];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new LabelRow("", SaveStore.graphics, new Item(A_ROW, i));
			rows[i].visible = false;
			tableList.add(rows[i]);
		}
		table.add(tableList);
		pages.addScreen(table);

		LayoutContext challenges = page(CHALLENGES);
		MenuButton challengeList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(90), 0, ImageLoader.scaleHeight(60), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
		challengeLabels = new LocalizedLabel[3];
		challengeLabels[2] = new LocalizedLabel("", SaveStore.graphics, new Item(A_WAITING, 0));
		challengeLabels[1] = new LocalizedLabel("", SaveStore.graphics, new Item(A_ANSWERS, 0));
		challengeLabels[0] = new LocalizedLabel("", SaveStore.graphics, new Item(A_INCOMING, 0));
		// Added from 2 down, so incoming comes first. New challenge, added last, goes above them
		// all.
		for (int i = 2; i >= 0; i--) {
			challengeList.add(challengeLabels[i]);
		}
		challengeList.add(new LocalizedLabel(SaveStore.texts, 83, SaveStore.graphics, new Item(A_NEW_CHALLENGE, 0)));
		challenges.add(challengeList);
		pages.addScreen(challenges);

		LayoutContext lists = page(LIST);
		list = new ScrollableList(SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(144), ImageLoader.scaleHeight(16), ImageLoader.scaleWidth(8), ImageLoader.scaleHeight(50), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
		lists.add(list);
		pages.addScreen(lists);

		// Index 1 marks write as the answer to the message read.
		messageBox = textPage(MESSAGE, 60, new Item(A_WRITE, 1), 58, new Item(A_DELETE, 0));
		competitionBox = textPage(COMPETITION, 80, new Item(A_JOIN, 0), 70, new Item(A_COMPETITION_TABLE, 0));

		LayoutContext player = page(PLAYER);
		MenuButton playerActions = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(80), 0, ImageLoader.scaleHeight(80), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
		// Shown as challenge, write, add, remove; available lets only one of add and remove be
		// chosen.
		playerActions.add(new LocalizedLabel(SaveStore.texts, 86, SaveStore.graphics, new Item(A_REMOVE, 0)));
		playerActions.add(new LocalizedLabel(SaveStore.texts, 85, SaveStore.graphics, new Item(A_ADD, 0)));
		playerActions.add(new LocalizedLabel(SaveStore.texts, 60, SaveStore.graphics, new Item(A_WRITE, 0)));
		playerActions.add(new LocalizedLabel(SaveStore.texts, 65, SaveStore.graphics, new Item(A_CHALLENGE, 0)));
		player.add(playerActions);
		pages.addScreen(player);

		pages.activateFirst();
		// Coming back while logged in skips the logged-out page.
		if (client.isLoggedIn()) {
			pages.switchTo(MENU);
		}
		lastTime = System.currentTimeMillis();
		// Key repeat guard: a key acts once timeLeft is below 0, then waits 150 ms.
		timeLeft = 150;

		// back from a match: send its result, or close the game it ended
		if (state == 32) {
			// Cleared first so the result is handled once.
			state = 0;
			if (SaveStore.gameMode == 2) {
				int goals = 0;
				// Goals are the sum of the flags: {1, 0, 1, 1, 0} gives 3.
				for (int i = 0; i < resultFlags.length; i++) {
					goals += resultFlags[i];
				}
				// Names the opponent before sending, with the profile requestOpponent fetched.
				client.setOpponent(opponentName, client.opponentGender, client.opponentTeam);
				client.sendChallenge(tableName, client.gender, client.team, opponentName, resultSamples.length, goals, resultSamples, resultBalls, resultFlags);
			} else if (SaveStore.gameMode == 4) {
				String id = client.challengeIds[client.challengeIndex];
				client.sendAnswer(id, resultSamples, resultBalls, resultFlags);
				// The answered challenge leaves the client's list by id.
				client.removeChallenge(id);
			} else if (SaveStore.gameMode == 3) {
				String id = client.answerIds[client.answerIndex];
				client.closeGame(id);
				client.removeAnswer(id);
				// The played answer's stored game is removed too, so it no longer counts as
				// waiting.
				SaveStore.removeGamesFor(id);
			}
			// Dropped so that a later visit does not send it again.
			resultSamples = null;
			showChallenges();
			pages.switchTo(CHALLENGES);
			// the counts again once the game is stored
			waiting = W_CHALLENGES;
		}
	}

	public final void leave() {
		pages = null;
	}

	public final void update(int keys) {
		long now = System.currentTimeMillis();
		// Counts down by real time, so the 150 ms guard does not depend on the frame rate.
		timeLeft -= now - lastTime;
		lastTime = now;
		client.tick();

		// A form waits for FIRE to be let go, so that the release reaches this canvas and not the form;
		// till then no key is taken, else the held FIRE chooses the page's first item again.
		if (formMode != 0 && form == null) {
			if ((keys & GameCanvas.FIRE_PRESSED) == 0) {
				form = new SettingsForm(SaveStore.menu.midlet, (Canvas) SaveStore.menu.midlet.display.getCurrent());
				form.showMode(formMode, SaveStore.texts.getString(formPrompt));
			}
			keys = 0;
		}
		// The form is closed: log in (mode 1) or create the account (mode 4) with what was typed,
		// challenge or befriend the player named (mode 5), send the message (mode 6).
		if (form != null && form.active == 0) {
			// Mode 5 serves both new challenge and add friend; formFriend tells them apart.
			if (formMode == 5) {
				if (form.enteredName != null && formFriend) {
					befriend(form.enteredName, true);
				} else if (form.enteredName != null) {
					// A typed name is challenged on the all-time table in mode 2.
					challenge(form.enteredName, 2, tableName);
				}
			} else if (formMode == 6) {
				if (form.messageText != null) {
					byte[] text;
					try {
						text = form.messageText.getBytes("UTF-8");
					} catch (IOException e) {
						// UnsupportedEncodingException is an IOException; the platform's default
						// encoding is the fallback.
						text = form.messageText.getBytes();
					}
					client.sendMessage(text, playerName, (byte) 0);
				}
			} else if (form.name != null) {
				if (formMode == 1) {
					client.login(form.name, form.password);
				} else {
					client.createAccount(form.name, form.password);
				}
			}
			// Reset whatever was sent, so the next openForm starts a new form.
			formMode = 0;
			form = null;
		}

		// Logged in, once the login's answers and events are handled: publish the profile when the
		// server has none, enter the all-time table, fetch the friends. Logged out: start over.
		boolean idle = !client.hasPending() && NeutronClient.pendingCommands.isEmpty();
		if (!loggedIn && client.isLoggedIn() && idle) {
			loggedIn = true;
			// Only a missing server profile is filled, from the saved gender and team with ratings
			// 0.
			if (client.noProfile) {
				// no ratings on the server: the saved ones beat them
				client.sendProfile(SaveStore.playerGender, SaveStore.playerTeam, 0, 0);
			}
			client.enterTable(tableName);
			client.requestFriends();
			pages.switchTo(MENU);
		} else if (loggedIn && !client.isLoggedIn()) {
			loggedIn = false;
			// The client is reset whether the server or logout ended the session.
			client.reset();
			pages.switchTo(LOGGED_OUT);
		}
		if (waiting != 0 && idle) {
			// Cleared before answered, which may start a match. If the screen changed, nothing
			// more runs this frame.
			int done = waiting;
			waiting = 0;
			answered(done);
			if (SaveStore.menu.screen != this) {
				return;
			}
		}
		// a message fetched while the messages are listed joins the list
		if (listsMessages && client.messageReceived && pages.currentPage == LIST) {
			client.messageReceived = false;
			showMessages();
			pages.switchTo(LIST);
		}

		// Each of the four keys needs timeLeft below 0 and resets it. So at most one acts per 150
		// ms, down first, then up, fire and soft key.
		if (timeLeft < 0 && (keys & GameCanvas.DOWN_PRESSED) != 0) {
			timeLeft = 150;
			pages.selectNext();
		}
		if (timeLeft < 0 && (keys & GameCanvas.UP_PRESSED) != 0) {
			timeLeft = 150;
			pages.selectPrevious();
		}
		if (timeLeft < 0 && (keys & GameCanvas.FIRE_PRESSED) != 0) {
			timeLeft = 150;
			pages.activateSelected();
		}
		// 0x4000 is the left soft key, slot 0, the back picture of every page.
		if (timeLeft < 0 && (keys & 0x4000) != 0) {
			timeLeft = 150;
			pages.pressSoftKey((short)0);
		}

		Graphics g = SaveStore.graphics;
		g.setColor(0x3c6986);
		g.fillRect(0, 0, SaveStore.screenWidth, SaveStore.screenHeight);
		int page = pages.currentPage;
		// The splash shows only for competitions other than the permanent table.
		if (page == COMPETITION && splash != null && !"1".equals(competition[6])) {
			g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0xffffff);
		g.drawString(SaveStore.texts.getString(1), SaveStore.screenWidth / 2, ImageLoader.scaleHeight(2), Graphics.TOP | Graphics.HCENTER);
		// Logged in: the name; otherwise "Not logged in". Below it "Connecting..." while answers are
		// due, else the last error and news of messages and challenges.
		String status = client.isLoggedIn() ? client.userName : SaveStore.texts.getString(39);
		g.drawString(status, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(16), Graphics.TOP | Graphics.HCENTER);
		if (client.hasPending()) {
			status = SaveStore.texts.getString(35);
		} else if (client.lastMessage != null) {
			status = client.lastMessage;
		} else if (client.isLoggedIn() && client.messageReceived) {
			status = SaveStore.texts.getString(82);
		} else if (client.isLoggedIn() && client.challengesReceived) {
			status = SaveStore.texts.getString(83);
		} else {
			status = null;
		}
		if (status != null) {
			g.setColor(0xffd400);
			// broken at spaces into lines that fit the screen
			for (int y = ImageLoader.scaleHeight(30); status.length() > 0; y += SaveStore.font.getHeight()) {
				int end = status.length();
				// Words are dropped from the end while the line is too wide, but never the first
				// word. A word wider than the screen is drawn whole, so each pass takes at least
				// one character.
				while (SaveStore.font.stringWidth(status.substring(0, end)) > SaveStore.screenWidth - 4 && status.lastIndexOf(' ', end - 1) > 0) {
					end = status.lastIndexOf(' ', end - 1);
				}
				g.drawString(status.substring(0, end), SaveStore.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				// trim drops the space the line broke at.
				status = status.substring(end).trim();
			}
		}
		if (page == ACCOUNT) {
			drawAccount(g);
		} else if (page == PLAYER) {
			g.setColor(0xffffff);
			g.drawString(playerName, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(56), Graphics.TOP | Graphics.HCENTER);
		}
		// Last, because the back key's context leaves this screen from inside it.
		pages.update();
	}

	/** The player's own profile as the server holds it: flag, gender, best ratings, score. */
	private void drawAccount(Graphics g) {
		int x = ImageLoader.scaleWidth(20);
		int y = ImageLoader.scaleHeight(56);
		int line = SaveStore.font.getHeight() + 2;
		g.setColor(0xffffff);
		if (flags != null) {
			// Sixteen flags side by side, indexed by team.
			int w = flags.getWidth() / 16;
			g.drawRegion(flags, client.team * w, 0, w, flags.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		}
		if (genders != null) {
			int w = genders.getWidth() / 2;
			g.drawRegion(genders, client.gender * w, 0, w, genders.getHeight(), Sprite.TRANS_NONE, x + 24, y, Graphics.TOP | Graphics.LEFT);
		}
		g.drawString(PlayerStats.countryCodes[client.team], x + 50, y, Graphics.TOP | Graphics.LEFT);
		// The rating lines start at least 22 pixels lower, even with a small font.
		y += Math.max(line, 22);
		// Ratings out of 80 are shown as percent: 60 shows as 75%.
		g.drawString(SaveStore.texts.getString(43) + " " + client.targetRating * 100 / 80 + "%", x, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(SaveStore.texts.getString(44) + " " + client.keeperRating * 100 / 80 + "%", x, y + line, Graphics.TOP | Graphics.LEFT);
		g.drawString(SaveStore.texts.getString(74) + ": " + client.score, x, y + 2 * line, Graphics.TOP | Graphics.LEFT);
	}

	/** A page with the back soft key; back leaves the online screen from pages 0 and 1. */
	private LayoutContext page(int index) {
		LayoutContext page = new LayoutContext();
		// The item carries the page index, so back knows which page it left.
		page.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 0, ImageLoader.scaleHeight(202), (short)0, new Item(A_BACK, index)));
		return page;
	}

	/**
	 * Adds a page with a text box and two actions below it, the second drawn above the first;
	 * returns the box. A menu does not pass drawing on, so it comes last, after the text box. The
	 * box's setText attaches what follows it, so it is only set while its page is not shown:
	 * entering the page attaches the menu again.
	 */
	private TextBox textPage(int index, int firstText, Item first, int secondText, Item second) {
		LayoutContext page = page(index);
		TextBox box = new TextBox(SaveStore.graphics, ImageLoader.scaleWidth(8), ImageLoader.scaleHeight(48), SaveStore.screenWidth - ImageLoader.scaleWidth(16), ImageLoader.scaleHeight(100));
		page.add(box);
		MenuButton actions = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(36), 0, ImageLoader.scaleHeight(160), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
		actions.add(new LocalizedLabel(SaveStore.texts, firstText, SaveStore.graphics, first));
		actions.add(new LocalizedLabel(SaveStore.texts, secondText, SaveStore.graphics, second));
		page.add(actions);
		pages.addScreen(page);
		return box;
	}

	private void openForm(int mode, int prompt) {
		formMode = mode;
		formPrompt = prompt;
	}

	/** Runs an item's action; called by the page once its fade-out has ended. */
	private void act(int action, int index) {
		// Any action clears the last error line.
		client.lastMessage = null;
		switch (action) {
		case A_BACK:
			if (index == LOGGED_OUT || index == MENU) {
				SaveStore.menu.setScreen(SaveStore.screens[1]);
				return;
			}
			// Indexed by page. Table and list go back where they were opened from, message and
			// competition to the list, and player to where it was opened. Pages 0 and 1 are
			// handled above.
			int[] back = {0, 0, MENU, tableBack, MENU, listBack, LIST, LIST, playerBack};
			pages.setPending(back[index]);
			return;
		case A_LOGIN:
			openForm(1, 30);
			break;
		case A_REGISTER:
			openForm(4, 32);
			break;
		case A_LOGOUT:
			client.logout();
			pages.setPending(LOGGED_OUT);
			return;
		case A_ACCOUNT:
			client.enterTable(tableName);
			client.requestProfile();
			pages.setPending(ACCOUNT);
			return;
		case A_TABLE:
			showTable(tableName, MENU);
			break;
		case A_ROW:
		case A_FRIEND_ROW:
			// A table row is named by its label, a friend row by its index in friends.
			playerName = action == A_ROW ? rows[index].valueText : client.friends[index];
			playerBack = action == A_ROW ? TABLE : LIST;
			pages.setPending(PLAYER);
			return;
		case A_CHALLENGES:
			// any answer brings the challenges and answers that came in since
			client.enterTable(tableName);
			waiting = W_CHALLENGES;
			break;
		case A_NEW_CHALLENGE:
			formFriend = false;
			openForm(5, 66);
			break;
		case A_CHALLENGE:
			challenge(playerName, 2, tableName);
			break;
		case A_INCOMING:
			list.clear();
			// Filled from the end because add puts each in front, so the list keeps the client's
			// order.
			for (int i = client.challengeIds.length - 1; i >= 0; i--) {
				list.add(new TextLabel(client.challengerNames[i], client.challengeIds[i], 0, SaveStore.graphics, new Item(A_PLAY_INCOMING, i)));
			}
			client.challengesReceived = false;
			showList(CHALLENGES, false);
			return;
		case A_ANSWERS:
			list.clear();
			for (int i = client.answerIds.length - 1; i >= 0; i--) {
				String[] game = SaveStore.findGame(client.answerIds[i], new String[7]);
				// an answer is played against the stored game it answers
				if (game[0] != null) {
					// The item index i still points into answerIds.
					list.add(new LabelItem(game, String.valueOf(client.answerGoals(i)), i, SaveStore.graphics, new Item(A_PLAY_ANSWER, i)));
				}
			}
			client.answersReceived = false;
			showList(CHALLENGES, false);
			return;
		case A_WAITING:
			list.clear();
			// waitingCount comes from the last showChallenges.
			String[] names = SaveStore.findWaitingOpponents(answerIds(), client.userName, tableName, new String[waitingCount]);
			for (int i = waitingCount - 1; names != null && i >= 0; i--) {
				list.add(new LabelItem(names[i], i, SaveStore.graphics, new Item(A_NONE, i)));
			}
			showList(CHALLENGES, false);
			return;
		case A_PLAY_INCOMING:
			client.challengeIndex = index;
			// An incoming challenge is played on the table it was sent for, in mode 4.
			challenge(client.challengerNames[index], 4, client.challengeTables[index]);
			break;
		case A_PLAY_ANSWER:
			client.answerIndex = index;
			play(3);
			return;
		case A_MESSAGES:
			// any answer brings the messages that came in since; the client fetches each
			client.enterTable(tableName);
			waiting = W_MESSAGES;
			break;
		case A_READ:
			message = (ActionItem) list.getItemAt(index);
			// Flags 0 in the store and isRead on the item mark the message read in both places.
			SaveStore.updateMessageFlags(message.messageId, 0);
			message.isRead = true;
			messageBox.setText(SaveStore.texts.getString(90) + ": " + message.sender + "\n" + message.text);
			pages.setPending(MESSAGE);
			return;
		case A_DELETE:
			SaveStore.removeMessage(message.messageId);
			showMessages();
			pages.setPending(LIST);
			return;
		case A_WRITE:
			// index 1: the answer to the message read, else to the player of page 8
			if (index == 1) {
				playerName = message.sender;
			}
			openForm(6, 87);
			break;
		case A_COMPETITIONS:
			list.clear();
			SaveStore.ensureCompetitionStore();
			competitions = SaveStore.searchCompetitions(client.localCountry);
			// Steps by 7 through the groups. i is the group's start, which A_COMPETITION copies
			// from.
			for (int i = competitions.length - 7; i >= 0; i -= 7) {
				list.add(new OptionItem(competitions[i], competitions[i + 1], competitions[i + 2], true, competitions[i + 6].equals("1"), SaveStore.graphics, new Item(A_COMPETITION, i)));
			}
			client.competitionReceived = false;
			showList(MENU, false);
			return;
		case A_COMPETITION:
			competition = new String[7];
			System.arraycopy(competitions, index, competition, 0, 7);
			StringBuffer text = new StringBuffer(competition[0]).append("\n").append(competition[1]);
			// An end of "0" means no dates; fields 4 and 5 are times in ms.
			if (!competition[5].equals("0")) {
				text.append("\n").append(date(Long.parseLong(competition[4]))).append(" - ").append(date(Long.parseLong(competition[5])));
			}
			competitionBox.setText(text.toString());
			byte[] picture = SaveStore.loadSplash();
			// No splash when the store has none or it is empty.
			splash = picture == null || picture.length == 0 ? null : Image.createImage(picture, 0, picture.length);
			pages.setPending(COMPETITION);
			return;
		case A_COMPETITION_TABLE:
			showTable(competition[2], COMPETITION);
			break;
		case A_JOIN:
			client.joinCompetition(client.userName, competition[2]);
			waiting = W_JOIN;
			break;
		case A_FRIENDS:
			client.requestFriends();
			waiting = W_FRIENDS;
			break;
		case A_ADD_FRIEND:
			formFriend = true;
			openForm(5, 85);
			break;
		case A_ADD:
		case A_REMOVE:
			befriend(playerName, action == A_ADD);
			break;
		}
		// stay on the page until the form is closed or the answer is in
		pages.setPending(pages.currentPage);
	}

	/** Whether an item can be chosen now. */
	private boolean available(int action) {
		switch (action) {
		case A_NONE:
			return false;
		case A_LOGIN:
		case A_REGISTER:
			return !client.isLoggedIn();
		case A_INCOMING:
			return client.challengeIds != null && client.challengeIds.length > 0;
		case A_ANSWERS:
			return client.answerIds != null && client.answerIds.length > 0;
		case A_WAITING:
			return waitingCount > 0;
		case A_JOIN:
			// competition is set before page 7 can show this item.
			return !"1".equals(competition[6]);
		case A_ADD:
			return !isFriend(playerName);
		case A_REMOVE:
			return isFriend(playerName);
		default:
			return true;
		}
	}

	/** What the screen waited for has been answered. */
	private void answered(int what) {
		switch (what) {
		case W_PROFILE:
			// an unknown player has no row: the answer was not 0 and left fetchingOpponent set
			if (client.fetchingOpponent) {
				client.fetchingOpponent = false;
				client.lastMessage = SaveStore.texts.getString(36);
			} else {
				play(matchMode);
			}
			break;
		case W_CHALLENGES:
			showChallenges();
			pages.switchTo(CHALLENGES);
			break;
		case W_MESSAGES:
			showMessages();
			pages.switchTo(LIST);
			break;
		case W_FRIEND:
			// The local list changes only when the server flagged the friendship as changed.
			if ((client.stateFlags & PenaltyClient.friendChangedFlag) != 0) {
				if (addingFriend) {
					client.addFriend(playerName);
				} else {
					client.removeFriend(playerName);
				}
			}
			showFriends();
			pages.switchTo(LIST);
			break;
		case W_FRIENDS:
			showFriends();
			pages.switchTo(LIST);
			break;
		case W_JOIN:
			if (client.joinedCompetition) {
				showTable(competition[2], COMPETITION);
			}
			break;
		}
	}

	/** Fetches the opponent's profile from the table, then plays mode 2 or 4 against it. */
	private void challenge(String name, int mode, String table) {
		// Kept for sending and for side 1 of createResultData.
		opponentName = name;
		matchMode = mode;
		client.enterTable(table);
		client.requestOpponent(name);
		waiting = W_PROFILE;
	}

	private void befriend(String name, boolean add) {
		playerName = name;
		addingFriend = add;
		client.changeFriend(name, add);
		waiting = W_FRIEND;
	}

	private void play(int mode) {
		SaveStore.gameMode = mode;
		((PenaltyScreen)SaveStore.screens[0]).fromOnline = true;
		SaveStore.menu.setScreen(SaveStore.screens[0]);
	}

	private void showTable(String table, int back) {
		tableBack = back;
		// handleResult fills the rows and shows page 3
		client.showTable(table, rows, pages);
	}

	private void showList(int back, boolean messages) {
		listBack = back;
		listsMessages = messages;
		pages.setPending(LIST);
	}

	/** Counts for the challenges page: incoming, answers, and the stored games not answered yet. */
	private void showChallenges() {
		int incoming = client.challengeIds == null ? 0 : client.challengeIds.length;
		int answers = client.answerIds == null ? 0 : client.answerIds.length;
		// Stored games less those answered: 5 stored and 2 answered gives 3 waiting.
		waitingCount = SaveStore.countGamesBetween(client.userName, tableName) - SaveStore.countAnsweredGames(answerIds(), client.userName, tableName);
		challengeLabels[0].text = SaveStore.texts.getString(67) + " (" + incoming + ")";
		challengeLabels[1].text = SaveStore.texts.getString(91) + " (" + answers + ")";
		challengeLabels[2].text = SaveStore.texts.getString(84) + " (" + waitingCount + ")";
	}

	private String[] answerIds() {
		return client.answerIds == null ? new String[0] : client.answerIds;
	}

	/** The stored messages, unread ones marked by ActionItem, each opening page 6. */
	private void showMessages() {
		SaveStore.loadMessages(list);
		int i = 0;
		// Each message's index is its position, which A_READ finds again with getItemAt, so the
		// list must not change in between.
		for (ListItem2 item = list.firstChild; item != null; item = item.next) {
			((ActionItem) item).context = new Item(A_READ, i++);
		}
		if (i == 0) {
			// With no messages, a placeholder that cannot be chosen.
			list.add(new TextLabel(SaveStore.texts.getString(81), null, 0, SaveStore.graphics, new Item(A_NONE, 0)));
		}
		client.messageReceived = false;
		listBack = MENU;
		listsMessages = true;
	}

	/** Add friend, then the friends from the client's list, each opening page 8. */
	private void showFriends() {
		list.clear();
		for (int i = client.friends == null ? -1 : client.friends.length - 1; i >= 0; i--) {
			list.add(new TextLabel(client.friends[i], client.friends[i], 0, SaveStore.graphics, new Item(A_FRIEND_ROW, i)));
		}
		// Added last, so Add friend comes first.
		list.add(new TextLabel(SaveStore.texts.getString(85), null, 0, SaveStore.graphics, new Item(A_ADD_FRIEND, 0)));
		listBack = MENU;
		listsMessages = false;
	}

	private boolean isFriend(String name) {
		for (int i = 0; client.friends != null && i < client.friends.length; i++) {
			// Names compare without regard to case.
			if (client.friends[i].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static String date(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(millis));
		// MONTH counts from 0, hence +1; the form is day.month.year.
		return calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR);
	}

	/**
	 * Side 0 is this player, side 1 the opponent of the current challenge.
	 */
	public final PlayerStats createResultData(int side) {
		String name;
		int gender;
		int team;
		if (side == 0) {
			name = client.userName;
			gender = client.gender;
			team = client.team;
		} else if (SaveStore.gameMode == 3) {
			String[] game = currentGame();
			name = game[0];
			gender = Integer.parseInt(game[1]);
			team = Integer.parseInt(game[2]);
		} else {
			name = opponentName;
			gender = client.opponentGender;
			team = client.opponentTeam;
		}
		// Ratings come from the team tables, not from the player.
		return new PlayerStats(name, team, gender, PlayerStats.attackRatings[team], PlayerStats.defenseRatings[team]);
	}

	/**
	 * Goals this player scored when sending the challenge now being answered (mode 3).
	 */
	public final byte getScoredCount() {
		// Field 3 of the stored game holds the goals.
		return Byte.parseByte(currentGame()[3]);
	}

	/**
	 * The stored game of the current answer (SaveStore.findGame): the setOpponent name and bytes
	 * (opponent, gender, team), goals, own gender, own team, map name.
	 */
	private String[] currentGame() {
		// answerIndex must already be set, as A_PLAY_ANSWER does.
		return SaveStore.findGame(client.answerIds[client.answerIndex], new String[7]);
	}

	public final void storeResult(Marker[] samples, byte[] balls, byte[] flags) {
		resultSamples = samples;
		resultBalls = balls;
		resultFlags = flags;
	}

	/** The context of one item of the online pages: what it does and when it can be chosen. */
	private final class Item implements GameContext {
		private final int action;
		private final int index;

		Item(int action, int index) {
			this.action = action;
			this.index = index;
		}

		public final void step() {
			act(action, index);
		}

		/**
		 * Whether the item can be chosen now.
		 */
		public final boolean isFinished() {
			return available(action);
		}
	}
}
