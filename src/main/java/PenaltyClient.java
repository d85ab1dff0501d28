import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class PenaltyClient {

	private byte ticksPerCheck = 20;
	private byte ticksUntilCheck = ticksPerCheck;

	public static long activeFlag = 0x01;
	public static long pendingFlag =  0x10;
	public static long cancelFlag =  0x100;
	public static long connectionLostFlag =  0x200;
	public static long deferFlag = 0x800;
	public static long closeFlag = 0x1000;

	public long stateFlags = 0;
	public String lastMessage;
	public int pendingCount = 0;

	public String[] tableFields = null;

	public String currentAddress;


	public GameClient transport = null;
	public MIDlet midlet;
	public String challengeTable;

	public LabelRow[] entries;
	public ScreenManager uiCallback;

	private boolean awaitingFirstPage;
	public int matchedIndex = -1;

	public boolean actorsReceived;
	public boolean tableReceived;

	public String competitionTable;
	public String competitionRegion;

	public String[] actorNames;
	public String[] actorTags;
	public byte[] actorData;
	public String[] actorIds;
	public String[] peerNames;
	public byte[] peerData;

	public String competitionTitle;
	public String competitionText;
	public long competitionStart, competitionEnd;
	public byte[] competitionSplash;
	public boolean hostAnnounced;

	public byte[] messageId;
	public byte messageKind;
	public String messageRegion, messageSender, messageText;
	public boolean authReady;

	public int peerCount;
	public String[] peerList;

	public byte rowIndex = 0;
	public byte colIndex = 0;
	public byte maxRow = 0;
	public byte maxCol = 0;
	public int extraValue = 0;

	public byte bonusX = 0;
	public byte bonusY = 0;
	public byte opponentTargetRating = 0;
	public byte opponentKeeperRating = 0;
	public int opponentScore = 0;

	public int actorIndex = 100000;
	public int peerIndex = 100000;

	public String challengedName;
	public byte challengedGender;
	public byte challengedTeam;

	public PenaltyClient(MIDlet midlet, Canvas canvas) {
		this.midlet = midlet;
		pendingCount = 0;
		entries = null;
		uiCallback = null;
		stateFlags = 0;
		challengeTable = null;

		// Both values are 600000 ms, i.e. ten minutes.
		NeutronClient.pollFreq = 600000;
		NeutronClient.timeoutMillis = 600000;

		byte[] appIdBytes = {0x00, 0x00, 0x00, 0x0A};
		transport = new GameClient(midlet, "cns://penalty-None--", appIdBytes, "Penalty", "Tor", this);
		awaitingFirstPage = false;
		tableReceived = false;
		actorsReceived = false;
		hostAnnounced = false;
		authReady = false;

		// Must run after transport is created, since it writes into transport.
		configureUrl();
	}

	public final void reset() {
		deferredEvents = new Vector();
		deferredCodes = new Vector();
		actorsReceived = false;
		tableReceived = false;
		hostAnnounced = false;
		authReady = false;
		// Keeps only activeFlag, dropping pending, cancel, lost, defer and close. The deferred
		// event queues are emptied too.
		if((stateFlags & activeFlag) > 0){
			stateFlags = activeFlag;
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

	public final void queryAddress(String username, String password)
	{
		// While active, only another name logs in again.
		if (transport != null && !isLoggingIn() && (!isActive() || !username.equals(currentAddress)))
		{
			currentAddress = username;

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

			stateFlags |= pendingFlag;
			pendingCount++;
		}
	}

	public final void handleCode(int code)
	{
		if ((stateFlags & pendingFlag) > 0)
		{
			switch (code)
			{
			case 0:
				stateFlags |= activeFlag;
				// Flags are cleared by subtraction, which is only correct when the bit is set. The
				// outer check guarantees pendingFlag here, and the other cases test the bit first.
				stateFlags -= pendingFlag;
				if ((stateFlags & cancelFlag) > 0)
				{
					stateFlags -= cancelFlag;
				}
				// This increment cancels the shared decrement below, so the login request's slot
				// stays counted until a later callback lowers it.
				pendingCount++;
				break;
			case 101:
				stateFlags |= cancelFlag;
				if ((stateFlags & pendingFlag) > 0)
				{
					stateFlags -= pendingFlag;
				}
				lastMessage = SaveStore.texts.getString(33);
				break;
			case 102:
				stateFlags |= cancelFlag;
				if ((stateFlags & pendingFlag) > 0)
				{
					stateFlags -= pendingFlag;
				}
				lastMessage = SaveStore.texts.getString(34);
				break;
			case 103:
				stateFlags |= cancelFlag;
				stateFlags -= pendingFlag;
				if ((stateFlags & pendingFlag) > 0)
				{
					stateFlags -= pendingFlag;
				}
				lastMessage = SaveStore.texts.getString(38);
				break;
			case 117:
				stateFlags |= cancelFlag;
				if ((stateFlags & pendingFlag) != 0)
				{
					stateFlags -= pendingFlag;
				}
				lastMessage = SaveStore.texts.getString(36);
				break;
			case 119:
				stateFlags |= cancelFlag;
				if ((stateFlags & pendingFlag) != 0)
				{
					stateFlags -= pendingFlag;
				}
				lastMessage = SaveStore.texts.getString(33);
				break;
			case 120:
				stateFlags |= cancelFlag;
				if ((stateFlags & pendingFlag) > 0)
				{
					stateFlags -= pendingFlag;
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

	public final void reportAddress(String username, String password)
	{
		if (transport != null)
		{
			currentAddress = username;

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

			stateFlags |= pendingFlag;
			if ((stateFlags & cancelFlag) != 0)
			{
				stateFlags -= cancelFlag;
			}
			pendingCount++;
		}
	}

	public final void cancelPending()
	{
		if (isActive() && transport != null)
		{
			// Active is only cleared here when it is set, so the subtraction cannot borrow into
			// other bits.
			stateFlags -= activeFlag;
			transport.logout();
			pendingCount++;
		}
		else if ((stateFlags & pendingFlag) > 0)
		{
			stateFlags -= pendingFlag;
		}

		tableFields = null;
	}

	public final void sendPosition(int gender, int team, int targetRating, int keeperRating)
	{
		// Sends only when the saved values exceed the passed target/keeper or the gender/team differs
		// from the last one sent. The sent event carries the SaveStore values, not the
		// target/keeper arguments.
		if (isActive() && (SaveStore.bestTargetRating > targetRating || SaveStore.bestKeeperRating > keeperRating
				|| this.rowIndex != gender || this.colIndex != team))
		{
			// Prepare and send our new profile
			String[] profile = {String.valueOf(gender),
					String.valueOf(team),
					String.valueOf(SaveStore.bestTargetRating),
					String.valueOf(SaveStore.bestKeeperRating)};

			// Update the newest profile fields
			this.rowIndex = (byte)gender;
			this.colIndex = (byte)team;
			this.maxRow = (byte)SaveStore.bestTargetRating;
			this.maxCol = (byte)SaveStore.bestKeeperRating;
			// Values are narrowed to byte, so anything outside -128..127 wraps.
			this.extraValue = 0;

			transport.sendProfile(profile);
		}
	}

	public final void flush()
	{
		// fetch the friends list
		if (isActive())
		{
			transport.requestFriends();
			pendingCount++;
		}
	}

	/**
	 * Packs five markers and two five-byte blocks into one 25-byte record: bytes 0-4 index, 5-9
	 * level, 10-14 kind, 15-19 balls, 20-24 flags. readSlots, readStats and readBonuses read
	 * this same layout.
	 */
	public final void sendLayout(String gameId, Marker [] samples, byte[] balls, byte[] flags)
	{
		Hashtable params;
		params = new Hashtable();
		params.put(new Byte((byte)0x65), new String(gameId));
		byte[] record = new byte[25];

		for(int i = 0; i < 5; i++) {
			// An index above 90 is stored as index - 360, so 270 becomes -90, and readSlots adds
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
		if (isActive())
		{
			Hashtable params;
			params = new Hashtable();
			params.put(new Byte((byte)0x80), id);
			params.put(new Byte((byte)0x87), new Byte(kind));
			transport.sendCustom((byte)0x6c, params);
		}
	}

	public final void sendTagged(byte[] text, String recipient, byte kind) {

		if (isActive())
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
		if (isActive())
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
		if (isActive())
		{
			transport.sendCustom((byte)0x68, null);
			pendingCount++;
		}
	}

	public final void sendName(String gameId)
	{
		if (!isActive())
		{
			return;
		}
		Hashtable params;
		params = new Hashtable();
		params.put(new Byte((byte)0x65), new String(gameId));
		transport.sendCustom((byte)0x6b, params);
		pendingCount++;
	}

	public final void sendPair(String user, String table)
	{
		// Cleared even when not active, so connectionOk stays false until onMessage operation 101
		// reports code 0.
		connectionOk = false;
		if (!isActive())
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

	public final void sendBegin(String opponent)
	{
		if (isActive())
		{
			transport.requestPageAround(opponent, 0, 1, "{a0}$${a1}$${a2}$${a3}$${s}", "o", 0);
			sendingBegin = true;
			pendingCount++;
		}
	}

	public final void sendCurrent()
	{
		if (isActive())
		{
			transport.requestPageAround(currentAddress, 0, 1, "{a0}$${a1}$${a2}$${a3}$${s}", "o", 0);
			fetchingProfile = true;
			pendingCount++;
		}
	}

	public final void sendFilter(String table)
	{
		if (isActive())
		{
			transport.tableName = table;
			transport.enterTable(0L, (byte)0, new String[0], "");
			pendingCount++;
		}
	}

	public final void sendChoice(String name, boolean add)
	{
		// Clears the previous join's outcome so onAck sets exactly one of deferFlag or closeFlag
		// for this join.
		if ((stateFlags & deferFlag) > 0)
		{
			stateFlags -= deferFlag;
		}
		if ((stateFlags & closeFlag) > 0)
		{
			stateFlags -= closeFlag;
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

	public final boolean start(String table, LabelRow[] rows, ScreenManager pages)
	{
		this.uiCallback = pages;
		this.entries = rows;
		matchedIndex = -1;
		if (transport != null && isActive())
		{
			// Rows stay hidden until handleResult fills them.
			if (entries != null)  // hide entries until the response comes back
			{
				for (int i = 0; i < entries.length; i++)
				{
					entries[i].visible = false;
				}
			}
			tableFields = null;
			transport.tableName = table;
			// rows must be non-empty whenever the client is active.
			rows[rows.length - 1].selectable = true;
			transport.requestPageAround(currentAddress, -6, 7, "{i}$${p}$${u}$${s}$${a0}$${a1}$${a2}$${a3}", "o", 0);
			awaitingFirstPage = true;

			pendingCount++;
			return true;
		}
		return false;
	}

	public final void checkTable(String table)
	{
		if (isActive())
		{
			transport.tableName = table;
			transport.requestPageAround(currentAddress, 0, 1, "{i}", "o", 0);
			// Flag for the result handler:
			inTable = true;
			checkingTable = true;
			pendingCount++;
		}
	}

	public final void handleResult(int code, String[] fields)
	{
		// Reply routing follows the flag last set by checkTable, sendCurrent or sendBegin, in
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
						this.rowIndex = Byte.parseByte(fields[0]);
						this.colIndex = Byte.parseByte(fields[1]);
						this.maxRow = Byte.parseByte(fields[2]);
						this.maxCol = Byte.parseByte(fields[3]);
						this.extraValue = Integer.parseInt(fields[4]);

						// publishes the saved best ratings when they beat the server's
						sendPosition(this.rowIndex, this.colIndex, this.maxRow, this.maxCol);
					}
					catch (Exception ex)
					{
						// set some defaults
						this.rowIndex = 0;
						this.colIndex = 0;
						this.maxRow = 0;
						this.maxCol = 0;
						this.extraValue = 0;

						sendPosition(this.rowIndex, this.colIndex, SaveStore.bestTargetRating, SaveStore.bestKeeperRating);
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
		} else if (sendingBegin) {
			switch (code)
			{
			case 0:
				sendingBegin = false;


				if (fields.length > 0) {
					try
					{
						this.bonusX = Byte.parseByte(fields[0]);
						this.bonusY = Byte.parseByte(fields[1]);
						this.opponentTargetRating = Byte.parseByte(fields[2]);
						this.opponentKeeperRating = Byte.parseByte(fields[3]);
						this.opponentScore = Integer.parseInt(fields[4]);
					}
					catch (Exception ex)
					{
						// set some defaults
						this.bonusX = 0;
						this.bonusY = 0;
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

				if (tableFields != null && this.entries != null)
				{
					int len = tableFields.length;
					int i = 0;

					// Only the first reply after start does this. An empty list, or a first record
					// whose second field is not 1, triggers another sendCreate and holds
					// one more pending slot.
					if (awaitingFirstPage)
					{
						this.entries[this.entries.length - 1].selectable = false;
						this.entries[this.entries.length - 1].visible = true;
						if (tableFields.length == 0)
						{
							transport.requestTopPage(1, 1, "{i}$${p}$${u}$${s}$${a0}$${a1}$${a2}$${a3}", "o", 0);

							pendingCount++;
						}
						else if (tableFields.length >= 8)
						{
							if (Integer.parseInt(tableFields[1]) != 1)
							{
								this.entries[this.entries.length - 1].selectable = false;
								this.entries[this.entries.length - 1].visible = true;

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
						// compared case-insensitively with currentAddress, i+3 extraValue, and
						// i+4..i+7 row, col, maxRow and maxCol. len must be a multiple of 8, and
						// fields must have at least len/8 rows.
						if (tableFields[i + 2].toLowerCase().compareTo(currentAddress.toLowerCase()) == 0)
						{
							// Records fill the rows from the bottom up. With 16 fields, record 0
							// goes to row length-1 and record 1 to row length-2.
							matchedIndex = this.entries.length - 1 - (i / 8);
							try
							{
								this.rowIndex = Byte.parseByte(tableFields[i + 4]);
								this.colIndex = Byte.parseByte(tableFields[i + 5]);
								this.maxRow = Byte.parseByte(tableFields[i + 6]);
								this.maxCol = Byte.parseByte(tableFields[i + 7]);
								this.extraValue = Integer.parseInt(tableFields[i + 3]);
							}
							catch (Exception ex)
							{
								// set some defaults
								this.rowIndex = 0;
								this.colIndex = 0;
								this.maxRow = 0;
								this.maxCol = 0;
								this.extraValue = 0;
							}
						}

						// matchedIndex is only reset by start, so once the user's own record is
						// found, it and every later row become non-selectable.
						if (matchedIndex > -1)
						{
							this.entries[this.entries.length - 1 - (i / 8)].selectable = false;
						}
						else
						{
							this.entries[this.entries.length - 1 - (i / 8)].selectable = true;
						}
						this.entries[this.entries.length - 1 - (i / 8)].visible = true;
						this.entries[this.entries.length - 1 - (i / 8)].setLabel(tableFields[i + 1], tableFields[i]);
						this.entries[this.entries.length - 1 - (i / 8)].setValues(tableFields[i + 2], tableFields[i + 3],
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
			uiCallback.switchTo(3);

			if (pendingCount > 0)
			{
				pendingCount--;
			}
		}
	}

	public final void setService(String name, byte gender, byte team)
	{
		challengedName = name;
		challengedGender = gender;
		challengedTeam = team;
	}

	public final void sendRegistration(String table, int gender, int team,
			String opponent, 	int shots, int goals, Marker [] samples,
			byte[] balls, byte[] flags) {

		if (isActive())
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
			this.checksum = flags[0] + flags[1] + flags[2] + flags[3] + flags[4];
			pendingCount++;
		}
	}

	public final void onListReceived(byte count, byte online, String[] names)
	{
		peerCount = count;
		peerList = names;
		pendingCount--;
	}

	/**
	 * Names are compared ignoring case, so "Bob" and "bob" count as one peer.
	 */
	public final void addPeer(String name)
	{
		if (peerList == null)
		{
			peerList = new String[1];
			peerList[0] = name;
		}
		else
		{
			// If the username is already in our list then don't add it again.
			for (int i = 0; i < peerList.length; i++)
			{
				if (peerList[i].toLowerCase().compareTo(name.toLowerCase()) == 0)
				{
					return;
				}
			}

			String[] oldList = peerList;
			peerList = new String[oldList.length + 1];
			System.arraycopy(oldList, 0, peerList, 0, oldList.length);
			peerList[oldList.length] = name;
		}
		peerCount = peerList.length;
	}

	public final void removePeer(String name)
	{
		if (peerList == null)
		{
			return;
		}
		if (peerList.length == 0)
		{
			return;
		}
		String[] kept = new String[peerList.length - 1];
		int i = 0;
		int j = 0;
		boolean found = false;

		while (i < peerList.length)
		{
			if (peerList[i].toLowerCase().compareTo(name.toLowerCase()) != 0)
			{
				// no name matched when the last one finds no slot left: nothing is removed
				if (j == kept.length)
				{
					break;
				}
				kept[j] = peerList[i];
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
			peerList = kept;
		}
		// peerCount is refreshed even when no name matched.
		peerCount = peerList.length;
	}

	// network callbacks

	public final void onAck(int code)
	{
		if (code == 0)  // no error
		{
			if ((stateFlags & deferFlag) > 0)
			{
				stateFlags -= deferFlag;
			}
			stateFlags |= closeFlag;
		}
		else
		{
			lastMessage = SaveStore.texts.getString(64);
			stateFlags |= deferFlag;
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
				noActorInfo = false;
				String[] profile = (String[])eventData.get(new String("ActorInfo"));
				SaveStore.playerGender = this.rowIndex = Byte.parseByte(profile[0]);
				SaveStore.playerTeam = this.colIndex = Byte.parseByte(profile[1]);
				this.maxRow = Byte.parseByte(profile[2]);
				this.maxCol = Byte.parseByte(profile[3]);
				sendPosition(this.rowIndex, this.colIndex, this.maxRow, this.maxCol);
			}
			else {
				noActorInfo = true;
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
			// zero; hasPending treats zero or less as idle. The same holds in onListReceived,
			// onAck and onAckCount.
			pendingCount--;
		}
		return;
		case 101:
		{
			// Appends are ignored until onMessage operation 104 has filled the arrays. Each appended
			// block should be 25 bytes to keep the record stride used by removeActor and
			// readSlots.
			if (actorNames == null)
			{
				return;
			}

			// Append the new data to the existing array
			String[] ids = new String[actorNames.length + 1];
			System.arraycopy(actorNames, 0, ids, 0, actorNames.length);
			ids[actorNames.length] = (String)eventData.get(new Byte((byte)0x65));
			actorNames = ids;

			byte[] record = (byte[])eventData.get(new Byte((byte)0x68));
			byte[] records = new byte[actorData.length + record.length];
			System.arraycopy(actorData, 0, records, 0, actorData.length);
			System.arraycopy(record, 0, records, actorData.length, record.length);
			actorData = records;

			// Update the challengers
			String[] challengers = new String[actorTags.length + 1];
			System.arraycopy(actorTags, 0, challengers, 0, actorTags.length);
			challengers[actorTags.length] = (String)eventData.get(new Byte((byte)0x78));
			actorTags = challengers;

			// Update the tables
			String[] tables = new String[actorIds.length + 1];
			System.arraycopy(actorIds, 0, tables, 0, actorIds.length);
			tables[actorIds.length] = (String)eventData.get(new Byte((byte)0x76));
			actorIds = tables;

			actorsReceived = true;
		}
		return;

		case 102:
			if (this.peerNames == null)
			{
				return;
			}

			String[] ids = new String[this.peerNames.length + 1];
			System.arraycopy(this.peerNames, 0, ids, 0, this.peerNames.length);
			ids[this.peerNames.length] = (String)eventData.get(new Byte((byte)0x65));
			this.peerNames = ids;

			byte[] record = (byte[])eventData.get(new Byte((byte)0x69));
			byte[] records = new byte[this.peerData.length + record.length];
			System.arraycopy(this.peerData, 0, records, 0, this.peerData.length);
			System.arraycopy(record, 0, records, this.peerData.length, record.length);
			this.peerData = records;

			tableReceived = true;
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

	public final int removeActor(String gameId) {
		if (actorNames == null)
		{
			return -1;
		}
		if (actorNames.length == 0)
		{
			return -1;
		}
		String[] ids = new String[actorNames.length - 1];
		String[] challengers = new String[actorTags.length - 1];
		String[] tables = new String[actorIds.length - 1];
		byte[] records = new byte[actorData.length - 25];
		int i = 0;
		int j = 0;
		boolean found = false;
		int removedIndex = -1;

		while (i < actorNames.length)
		{
			if (actorNames[i].toLowerCase().compareTo(gameId.toLowerCase()) != 0)
			{
				// no name matched when the last one finds no slot left: nothing is removed
				if (j == ids.length)
				{
					break;
				}
				ids[j] = actorNames[i];

				// Update the challengers
				challengers[j] = actorTags[i];

				// Update the tables
				tables[j] = actorIds[i];

				// Records are 25 bytes apiece, so kept record i moves to slot j at offsets i*25
				// and j*25. actorTags, actorIds and actorData must stay index-aligned with
				// actorNames.
				System.arraycopy(actorData, i * 25, records, j * 25, 25);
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
			actorNames = ids;
			actorTags = challengers;
			actorIds = tables;
			actorData = records;
			// Returns the index of the last name that matched, or -1 when none did.
			return removedIndex;
		}
		return -1;
	}

	public final int removePeerEntry(String gameId)
	{
		if (peerNames == null)
		{
			return -1;
		}
		if (peerNames.length == 0)
		{
			return -1;
		}
		String[] ids = new String[peerNames.length - 1];
		byte[] records = new byte[peerData.length - 25];
		int i = 0;
		int j = 0;
		boolean found = false;
		int removedIndex = -1;

		while (i < peerNames.length)
		{
			if (peerNames[i].toLowerCase().compareTo(gameId.toLowerCase()) != 0)
			{
				// no name matched when the last one finds no slot left: nothing is removed
				if (j == ids.length)
				{
					break;
				}
				ids[j] = peerNames[i];
				System.arraycopy(peerData, i * 25, records, j * 25, 25);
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
			peerNames = ids;
			peerData = records;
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

	public final boolean isActive()
	{
		if ((stateFlags & activeFlag) == 0)
		{
			return false;
		}
		return true;
	}

	private boolean isLoggingIn()
	{
		if ((stateFlags & pendingFlag) == 0)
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
	public boolean sendingBegin;
	public int checksum;
	public String localCountry = null;

	public long utcTime;

	public boolean connectionOk;
	public boolean noActorInfo;


	public final void onMessage(int status, byte operation, Hashtable answer)
	{

		switch (operation)
		{
		case 101:
			switch (status)
			{
			case 0:
				connectionOk = true;
				break;
			case 1102:
				connectionOk = false;
				lastMessage = SaveStore.texts.getString(61);
				break;
			case 1104:
				connectionOk = false;
				lastMessage = SaveStore.texts.getString(62);

				break;
			case 1107:
				connectionOk = false;
				lastMessage = SaveStore.texts.getString(63);

				break;
			default:
				connectionOk = false;
				lastMessage = "Network Error";

				break;
			}
			break;
		case 102:
			SaveStore.addGame((String)answer.get(new Byte((byte)0x65)), this.challengedName, this.challengedGender, this.challengedTeam, (byte)checksum, this.rowIndex, this.colIndex, this.currentAddress, this.challengeTable);
			break;

		case 104:

			System.out.println(answer.toString());

			actorNames = (String[])answer.get(new Byte((byte)0x70));
			actorTags = (String[])answer.get(new Byte((byte)0x79));
			// Read but not used
			answer.get(new Byte((byte)0x71));
			answer.get(new Byte((byte)0x72));

			actorData = (byte[])answer.get(new Byte((byte)0x73));

			actorIds = (String[])answer.get(new Byte((byte)0x6C));

			peerNames = (String[])answer.get(new Byte((byte)0x74));
			peerData = (byte[])answer.get(new Byte((byte)0x75));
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

				hostAnnounced = true;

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
			authReady = true;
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

	public final byte[] readStats(byte[] balls, boolean incoming)
	{
		if (incoming)
		{
			// actorIndex and peerIndex start at 100000, so these readers return null until an
			// index below the list length is set. The caller's array is filled in place and
			// returned.
			if (actorIndex >= actorNames.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					// Returns bytes 15-19 of the record, the balls block; readBonuses returns
					// bytes 20-24, the flags block.
					balls[i] = actorData[(actorIndex * 25) + 15 + i];
				}
			}
		}
		else
		{
			if (peerIndex >= peerNames.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					balls[i] = peerData[(peerIndex * 25) + 15 + i];
				}
			}
		}
		return balls;
	}

	public final byte[] readBonuses(byte[] flags, boolean incoming)
	{
		if (incoming)
		{
			if (actorIndex >= actorNames.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					flags[i] = actorData[(actorIndex * 25) + 20 + i];
				}
			}
		}
		else
		{
			if (peerIndex >= peerNames.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					flags[i] = peerData[(peerIndex * 25) + 20 + i];
				}
			}
		}
		return flags;
	}

	public final int sumPeerBonus(int index)
	{
		if (index + 25 > peerData.length)
		{
			return 0;
		}
		else
		{
			int goals = 0;
			for (int i = 0; i < 5; i++)
			{
				// Sums bytes 20-24 of record index.
				goals += peerData[(index * 25) + 20 + i];
			}
			return goals;
		}
	}

	public final Marker[] readSlots(Marker [] samples, boolean incoming)
	{
		if (incoming)
		{
			if (actorIndex >= actorNames.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					// Undoes the -360 packing from sendLayout: a stored -90 is read back as 270.
					samples[i].angle = (actorData[(actorIndex * 25) + i] < 0) ? actorData[(actorIndex * 25) + i] + 360 : (int)actorData[(actorIndex * 25) + i];
					samples[i].pitch = actorData[(actorIndex * 25) + 5 + i];
					samples[i].power = actorData[(actorIndex * 25) + 10 + i];
				}
			}
		}
		else
		{
			if (peerIndex >= peerNames.length)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					samples[i].angle = (peerData[(peerIndex * 25) + i] < 0) ? peerData[(peerIndex * 25) + i] + 360 : (int)peerData[(peerIndex * 25) + i];
					samples[i].pitch = peerData[(peerIndex * 25) + 5 + i];
					samples[i].power = peerData[(peerIndex * 25) + 10 + i];
				}
			}
		}
		return samples;
	}
}
