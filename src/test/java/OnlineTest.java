/*
 * Runs each online job against a server started in this JVM, using a fresh PenaltyClient per test
 * and Online.settle to tick it until every queued command is answered. Online.login switches
 * accounts on one client by logging out first, so one client plays both sides of a challenge, a
 * message, a friendship. Results are checked on the client's fields, on table rows filled by
 * showTable, and in the phone's local stores through SaveStore.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The online jobs, each through PenaltyClient and CommandMessage against the real stand-in server
 * (two accounts, one after the other, on one phone).
 */
public class OnlineTest {
	/**
	 * Several tests enter this one table, so its rows hold the players of each test that enters
	 * it.
	 */
	static final String TABLE = "hts://-scores";

	@BeforeClass
	public static void start() throws Exception {
		// The server is started once per class; Online.start creates it only when none exists yet.
		Online.start();
	}

	@Test
	public void accountsAreCreatedLoggedOutAndInAndAWrongPasswordIsRefused() throws Exception {
		PenaltyClient client = Online.client();
		Online.login(client, "ann", true);
		assertTrue(client.isLoggedIn());
		assertEquals("ann", client.userName);
		client.logout();
		Online.settle(client);
		assertFalse(client.isLoggedIn());
		// Logging out also drops the token the transport sends.
		assertNull(client.transport.authToken);

		client.login("ann", "wrong");
		Online.settle(client);
		assertFalse(client.isLoggedIn());
		assertEquals(Online.text(33), client.lastMessage);
		// with German chosen, the login gives the German country, as creating an account does
		int language = SaveStore.language;
		SaveStore.language = 5;
		try {
			client.login("ann", "pw1");
			Online.settle(client);
		} finally {
			SaveStore.language = language;
		}
		assertTrue(client.isLoggedIn());
		assertEquals("DE", client.localCountry);
	}

	@Test
	public void theProfileIsPublishedAndTheTableShowsRankNameScoreFlagAndGender() throws Exception {
		PenaltyClient client = Online.client();
		Online.login(client, "hal", true);
		// A fresh account has no profile until sendProfile publishes one.
		assertTrue(client.noProfile);
		SaveStore.bestTargetRating = 60;
		SaveStore.bestKeeperRating = 50;
		client.sendProfile(1, 5, 0, 0);
		client.enterTable(TABLE);
		Online.settle(client);

		// logged in again, the server's profile comes with the login
		Online.login(client, "hal", false);
		assertFalse(client.noProfile);
		assertEquals(1, SaveStore.playerGender);
		assertEquals(5, SaveStore.playerTeam);
		// a better saved rating is published when the profile is fetched again
		SaveStore.bestTargetRating = 70;
		client.requestProfile();
		Online.settle(client);
		assertEquals(70, client.targetRating);
		assertEquals(50, client.keeperRating);

		LabelRow[] rows = rows();
		ScreenManager pages = new ScreenManager();
		assertTrue(client.showTable(TABLE, rows, pages));
		Online.settle(client);
		LabelRow own = rows[client.ownRow];
		assertTrue(own.visible);
		assertEquals("hal", own.valueText);
		// The score column reads "0" because hal has played no challenge.
		assertEquals("0", own.subText);
		assertEquals(5, own.team);
		assertEquals(1, own.gender);
		assertEquals(70, own.targetRating);
		assertEquals(50, own.keeperRating);
		// the first row is rank 1
		assertEquals("1", rows[rows.length - 1].title);
	}

	@Test
	public void aChallengeIsAnsweredThenKeptAgainstAndBothTablesAndStoresShowIt() throws Exception {
		PenaltyClient client = Online.client();
		// Both players enter the table before the challenge, so both get a row in it.
		Online.login(client, "dan", true);
		client.enterTable(TABLE);
		Online.login(client, "cat", true);
		client.enterTable(TABLE);
		// cat's five shots at dan: two goals
		client.setOpponent("dan", (byte) 1, (byte) 7);
		client.sendChallenge(TABLE, 0, 3, "dan", 5, 2, markers(new int[] {0, 45, 90, 270, 359}), new byte[] {1, 2, 3, 1, 2}, new byte[] {1, 1, 0, 0, 0});
		Online.settle(client);
		// Sending the challenge also stores one game against this table in the local store.
		assertEquals(1, SaveStore.countGamesBetween("cat", TABLE));

		Online.login(client, "dan", false);
		assertEquals(1, client.challengeIds.length);
		assertEquals("cat", client.challengerNames[0]);
		assertEquals(TABLE, client.challengeTables[0]);
		String id = client.challengeIds[0];
		// The index selects which 25-byte record the read methods below use.
		client.challengeIndex = 0;
		Marker[] shots = client.readSamples(markers(new int[5]), true);
		for (int i = 0; i < 5; i++) {
			// Angles 270 and 359, sent as negative bytes, come back as they were sent; the pitch
			// is the i each marker was built with.
			assertEquals(new int[] {0, 45, 90, 270, 359}[i], shots[i].angle);
			assertEquals(i, shots[i].pitch);
		}
		assertArrayEquals(new byte[] {1, 2, 3, 1, 2}, client.readDives(new byte[5], true));
		assertArrayEquals(new byte[] {1, 1, 0, 0, 0}, client.readGoals(new byte[5], true));
		// dan keeps, then shoots three goals
		client.sendAnswer(id, markers(new int[] {10, 20, 30, 40, 50}), new byte[] {2, 2, 2, 2, 2}, new byte[] {1, 1, 1, 0, 0});
		// The answered challenge is removed from the client's list, at index 0.
		assertEquals(0, client.removeChallenge(id));
		Online.settle(client);

		Online.login(client, "cat", false);
		assertArrayEquals(new String[] {id}, client.answerIds);
		client.answerIndex = 0;
		// dan's goal bytes hold three hits, so the answer counts 3 goals.
		assertEquals(3, client.answerGoals(0));
		// false reads the answer record rather than the challenge one: dan's fourth shot had angle
		// 40.
		assertEquals(40, client.readSamples(markers(new int[5]), false)[3].angle);
		// The stored game fills the seven slots: the opponent first, cat's two goals at slot 3,
		// the table at slot 6.
		String[] game = SaveStore.findGame(id, new String[7]);
		assertEquals("dan", game[0]);
		assertEquals("2", game[3]);
		assertEquals(TABLE, game[6]);
		client.closeGame(id);
		assertEquals(0, client.removeAnswer(id));
		SaveStore.removeGamesFor(id);
		Online.settle(client);

		LabelRow[] rows = rows();
		client.showTable(TABLE, rows, new ScreenManager());
		Online.settle(client);
		// dan, who answered cat's two goals with three, heads the table with 3.
		assertEquals("dan", rows[rows.length - 1].valueText);
		assertEquals("3", rows[rows.length - 1].subText);
		Online.login(client, "cat", false);
		// The closed game's answer is no longer listed at the next login.
		assertEquals(0, client.answerIds.length);
	}

	@Test
	public void messagesArriveUnreadAreMarkedReadAndDeletedOneByOne() throws Exception {
		PenaltyClient client = Online.client();
		Online.login(client, "fay", true);
		Online.login(client, "eve", true);
		client.sendMessage("Hello fay".getBytes("UTF-8"), "fay", (byte) 0);
		client.sendMessage("Rematch?".getBytes("UTF-8"), "fay", (byte) 0);
		Online.settle(client);

		Online.login(client, "fay", false);
		assertTrue(client.messageReceived);
		ScrollableList list = new ScrollableList(100, 100, 10, 0, 0, SaveStore.graphics, 0, 0, 0, 0, 0, 0);
		assertTrue(SaveStore.loadMessages(list));
		ActionItem first = (ActionItem) list.getItemAt(0);
		ActionItem second = (ActionItem) list.getItemAt(1);
		assertEquals("eve", first.sender);
		assertEquals("Hello fay", first.text);
		assertEquals("Rematch?", second.text);
		assertFalse(first.isRead);
		// Unread count in the high 16 bits, total in the low ones: two unread of two gives (2 <<
		// 16) + 2, one read leaves (1 << 16) + 2.
		assertEquals((2 << 16) + 2, SaveStore.countMessages());
		SaveStore.updateMessageFlags(first.messageId, 0);
		assertEquals((1 << 16) + 2, SaveStore.countMessages());
		assertEquals(1, SaveStore.removeMessage(first.messageId));
		SaveStore.loadMessages(list);
		assertEquals("Rematch?", ((ActionItem) list.getItemAt(0)).text);
		// The other message is removed as well, so neither of this test's messages stays in the
		// store.
		SaveStore.removeMessage(second.messageId);
	}

	@Test
	public void theAnnouncedCompetitionIsListedWithDetailsAndJoinedOnce() throws Exception {
		PenaltyClient client = Online.client();
		Online.login(client, "gus", true);
		// announced before the login's event 50, the competition waited for the culture
		assertTrue(client.competitionReceived);
		String[] found = SaveStore.searchCompetitions(client.localCountry);
		// Seven strings per competition: this takes the third of the last group and uses it as the
		// table name.
		String table = found[found.length - 7 + 2];

		client.joinCompetition("gus", table);
		Online.settle(client);
		assertTrue(client.joinedCompetition);
		client.joinCompetition("gus", table);
		Online.settle(client);
		// Joining a second time is refused: the flag is cleared and text 62 is shown.
		assertFalse(client.joinedCompetition);
		assertEquals(Online.text(62), client.lastMessage);
		LabelRow[] rows = rows();
		client.showTable(table, rows, new ScreenManager());
		Online.settle(client);
		assertEquals("gus", rows[client.ownRow].valueText);
	}

	@Test
	public void friendsAreListedAddedAndRemoved() throws Exception {
		PenaltyClient client = Online.client();
		Online.login(client, "jon", true);
		Online.login(client, "ivy", true);
		client.changeFriend("jon", true);
		Online.settle(client);
		// A successful change sets this flag both when adding and when removing.
		assertTrue((client.stateFlags & PenaltyClient.friendChangedFlag) != 0);
		client.requestFriends();
		Online.settle(client);
		assertArrayEquals(new String[] {"jon"}, client.friends);
		assertEquals(1, client.friendCount);

		client.changeFriend("jon", false);
		Online.settle(client);
		assertTrue((client.stateFlags & PenaltyClient.friendChangedFlag) != 0);
		// This drops jon from the local list only; the server was told by changeFriend, as the
		// final requestFriends shows.
		client.removeFriend("jon");
		assertEquals(0, client.friendCount);
		client.changeFriend("nobody", true);
		Online.settle(client);
		// An unknown account cannot be added: the failure flag and text 64 are set instead.
		assertTrue((client.stateFlags & PenaltyClient.friendFailedFlag) != 0);
		assertEquals(Online.text(64), client.lastMessage);
		client.requestFriends();
		Online.settle(client);
		assertEquals(0, client.friends.length);
	}

	static Marker[] markers(int[] index) {
		Marker[] markers = new Marker[5];
		for (int i = 0; i < 5; i++) {
			// Shot i gets i + 10, the given angle and i, so each marker's values can be told apart
			// after a round trip.
			markers[i] = new Marker((byte) (i + 10), index[i], (byte) i);
		}
		return markers;
	}

	static LabelRow[] rows() {
		// The font is set on the class before the rows are built; each row starts with an empty
		// title.
		LabelRow.setFont(SaveStore.font);
		LabelRow[] rows = new LabelRow[8];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new LabelRow("", SaveStore.graphics, null);
		}
		return rows;
	}
}
