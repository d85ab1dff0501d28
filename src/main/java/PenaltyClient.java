import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class PenaltyClient {

	private byte ticksPerCheck = 20;
	private byte ticksUntilCheck = ticksPerCheck;

	public static long loggedInFlag = 0x01;
	public static long loggingInFlag =  0x10;
	public static long loginFailedFlag =  0x100;
	public static long connectionLostFlag =  0x200;
	public static long friendFailedFlag = 0x800;
	public static long friendChangedFlag = 0x1000;

	public long stateFlags = 0;
	public String lastMessage;
	public int pendingCount = 0;

	public String[] tableFields = null;

	public String userName;


	public GameClient transport = null;
	public MIDlet midlet;
	public String challengeTable;

	public LabelRow[] tableRows;
	public ScreenManager pages;

	private boolean awaitingFirstPage;
	public int ownRow = -1;

	public boolean challengesReceived;
	public boolean answersReceived;

	public String competitionTable;
	public String competitionRegion;

	public String[] challengeIds;
	public String[] challengerNames;
	public byte[] challengeRecords;
	public String[] challengeTables;
	public String[] answerIds;
	public byte[] answerRecords;

	public String competitionTitle;
	public String competitionText;
	public long competitionStart, competitionEnd;
	public byte[] competitionSplash;
	public boolean competitionReceived;

	public byte[] messageId;
	public byte messageKind;
	public String messageRegion, messageSender, messageText;
	public boolean messageReceived;

	public int friendCount;
	public String[] friends;

	public byte gender = 0;
	public byte team = 0;
	public byte targetRating = 0;
	public byte keeperRating = 0;
	public int score = 0;

	public byte opponentGender = 0;
	public byte opponentTeam = 0;
	public byte opponentTargetRating = 0;
	public byte opponentKeeperRating = 0;
	public int opponentScore = 0;

	public int challengeIndex = 100000;
	public int answerIndex = 100000;

	public String challengedName;
	public byte challengedGender;
	public byte challengedTeam;

	public PenaltyClient(MIDlet midlet, Canvas canvas) {
		this.midlet = midlet;
		pendingCount = 0;
		tableRows = null;
		pages = null;
		stateFlags = 0;
		challengeTable = null;

		// Both values are 600000 ms, i.e. ten minutes.
		NeutronClient.pollFreq = 600000;
		NeutronClient.timeoutMillis = 600000;

		byte[] appIdBytes = {0x00, 0x00, 0x00, 0x0A};
		transport = new GameClient(midlet, "cns://penalty-None--", appIdBytes, "Penalty", "Tor", this);
		awaitingFirstPage = false;
		answersReceived = false;
		challengesReceived = false;
		competitionReceived = false;
		messageReceived = false;

		// Must run after transport is created, since it writes into transport.
		configureUrl();
	}

	public final void reset() {
		deferredEvents = new Vector();
		deferredCodes = new Vector();
		challengesReceived = false;
		answersReceived = false;
		competitionReceived = false;
		messageReceived = false;
		// Keeps only loggedInFlag, dropping pending, cancel, lost, defer and close. The deferred
		// event queues are emptied too.
		if((stateFlags & loggedInFlag) > 0){
			stateFlags = loggedInFlag;
		}
		else{
			stateFlags = 0L;
		}
	}

	private void configureUrl() {
		if (transport != null) {
			transport.secondaryUrl = "http://penalty.exit-games.com/1_0/default.ashx";
			if (midlet.getAppProperty("Server-URL") != null) {
				transport.secondaryUrl = midlet.getAppProperty("Server-URL");
			}
		}
	}

	public final void tick()
	{
		// Counts ticksUntilCheck down to 0 and then resets, so checkTimeout runs once every 21 ticks.
		if(ticksUntilCheck < 1)
		{
			ticksUntilCheck = ticksPerCheck;
			NeutronClient.checkTimeout();
		}
		else { ticksUntilCheck--; }
	}

	public final boolean hasPending() { if(pendingCount > 0) { return true; } else { return false; } }

	public final void login(String username, String password)
	{
		// While active, only another name logs in again.
		if (transport != null && !isLoggingIn() && (!isLoggedIn() || !username.equals(userName)))
		{
			userName = username;

			// A language outside 0..5 sends nothing, yet the pending flag and count are still
			// raised.
			switch(SaveStore.language) {
			case 0: transport.authenticate(username, password, "ru-ip"); break;
			case 1: transport.authenticate(username, password, "en-ip"); break;
			case 2:
				transport.authenticate(username, password, "fr-ip"); break;
			case 3:
				transport.authenticate(username, password, "it-ip"); break;
			case 4:
				transport.authenticate(username, password, "es-ip"); break;
			case 5:
				transport.authenticate(username, password, "de-ip"); break;
			}

			stateFlags |= loggingInFlag;
			pendingCount++;
		}
	}

	public final void onLoginAnswer(int code)
	{
		if ((stateFlags & loggingInFlag) > 0)
		{
			switch (code)
			{
			case 0:
				stateFlags |= loggedInFlag;
				// Flags are cleared by subtraction, which is only correct when the bit is set. The
				// outer check guarantees loggingInFlag here, and the other cases test the bit first.
				stateFlags -= loggingInFlag;
				if ((stateFlags & loginFailedFlag) > 0)
				{
					stateFlags -= loginFailedFlag;
				}
				// This increment cancels the shared decrement below, so the login request's slot
				// stays counted until a later callback lowers it.
				pendingCount++;
				break;
			case 101:
				stateFlags |= loginFailedFlag;
				if ((stateFlags & loggingInFlag) > 0)
				{
					stateFlags -= loggingInFlag;
				}
				lastMessage = SaveStore.texts.getString(33);
				break;
			case 102:
				stateFlags |= loginFailedFlag;
				if ((stateFlags & loggingInFlag) > 0)
				{
					stateFlags -= loggingInFlag;
				}
				lastMessage = SaveStore.texts.getString(34);
				break;
			case 103:
				stateFlags |= loginFailedFlag;
				stateFlags -= loggingInFlag;
				if ((stateFlags & loggingInFlag) > 0)
				{
					stateFlags -= loggingInFlag;
				}
				lastMessage = SaveStore.texts.getString(38);
				break;
			case 117:
				stateFlags |= loginFailedFlag;
				if ((stateFlags & loggingInFlag) != 0)
				{
					stateFlags -= loggingInFlag;
				}
				lastMessage = SaveStore.texts.getString(36);
				break;
			case 119:
				stateFlags |= loginFailedFlag;
				if ((stateFlags & loggingInFlag) != 0)
				{
					stateFlags -= loggingInFlag;
				}
				lastMessage = SaveStore.texts.getString(33);
				break;
			case 120:
				stateFlags |= loginFailedFlag;
				if ((stateFlags & loggingInFlag) > 0)
				{
					stateFlags -= loggingInFlag;
				}
				lastMessage = SaveStore.texts.getString(37);
				break;
			// pendingCount is already 0, so the decrement below does nothing.
			case 202:
				stateFlags |= connectionLostFlag;
				pendingCount = 0;
				break;
			default:
				break;
			}
			if (pendingCount > 0)
			{
				pendingCount--;
			}
		}
		else
		{
			// A code that arrives while nothing is pending clears the count; code 0 then answers
			// with a heartbeat.
			pendingCount = 0;
			if (code == 0)
			{
				transport.logout();
			}
		}
	}

	public final void createAccount(String username, String password)
	{
		if (transport != null)
		{
			userName = username;

			switch(SaveStore.language) {
			case 0: transport.createAccount(username, password, "ru-ip"); break;
			case 1: transport.createAccount(username, password, "en-ip"); break;
			case 2:
				transport.createAccount(username, password, "fr-ip"); break;
			case 3:
				transport.createAccount(username, password, "it-ip"); break;
			case 4:
				transport.createAccount(username, password, "es-ip"); break;
			case 5:
				transport.createAccount(username, password, "de-ip"); break;
			}

			stateFlags |= loggingInFlag;
			if ((stateFlags & loginFailedFlag) != 0)
			{
				stateFlags -= loginFailedFlag;
			}
			pendingCount++;
		}
	}

	public final void logout()
	{
		if (isLoggedIn() && transport != null)
		{
			// Active is only cleared here when it is set, so the subtraction cannot borrow into
			// other bits.
			stateFlags -= loggedInFlag;
			transport.logout();
			pendingCount++;
		}
		else if ((stateFlags & loggingInFlag) > 0)
		{
			stateFlags -= loggingInFlag;
		}

		tableFields = null;
	}

	public final void sendProfile(int gender, int team, int targetRating, int keeperRating)
	{
		// Sends only when the saved values exceed the passed target/keeper or the gender/team differs
		// from the last one sent. The sent event carries the SaveStore values, not the
		// target/keeper arguments.
		if (isLoggedIn() && (SaveStore.bestTargetRating > targetRating || SaveStore.bestKeeperRating > keeperRating
				|| this.gender != gender || this.team != team))
		{
			// Prepare and send our new profile
			String[] profile = {String.valueOf(gender),
					String.valueOf(team),
					String.valueOf(SaveStore.bestTargetRating),
					String.valueOf(SaveStore.bestKeeperRating)};

			// Update the newest profile fields
			this.gender = (byte)gender;
			this.team = (byte)team;
			this.targetRating = (byte)SaveStore.bestTargetRating;
			this.keeperRating = (byte)SaveStore.bestKeeperRating;
			// Values are narrowed to byte, so anything outside -128..127 wraps.
			this.score = 0;

			transport.sendProfile(profile);
		}
	}

	public final void requestFriends()
	{
		// fetch the friends list
		if (isLoggedIn())
		{
			transport.requestFriends();
			pendingCount++;
		}
	}

	/**
	 * Packs five markers and two five-byte blocks into one 25-byte record: bytes 0-4 angle, 5-9
	 * pitch, 10-14 power, 15-19 dives, 20-24 goals. readSamples, readDives and readGoals read
	 * this same layout.
	 */
	public final void sendAnswer(String gameId, Marker [] samples, byte[] balls, byte[] flags)
	{
		Hashtable params;
		params = new Hashtable();
		params.put(new Byte((byte)0x65), new String(gameId));
		byte[] record = new byte[25];

		for(int i = 0; i < 5; i++) {
			// An angle above 90 is stored as angle - 360, so 270 becomes -90, and readSamples adds
			// 360 back to any negative byte. Only 0..90 and 232..359 fit a signed byte and come
			// back unchanged.
			if(samples[i].angle > 90) {
				record[i] = (byte)(samples[i].angle - 360);
			}
			else {
				record[i] = (byte)(samples[i].angle);
			}
			record[5 + i] = samples[i].pitch;
			record[10 + i] = samples[i].power;
		}

		// balls starts at byte 15 and flags at byte 20, so each should hold at most 5 bytes. A
		// longer balls is overwritten by flags, and any flags longer than 5 throws.
		System.arraycopy(balls, 0, record, 15, balls.length);
		System.arraycopy(flags, 0, record, 20, flags.length);

		params.put(new Byte((byte)0x69), record);
		transport.sendCustom((byte)0x67, params);
		pendingCount++;
	}

	private void requestMessage(byte[] id, byte kind) {
		if (isLoggedIn())
		{
			Hashtable params;
			params = new Hashtable();
			params.put(new Byte((byte)0x80), id);
			params.put(new Byte((byte)0x87), new Byte(kind));
			transport.sendCustom((byte)0x6c, params);
		}
	}

	public final void sendMessage(byte[] text, String recipient, byte kind) {

		if (isLoggedIn())
		{
			Hashtable params;
			params = new Hashtable();
			params.put(new Byte((byte)0x80), text);
			params.put(new Byte((byte)0x83), recipient);
			params.put(new Byte((byte)0x87), new Byte(kind));
			transport.sendCustom((byte)0x69, params);
		}
	}

	private void requestCompetition(String table, int height, int width)
	{
		if (isLoggedIn())
		{
			Hashtable params;
			params = new Hashtable();
			params.put(new Byte((byte)0x76), new String(table));
			params.put(new Byte((byte)0x88), new Integer(height));
			params.put(new Byte((byte)0x89), new Integer(width));
			transport.sendCustom((byte)0x6A, params);
			pendingCount++;
		}
	}

	private void requestLists()
	{
		if (isLoggedIn())
		{
			transport.sendCustom((byte)0x68, null);
			pendingCount++;
		}
	}

	public final void closeGame(String gameId)
	{
		if (!isLoggedIn())
		{
			return;
		}
		Hashtable params;
		params = new Hashtable();
		params.put(new Byte((byte)0x65), new String(gameId));
		transport.sendCustom((byte)0x6b, params);
		pendingCount++;
	}

	public final void joinCompetition(String user, String table)
	{
		// Cleared even when not active, so joinedCompetition stays false until onMessage operation 101
		// reports code 0.
		joinedCompetition = false;
		if (!isLoggedIn())
		{
			return;
		}
		Hashtable params;
		params = new Hashtable();
		params.put(new Byte((byte)0x6f), new String(user));
		params.put(new Byte((byte)0x76), new String(table));
		transport.sendCustom((byte)0x65, params);
		pendingCount++;
	}

	public final void requestOpponent(String opponent)
	{
		if (isLoggedIn())
		{
			transport.requestPageAround(opponent, 0, 1, "{a0}$${a1}$${a2}$${a3}$${s}", "o", 0);
			fetchingOpponent = true;
			pendingCount++;
		}
	}

	public final void requestProfile()
	{
		if (isLoggedIn())
		{
			transport.requestPageAround(userName, 0, 1, "{a0}$${a1}$${a2}$${a3}$${s}", "o", 0);
			fetchingProfile = true;
			pendingCount++;
		}
	}

	public final void enterTable(String table)
	{
		if (isLoggedIn())
		{
			transport.tableName = table;
			transport.enterTable(0L, (byte)0, new String[0], "");
			pendingCount++;
		}
	}

	public final void changeFriend(String name, boolean add)
	{
		// Clears the previous change's outcome so onFriendChanged sets exactly one of
		// friendFailedFlag or friendChangedFlag for this change.
		if ((stateFlags & friendFailedFlag) > 0)
		{
			stateFlags -= friendFailedFlag;
		}
		if ((stateFlags & friendChangedFlag) > 0)
		{
			stateFlags -= friendChangedFlag;
		}

		if (add)
		{
			transport.changeFriend(name, NeutronClient.CODE_1_ALT);
		}
		else
		{
			transport.changeFriend(name, NeutronClient.CODE_0_ALT);
		}
		pendingCount++;
	}

	public final boolean showTable(String table, LabelRow[] rows, ScreenManager pages)
	{
		this.pages = pages;
		this.tableRows = rows;
		ownRow = -1;
		if (transport != null && isLoggedIn())
		{
			// Rows stay hidden until handleResult fills them.
			if (tableRows != null)  // hide entries until the response comes back
			{
				for (int i = 0; i < tableRows.length; i++)
				{
					tableRows[i].visible = false;
				}
			}
			tableFields = null;
			transport.tableName = table;
			// rows must be non-empty whenever the client is active.
			rows[rows.length - 1].selectable = true;
			transport.requestPageAround(userName, -6, 7, "{i}$${p}$${u}$${s}$${a0}$${a1}$${a2}$${a3}", "o", 0);
			awaitingFirstPage = true;

			pendingCount++;
			return true;
		}
		return false;
	}

	public final void checkTable(String table)
	{
		if (isLoggedIn())
		{
			transport.tableName = table;
			transport.requestPageAround(userName, 0, 1, "{i}", "o", 0);
			// Flag for the result handler:
			inTable = true;
			checkingTable = true;
			pendingCount++;
		}
	}

	public final void handleResult(int code, String[] fields)
	{
		// Reply routing follows the flag last set by checkTable, requestProfile or requestOpponent, in
		// that priority. Only one of these requests should be outstanding at a time.
		if (checkingTable)
		{
			checkingTable = false;
			if (code != 0)
			{
				// inTable stays true only when the reply code is 0.
				inTable = false;
			}
			if (pendingCount > 0)
			{
				pendingCount--;
			}
		} else if (fetchingProfile) {
			switch (code)
			{
			case 0:
				fetchingProfile = false;

				if (fields.length > 0)
				{
					try
					{
						this.gender = Byte.parseByte(fields[0]);
						this.team = Byte.parseByte(fields[1]);
						this.targetRating = Byte.parseByte(fields[2]);
						this.keeperRating = Byte.parseByte(fields[3]);
						this.score = Integer.parseInt(fields[4]);

						// publishes the saved best ratings when they beat the server's
						sendProfile(this.gender, this.team, this.targetRating, this.keeperRating);
					}
					catch (Exception ex)
					{
						// set some defaults
						this.gender = 0;
						this.team = 0;
						this.targetRating = 0;
						this.keeperRating = 0;
						this.score = 0;

						sendProfile(this.gender, this.team, SaveStore.bestTargetRating, SaveStore.bestKeeperRating);
					}
				}
				break;
			default:
				break;
			}

			if (pendingCount > 0)
			{
				pendingCount--;
			}
		} else if (fetchingOpponent) {
			switch (code)
			{
			case 0:
				fetchingOpponent = false;


				if (fields.length > 0) {
					try
					{
						this.opponentGender = Byte.parseByte(fields[0]);
						this.opponentTeam = Byte.parseByte(fields[1]);
						this.opponentTargetRating = Byte.parseByte(fields[2]);
						this.opponentKeeperRating = Byte.parseByte(fields[3]);
						this.opponentScore = Integer.parseInt(fields[4]);
					}
					catch (Exception ex)
					{
						// set some defaults
						this.opponentGender = 0;
						this.opponentTeam = 0;
						this.opponentTargetRating = 0;
						this.opponentKeeperRating = 0;
						this.opponentScore = 0;
					}
				}
				break;
			default:
				break;
			}

			if (pendingCount > 0)
			{
				pendingCount--;
			}
		} else {

			switch (code)
			{
			case 0:
				tableFields = fields;

				if (tableFields != null && this.tableRows != null)
				{
					int len = tableFields.length;
					int i = 0;

					// Only the first reply after start does this. An empty list, or a first record
					// whose second field is not 1, triggers another sendCreate and holds
					// one more pending slot.
					if (awaitingFirstPage)
					{
						this.tableRows[this.tableRows.length - 1].selectable = false;
						this.tableRows[this.tableRows.length - 1].visible = true;
						if (tableFields.length == 0)
						{
							transport.requestTopPage(1, 1, "{i}$${p}$${u}$${s}$${a0}$${a1}$${a2}$${a3}", "o", 0);

							pendingCount++;
						}
						else if (tableFields.length >= 8)
						{
							if (Integer.parseInt(tableFields[1]) != 1)
							{
								this.tableRows[this.tableRows.length - 1].selectable = false;
								this.tableRows[this.tableRows.length - 1].visible = true;

								transport.requestTopPage(1, 1, "{i}$${p}$${u}$${s}$${a0}$${a1}$${a2}$${a3}", "o", 0);

								pendingCount++;
							}
						}
					}

					awaitingFirstPage = false;
					i = 0;

					// each entry spans 8 fields; the list is shown in reverse order
					while (i < len)
					{
						// Each record spans 8 fields: i+1 and i are the label, i+2 the user
						// compared case-insensitively with userName, i+3 score, and
						// i+4..i+7 row, col, targetRating and keeperRating. len must be a multiple of 8, and
						// fields must have at least len/8 rows.
						if (tableFields[i + 2].toLowerCase().compareTo(userName.toLowerCase()) == 0)
						{
							// Records fill the rows from the bottom up. With 16 fields, record 0
							// goes to row length-1 and record 1 to row length-2.
							ownRow = this.tableRows.length - 1 - (i / 8);
							try
							{
								this.gender = Byte.parseByte(tableFields[i + 4]);
								this.team = Byte.parseByte(tableFields[i + 5]);
								this.targetRating = Byte.parseByte(tableFields[i + 6]);
								this.keeperRating = Byte.parseByte(tableFields[i + 7]);
								this.score = Integer.parseInt(tableFields[i + 3]);
							}
							catch (Exception ex)
							{
								// set some defaults
								this.gender = 0;
								this.team = 0;
								this.targetRating = 0;
								this.keeperRating = 0;
								this.score = 0;
							}
						}

						// ownRow is only reset by showTable, so once the user's own record is
						// found, it and every later row become non-selectable.
						if (ownRow > -1)
						{
							this.tableRows[this.tableRows.length - 1 - (i / 8)].selectable = false;
						}
						else
						{
							this.tableRows[this.tableRows.length - 1 - (i / 8)].selectable = true;
						}
						this.tableRows[this.tableRows.length - 1 - (i / 8)].visible = true;
						this.tableRows[this.tableRows.length - 1 - (i / 8)].setLabel(tableFields[i + 1], tableFields[i]);
						this.tableRows[this.tableRows.length - 1 - (i / 8)].setValues(tableFields[i + 2], tableFields[i + 3],
								tableFields[i + 4], tableFields[i + 5],
								tableFields[i + 6], tableFields[i + 7]);
						i += 8;
					}
				}
				break;
			case 114:
				transport.requestTopPage(-1, 7, "{i}$${p}$${u}$${s}$${a0}$${a1}$${a2}$${a3}", "o", 0);

				pendingCount++;
				break;
			default:
				break;
			}
			pages.switchTo(3);

			if (pendingCount > 0)
			{
				pendingCount--;
			}
		}
	}

	public final void setOpponent(String name, byte gender, byte team)
	{
		challengedName = name;
		challengedGender = gender;
		challengedTeam = team;
	}

	public final void sendChallenge(String table, int gender, int team,
			String opponent, 	int shots, int goals, Marker [] samples,
			byte[] balls, byte[] flags) {

		if (isLoggedIn())
		{
			Hashtable params;
			params = new Hashtable();
			params.put(new Byte((byte)0x76), table);
			this.challengeTable = table;
			params.put(new Byte((byte)0x77), new String("GameMapper"));
			params.put(new Byte((byte)0x7a), new Integer(gender));
			params.put(new Byte((byte)0x7b), new Integer(team));
			params.put(new Byte((byte)0x6f), new String(opponent));
			params.put(new Byte((byte)0x66), new String("" + shots));
			params.put(new Byte((byte)0x67), new String("" + goals));
			byte[] record = new byte[25];

			for(int i = 0; i < 5; i++) {
				if(samples[i].angle > 90) {
					record[i] = (byte)(samples[i].angle - 360);
				}
				else {
					record[i] = (byte)(samples[i].angle);
				}
				record[5 + i] = samples[i].pitch;
				record[10 + i] = samples[i].power;
			}

			System.arraycopy(balls, 0, record, 15, balls.length);
			System.arraycopy(flags, 0, record, 20, flags.length);

			params.put(new Byte((byte)0x68), record);

			transport.sendCustom((byte)0x66, params);
			// Reads flags[0..4], so flags must have at least 5 bytes here. Example:
			// 10+20+30+40+50 = 150, which onMessage operation 102 stores as (byte)150 = -106.
			this.challengeGoals = flags[0] + flags[1] + flags[2] + flags[3] + flags[4];
			pendingCount++;
		}
	}

	public final void onFriendList(byte count, byte online, String[] names)
	{
		friendCount = count;
		friends = names;
		pendingCount--;
	}

	/**
	 * Names are compared ignoring case, so "Bob" and "bob" count as one peer.
	 */
	public final void addFriend(String name)
	{
		if (friends == null)
		{
			friends = new String[1];
			friends[0] = name;
		}
		else
		{
			// If the username is already in our list then don't add it again.
			for (int i = 0; i < friends.length; i++)
			{
				if (friends[i].toLowerCase().compareTo(name.toLowerCase()) == 0)
				{
					return;
				}
			}

			String[] oldList = friends;
			friends = new String[oldList.length + 1];
			System.arraycopy(oldList, 0, friends, 0, oldList.length);
			friends[oldList.length] = name;
		}
		friendCount = friends.length;
	}

	public final void removeFriend(String name)
	{
		if (friends == null)
		{
			return;
		}
		if (friends.length == 0)
		{
			return;
		}
		String[] kept = new String[friends.length - 1];
		int i = 0;
		int j = 0;
		boolean found = false;

		while (i < friends.length)
		{
			if (friends[i].toLowerCase().compareTo(name.toLowerCase()) != 0)
			{
				// no name matched when the last one finds no slot left: nothing is removed
				if (j == kept.length)
				{
					break;
				}
				kept[j] = friends[i];
				j++;
			}
			else
			{
				found = true;
			}
			i++;
		}
		if (found)
		{
			friends = kept;
		}
		// friendCount is refreshed even when no name matched.
		friendCount = friends.length;
	}

	// network callbacks

	public final void onFriendChanged(int code)
	{
		if (code == 0)  // no error
		{
			if ((stateFlags & friendFailedFlag) > 0)
			{
				stateFlags -= friendFailedFlag;
			}
			stateFlags |= friendChangedFlag;
		}
		else
		{
			lastMessage = SaveStore.texts.getString(64);
			stateFlags |= friendFailedFlag;
		}

		pendingCount--;
	}

	// Events that arrive before the culture is known are queued here with their codes.
	private Vector deferredEvents = new Vector();
	private Vector deferredCodes = new Vector();

	public final void dispatchEvent(int eventCode, Hashtable eventData)
	{
		Enumeration keys;
		System.out.println("EV: " + eventData.toString());
		switch(eventCode)
		{
		case 50:
		{
			if(eventData.containsKey(new String("ActorInfo"))) {
				noProfile = false;
				String[] profile = (String[])eventData.get(new String("ActorInfo"));
				SaveStore.playerGender = this.gender = Byte.parseByte(profile[0]);
				SaveStore.playerTeam = this.team = Byte.parseByte(profile[1]);
				this.targetRating = Byte.parseByte(profile[2]);
				this.keeperRating = Byte.parseByte(profile[3]);
				sendProfile(this.gender, this.team, this.targetRating, this.keeperRating);
			}
			else {
				noProfile = true;
			}

			// Utc and Culture must be present, or the cast and toCharArray fail. Culture keeps
			// only the text after its first '-', so "en-US" becomes "US"; text without '-' is kept
			// whole.
			utcTime = ((Long)eventData.get(new String("Utc"))).longValue();
			localCountry = (String)eventData.get("Culture");
			char[] cultureChars = localCountry.toCharArray();
			for(int i = 0; i < cultureChars.length; i++) {
				if(cultureChars[i] == '-') {
					localCountry = localCountry.substring(i + 1);
					break;
				}
			}

			SaveStore.removeExpiredCompetitions(utcTime);

			requestLists();
			// Replay the queued events in arrival order
			while(deferredEvents.size() > 0) {
				int queuedCode = ((Integer)deferredCodes.elementAt(0)).intValue();
				Hashtable queuedData = (Hashtable)deferredEvents.elementAt(0);
				deferredEvents.removeElementAt(0);
				deferredCodes.removeElementAt(0);
				dispatchEvent(queuedCode, queuedData);
			}
			// Unlike decrementPending, this decrement has no floor, so the count can drop below
			// zero; hasPending treats zero or less as idle. The same holds in onFriendList,
			// onFriendChanged and onAckCount.
			pendingCount--;
		}
		return;
		case 101:
		{
			// Appends are ignored until onMessage operation 104 has filled the arrays. Each appended
			// block should be 25 bytes to keep the record stride used by removeChallenge and
			// readSamples.
			if (challengeIds == null)
			{
				return;
			}

			// Append the new data to the existing array
			String[] ids = new String[challengeIds.length + 1];
			System.arraycopy(challengeIds, 0, ids, 0, challengeIds.length);
			ids[challengeIds.length] = (String)eventData.get(new Byte((byte)0x65));
			challengeIds = ids;

			byte[] record = (byte[])eventData.get(new Byte((byte)0x68));
			byte[] records = new byte[challengeRecords.length + record.length];
			System.arraycopy(challengeRecords, 0, records, 0, challengeRecords.length);
			System.arraycopy(record, 0, records, challengeRecords.length, record.length);
			challengeRecords = records;

			// Update the challengers
			String[] challengers = new String[challengerNames.length + 1];
			System.arraycopy(challengerNames, 0, challengers, 0, challengerNames.length);
			challengers[challengerNames.length] = (String)eventData.get(new Byte((byte)0x78));
			challengerNames = challengers;

			// Update the tables
			String[] tables = new String[challengeTables.length + 1];
			System.arraycopy(challengeTables, 0, tables, 0, challengeTables.length);
			tables[challengeTables.length] = (String)eventData.get(new Byte((byte)0x76));
			challengeTables = tables;

			challengesReceived = true;
		}
		return;

		case 102:
			if (this.answerIds == null)
			{
				return;
			}

			String[] ids = new String[this.answerIds.length + 1];
			System.arraycopy(this.answerIds, 0, ids, 0, this.answerIds.length);
			ids[this.answerIds.length] = (String)eventData.get(new Byte((byte)0x65));
			this.answerIds = ids;

			byte[] record = (byte[])eventData.get(new Byte((byte)0x69));
			byte[] records = new byte[this.answerRecords.length + record.length];
			System.arraycopy(this.answerRecords, 0, records, 0, this.answerRecords.length);
			System.arraycopy(record, 0, records, this.answerRecords.length, record.length);
			this.answerRecords = records;

			answersReceived = true;
			return;

		case 103:
			if(localCountry != null) {
				System.out.println("MyRealCountry: " + localCountry);

				competitionTable = (String)eventData.get(new Byte((byte)0x76));
				competitionRegion = (String)eventData.get(new Byte((byte)0x6d));

				if (competitionRegion != null)
				{
					// Matches when the region text contains localCountry, ignoring case, or holds
					// "*". Example: region "US,CA" matches localCountry "us".
					if(competitionRegion.toLowerCase().indexOf(localCountry.toLowerCase()) > -1 || competitionRegion.indexOf("*") > -1) {
						boolean brandMatches = true;

						// A suffix after "_" must match the current brand, if one is set.
						if(competitionTable.indexOf("_") > -1) {
							if(SaveStore.brand != null) {
								brandMatches = competitionTable.substring(competitionTable.indexOf("_") + 1).equalsIgnoreCase(SaveStore.brand);
							}
						}

						if(brandMatches) {
							requestCompetition(competitionTable, SaveStore.screenHeight, SaveStore.screenWidth);
						}
					}
				}
			} else {
				deferredEvents.addElement(eventData);
				deferredCodes.addElement(new Integer(eventCode));
			}
			return;

		case 104:
			if(localCountry != null) {
				messageId = (byte[])eventData.get(new Byte((byte)0x80));
				messageKind = ((Byte)eventData.get(new Byte((byte)0x87))).byteValue();
				messageRegion = (String)eventData.get(new Byte((byte)0x6d));
				if (messageRegion != null)
				{
					if(messageRegion.toLowerCase().indexOf(localCountry.toLowerCase()) > -1 || messageRegion.indexOf("*") > -1) {
						requestMessage(messageId, messageKind);
					}
				}
			} else {
				deferredEvents.addElement(eventData);
				deferredCodes.addElement(new Integer(eventCode));
			}
			return;

		default:

			keys = eventData.keys();
			while(keys.hasMoreElements()){
				System.out.println(String.valueOf(keys.nextElement()));
			}
			break;
		}
	}

	// removers

	public final int removeChallenge(String gameId) {
		if (challengeIds == null)
		{
			return -1;
		}
		if (challengeIds.length == 0)
		{
			return -1;
		}
		String[] ids = new String[challengeIds.length - 1];
		String[] challengers = new String[challengerNames.length - 1];
		String[] tables = new String[challengeTables.length - 1];
		byte[] records = new byte[challengeRecords.length - 25];
		int i = 0;
		int j = 0;
		boolean found = false;
		int removedIndex = -1;

		while (i < challengeIds.length)
		{
			if (challengeIds[i].toLowerCase().compareTo(gameId.toLowerCase()) != 0)
			{
				// no name matched when the last one finds no slot left: nothing is removed
				if (j == ids.length)
				{
					break;
				}
				ids[j] = challengeIds[i];

				// Update the challengers
				challengers[j] = challengerNames[i];

				// Update the tables
				tables[j] = challengeTables[i];

				// Records are 25 bytes apiece, so kept record i moves to slot j at offsets i*25
				// and j*25. challengerNames, challengeTables and challengeRecords must stay index-aligned with
				// challengeIds.
				System.arraycopy(challengeRecords, i * 25, records, j * 25, 25);
				j++;
			}
			else
			{
				found = true;
				removedIndex = i;
			}
			i++;
		}
		if (found)
		{
			challengeIds = ids;
			challengerNames = challengers;
			challengeTables = tables;
			challengeRecords = records;
			// Returns the index of the last name that matched, or -1 when none did.
			return removedIndex;
		}
		return -1;
	}

	public final int removeAnswer(String gameId)
	{
		if (answerIds == null)
		{
			return -1;
		}
		if (answerIds.length == 0)
		{
			return -1;
		}
		String[] ids = new String[answerIds.length - 1];
		byte[] records = new byte[answerRecords.length - 25];
		int i = 0;
		int j = 0;
		boolean found = false;
		int removedIndex = -1;

		while (i < answerIds.length)
		{
			if (answerIds[i].toLowerCase().compareTo(gameId.toLowerCase()) != 0)
			{
				// no name matched when the last one finds no slot left: nothing is removed
				if (j == ids.length)
				{
					break;
				}
				ids[j] = answerIds[i];
				System.arraycopy(answerRecords, i * 25, records, j * 25, 25);
				j++;
			}
			else
			{
				found = true;
				removedIndex = i;
			}
			i++;
		}
		if (found)
		{
			answerIds = ids;
			answerRecords = records;
			return removedIndex;
		}
		return -1;
	}

	public final void clearPending() { pendingCount = 0; }

	public final void onCode(int code)
	{
		switch (code)
		{
		case 200:

			// Code 200 also clears the transport queue; both codes set connectionLostFlag and drop every
			// pending slot.
			GameClient.clearQueue(false);
			if ((stateFlags & connectionLostFlag) == 0)  // not already in a lost state
			{
				stateFlags |= connectionLostFlag;
			}
			pendingCount = 0;
			break;
		case 202:
			if ((stateFlags & connectionLostFlag) == 0)  // not already in a lost state
			{
				stateFlags |= connectionLostFlag;
			}
			pendingCount = 0;
			break;
		}
	}


	public final void onCommand(int status)
	{
		switch (status)
		{
		case 0:
			transport.roster.sendJoin();
			break;
		}
	}

	public final void decrementPending() { if(pendingCount > 0) { pendingCount--; } }

	public final void onAckCount(int status)
	{
		switch (status)
		{
		case 0:
			pendingCount--;

			break;
		default:
			break;
		}
	}

	public final boolean isLoggedIn()
	{
		if ((stateFlags & loggedInFlag) == 0)
		{
			return false;
		}
		return true;
	}

	private boolean isLoggingIn()
	{
		if ((stateFlags & loggingInFlag) == 0)
		{
			return false;
		}
		return true;
	}

	public static void resetAll()
	{
		NeutronClient.cancelPoll();
		NeutronClient.checkTimeout();
	}

	public boolean inTable;
	public boolean checkingTable;
	public boolean fetchingProfile;
	public boolean fetchingOpponent;
	public int challengeGoals;
	public String localCountry = null;

	public long utcTime;

	public boolean joinedCompetition;
	public boolean noProfile;


	public final void onMessage(int status, byte operation, Hashtable answer)
	{

		switch (operation)
		{
		case 101:
			switch (status)
			{
			case 0:
				joinedCompetition = true;
				break;
			case 1102:
				joinedCompetition = false;
				lastMessage = SaveStore.texts.getString(61);
				break;
			case 1104:
				joinedCompetition = false;
				lastMessage = SaveStore.texts.getString(62);

				break;
			case 1107:
				joinedCompetition = false;
				lastMessage = SaveStore.texts.getString(63);

				break;
			default:
				joinedCompetition = false;
				lastMessage = "Network Error";

				break;
			}
			break;
		case 102:
			SaveStore.addGame((String)answer.get(new Byte((byte)0x65)), this.challengedName, this.challengedGender, this.challengedTeam, (byte)challengeGoals, this.gender, this.team, this.userName, this.challengeTable);
			break;

		case 104:

			System.out.println(answer.toString());

			challengeIds = (String[])answer.get(new Byte((byte)0x70));
			challengerNames = (String[])answer.get(new Byte((byte)0x79));
			// Read but not used
			answer.get(new Byte((byte)0x71));
			answer.get(new Byte((byte)0x72));

			challengeRecords = (byte[])answer.get(new Byte((byte)0x73));

			challengeTables = (String[])answer.get(new Byte((byte)0x6C));

			answerIds = (String[])answer.get(new Byte((byte)0x74));
			answerRecords = (byte[])answer.get(new Byte((byte)0x75));
			break;
		case 106:

			System.out.println(answer.toString());

			// Status codes 1114, 1109 and 107 skip the competition update but still release a
			// pending slot below.
			if(status != 1114 && status != 1109 && status != 107) {
				competitionTitle = (String)answer.get(new Byte((byte)0x6a));
				competitionText = (String)answer.get(new Byte((byte)0x6b));
				competitionTable = (String)answer.get(new Byte((byte)0x76));
				competitionStart = ((Long)answer.get(new Byte((byte)0x7f))).longValue();
				competitionEnd = ((Long)answer.get(new Byte((byte)0x7d))).longValue();
				competitionSplash = (byte[])answer.get(new Byte((byte)0x7e));

				String[] competitions = SaveStore.searchCompetitions(this.localCountry);

				// Records are 7 fields long; the third holds the competition table.
				boolean stored = false;

				// Steps through 7-field records and stops at the first one whose third field
				// equals competitionTable. New competitions are stored with region "*".
				for(int i = 0; !stored && i < competitions.length; i = i + 7) {
					if(competitions[i + 2].equals(this.competitionTable)) {
						stored = true;
					}
				}

				if(!stored) {

					SaveStore.addCompetition(competitionTitle, competitionText, competitionTable, "*", competitionStart, competitionEnd);
					SaveStore.saveSplash(competitionSplash);

				}

				competitionReceived = true;

			}
			break;
		case 108:

			System.out.println(answer.toString());

			// The answer names the message it carries: when several are fetched at once, the last
			// event's messageId would give them all one id.
			messageId = (byte[])answer.get(new Byte((byte)0x80));
			messageKind = ((Byte)answer.get(new Byte((byte)0x87))).byteValue();
			messageSender = (String)answer.get(new Byte((byte)0x81));
			messageText = (String)answer.get(new Byte((byte)0x82));
			SaveStore.addMessage(messageId, messageKind, messageSender, messageText);
			messageReceived = true;
			break;
		default: break;
		}
		if (pendingCount > 0)
		{
			pendingCount--;
		}
	}

	public final void completeRequest() {
		if(pendingCount > 0) {
			pendingCount--;
		}
	}

	// getters for the 25-byte records

	public final byte[] readDives(byte[] balls, boolean incoming)
	{
		if (incoming)
		{
			// challengeIndex and answerIndex start at 100000, so these readers return null until an
			// index below the list length is set. The caller's array is filled in place and
			// returned.
			if (challengeIndex >= challengeIds.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					// Returns bytes 15-19 of the record, the dives block; readGoals returns
					// bytes 20-24, the goals block.
					balls[i] = challengeRecords[(challengeIndex * 25) + 15 + i];
				}
			}
		}
		else
		{
			if (answerIndex >= answerIds.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					balls[i] = answerRecords[(answerIndex * 25) + 15 + i];
				}
			}
		}
		return balls;
	}

	public final byte[] readGoals(byte[] flags, boolean incoming)
	{
		if (incoming)
		{
			if (challengeIndex >= challengeIds.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					flags[i] = challengeRecords[(challengeIndex * 25) + 20 + i];
				}
			}
		}
		else
		{
			if (answerIndex >= answerIds.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					flags[i] = answerRecords[(answerIndex * 25) + 20 + i];
				}
			}
		}
		return flags;
	}

	public final int answerGoals(int index)
	{
		if (index + 25 > answerRecords.length)
		{
			return 0;
		}
		else
		{
			int goals = 0;
			for (int i = 0; i < 5; i++)
			{
				// Sums bytes 20-24 of record index.
				goals += answerRecords[(index * 25) + 20 + i];
			}
			return goals;
		}
	}

	public final Marker[] readSamples(Marker [] samples, boolean incoming)
	{
		if (incoming)
		{
			if (challengeIndex >= challengeIds.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					// Undoes the -360 packing from sendAnswer: a stored -90 is read back as 270.
					samples[i].angle = (challengeRecords[(challengeIndex * 25) + i] < 0) ? challengeRecords[(challengeIndex * 25) + i] + 360 : (int)challengeRecords[(challengeIndex * 25) + i];
					samples[i].pitch = challengeRecords[(challengeIndex * 25) + 5 + i];
					samples[i].power = challengeRecords[(challengeIndex * 25) + 10 + i];
				}
			}
		}
		else
		{
			if (answerIndex >= answerIds.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					samples[i].angle = (answerRecords[(answerIndex * 25) + i] < 0) ? answerRecords[(answerIndex * 25) + i] + 360 : (int)answerRecords[(answerIndex * 25) + i];
					samples[i].pitch = answerRecords[(answerIndex * 25) + 5 + i];
					samples[i].power = answerRecords[(answerIndex * 25) + 10 + i];
				}
			}
		}
		return samples;
	}
}
