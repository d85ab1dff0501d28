/*
 * Calls PenaltyClient directly with hand-set state and checks its fields and the commands it puts
 * in the shared queue, without a server answering anything. Login answers are fed as bare codes,
 * table results and events as prepared arrays and Hashtables. The 25-byte record is built by
 * sendAnswer and sendChallenge and read back through readSamples, readDives and readGoals at a
 * chosen index. The last test aims a real CommandMessage at a port nobody listens on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the online jobs: login codes and flags, table rows, the 25-byte challenge
 * records, removing entries, events waiting for the culture, a request without an answer. The
 * client here is never ticked, so what it queues stays in NeutronClient.pendingCommands.
 */
public class OnlineRulesTest {
	private PenaltyClient client;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		SaveStore.ensureCompetitionStore();
	}

	@Before
	public void newClient() {
		// A logged-in state with a user name and a token lets the calls below queue commands
		// without a login round trip.
		client = new PenaltyClient(SaveStore.menu.midlet, null);
		client.stateFlags = PenaltyClient.loggedInFlag;
		client.userName = "me";
		client.transport.authToken = new byte[] {1};
		// The queue is static and shared by every client, so it is emptied here; otherwise last()
		// and command(i) would see another test's commands.
		NeutronClient.pendingCommands.removeAllElements();
	}

	@Test
	public void loginCodesSetTheFlagsAndMessages() {
		// Each pair is a refused login code and the text index the client must show for it; codes
		// 101 and 119 share text 33.
		int[][] refused = {{101, 33}, {102, 34}, {103, 38}, {117, 36}, {119, 33}, {120, 37}};
		for (int i = 0; i < refused.length; i++) {
			// Both fields are reset on every pass, so each code starts from the same logging-in
			// state with one waiting slot.
			client.stateFlags = PenaltyClient.loggingInFlag;
			client.pendingCount = 1;
			client.onLoginAnswer(refused[i][0]);
			assertEquals(PenaltyClient.loginFailedFlag, client.stateFlags);
			assertEquals(SaveStore.texts.getString(refused[i][1]), client.lastMessage);
			// A refusal leaves no waiting slot, unlike the success checked next, which keeps it.
			assertEquals(0, client.pendingCount);
		}
		// success drops the refusal; the login's slot stays counted for its events
		client.stateFlags = PenaltyClient.loggingInFlag | PenaltyClient.loginFailedFlag;
		client.pendingCount = 1;
		client.onLoginAnswer(0);
		assertEquals(PenaltyClient.loggedInFlag, client.stateFlags);
		assertEquals(1, client.pendingCount);
		// a success nobody waits for clears the count and is answered with operation 20
		client.pendingCount = 3;
		client.onLoginAnswer(0);
		// The count drops straight from 3 to 0, not by one.
		assertEquals(0, client.pendingCount);
		assertEquals(20, last().code);
	}

	@Test
	public void tableRowsFillFromTheBottomAndTheLeaderOrTheTopIsAskedFor() {
		LabelRow[] rows = OnlineTest.rows();
		client.showTable("t", rows, new ScreenManager());
		// Two eight-field groups: a leading number, then rank, name, score and four more values;
		// of the second group the client keeps gender 1, team 2, target rating 50 and score 7.
		client.handleResult(0, new String[] {"1", "4", "bob", "9", "0", "3", "70", "60", "2", "5", "ME", "7", "1", "2", "50", "40"});
		// The first group lands in the bottom row (index 7), the second in row 6 above it, and row
		// 5 is hidden.
		assertEquals("4", rows[7].title);
		assertEquals("bob", rows[7].valueText);
		assertTrue(rows[7].selectable);
		// The row named "ME" becomes the player's own row for user name "me", so the names match
		// without regard to case.
		assertEquals(6, client.ownRow);
		// The player's own row cannot be selected, while bob's row can.
		assertFalse(rows[6].selectable);
		assertFalse(rows[5].visible);
		assertEquals(1, client.gender);
		assertEquals(2, client.team);
		assertEquals(50, client.targetRating);
		assertEquals(7, client.score);
		// the first row is rank 4: rank 1 is asked for, one row
		assertEquals(8, last().code);
		assertEquals(new Integer(1), last().parameters.get(NeutronClient.CODE_35));
		assertEquals(new Integer(1), last().parameters.get(NeutronClient.CODE_29));

		// a table without the player: the top seven
		client.showTable("t", rows, new ScreenManager());
		client.handleResult(114, null);
		assertEquals(new Integer(-1), last().parameters.get(NeutronClient.CODE_35));
		assertEquals(new Integer(7), last().parameters.get(NeutronClient.CODE_29));
	}

	@Test
	public void theRecordPacksAnglesAboveNinetyNegativeAndIsReadBackAtItsIndex() {
		// Angles 0, 90, 232, 270 and 359 cover the values on both sides of 90.
		Marker[] shots = OnlineTest.markers(new int[] {0, 90, 232, 270, 359});
		client.sendAnswer("g", shots, new byte[] {1, 2, 3, 4, 5}, new byte[] {1, 0, 1, 0, 1});
		byte[] record = (byte[]) last().parameters.get(new Byte((byte) 0x69));
		// Five angle bytes, where an angle above 90 is stored as angle minus 360 (232 gives -128,
		// 359 gives -1), then the markers' two other values as five bytes each (0..4, then
		// 10..14), then five dive bytes and five goal bytes: 25 in all.
		assertArrayEquals(new byte[] {0, 90, -128, -90, -1, 0, 1, 2, 3, 4, 10, 11, 12, 13, 14, 1, 2, 3, 4, 5, 1, 0, 1, 0, 1}, record);
		client.sendChallenge("t", 0, 0, "bob", 5, 3, shots, new byte[] {1, 2, 3, 4, 5}, new byte[] {1, 0, 1, 0, 1});
		assertArrayEquals(record, (byte[]) last().parameters.get(new Byte((byte) 0x68)));
		// The count of goals passed to sendChallenge (3 here) is also kept on the client.
		assertEquals(3, client.challengeGoals);

		client.challengeIds = new String[] {"f", "g"};
		client.challengeRecords = new byte[50];
		// Each record takes 25 bytes, so the record for index 1 starts at byte 25.
		System.arraycopy(record, 0, client.challengeRecords, 25, 25);
		client.challengeIndex = 1;
		Marker[] read = client.readSamples(OnlineTest.markers(new int[5]), true);
		for (int i = 0; i < 5; i++) {
			// Read back at its index, each angle turns into its sent value again, e.g. -128 into
			// 232.
			assertEquals(shots[i].angle, read[i].angle);
			assertEquals(shots[i].power, read[i].power);
		}
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, client.readDives(new byte[5], true));
		assertArrayEquals(new byte[] {1, 0, 1, 0, 1}, client.readGoals(new byte[5], true));
		client.challengeIndex = 2;
		// Index 2 would start at byte 50, past the end of the 50-byte array, so no markers are
		// returned.
		assertNull(client.readSamples(OnlineTest.markers(new int[5]), true));
	}

	@Test
	public void removingKeepsNamesAndRecordsAligned() {
		client.challengeIds = new String[] {"g1", "G2", "g3"};
		client.challengerNames = new String[] {"a", "b", "c"};
		client.challengeTables = new String[] {"t1", "t2", "t3"};
		client.challengeRecords = new byte[75];
		for (int i = 0; i < 75; i++) {
			// Each 25-byte block holds its own number (1, 2, 3), so a moved block can be
			// recognised.
			client.challengeRecords[i] = (byte) (i / 25 + 1);
		}
		// "g2" finds "G2" at index 1: ids match regardless of case, and the index of the removed
		// entry is returned.
		assertEquals(1, client.removeChallenge("g2"));
		assertArrayEquals(new String[] {"g1", "g3"}, client.challengeIds);
		assertArrayEquals(new String[] {"a", "c"}, client.challengerNames);
		assertArrayEquals(new String[] {"t1", "t3"}, client.challengeTables);
		// After removal the last byte of the second block is 3: the third record moved up to close
		// the gap.
		assertEquals(3, client.challengeRecords[49]);
		// a name that is not listed removes nothing
		assertEquals(-1, client.removeChallenge("g4"));
		assertArrayEquals(new String[] {"g1", "g3"}, client.challengeIds);

		client.answerIds = new String[] {"p1", "p2"};
		client.answerRecords = new byte[50];
		client.answerRecords[25] = 2;
		assertEquals(0, client.removeAnswer("P1"));
		assertArrayEquals(new String[] {"p2"}, client.answerIds);
		// The record at byte 25 moved to byte 0 when the first answer was removed.
		assertEquals(2, client.answerRecords[0]);
		assertEquals(-1, client.removeAnswer("p3"));
		assertArrayEquals(new String[] {"p2"}, client.answerIds);

		client.friends = new String[] {"Jon", "ivy"};
		// Friends also match regardless of case, and the count follows the array.
		client.removeFriend("jon");
		assertArrayEquals(new String[] {"ivy"}, client.friends);
		assertEquals(1, client.friendCount);
		client.removeFriend("kim");
		assertArrayEquals(new String[] {"ivy"}, client.friends);
	}

	@Test
	public void eventsBeforeTheCultureWaitForEventFiftyThenGoOutInOrder() {
		// the brand the JAD gives
		SaveStore.brand = "None";
		client.dispatchEvent(103, event(new Object[] {new Byte((byte) 0x76), "cup", new Byte((byte) 0x6d), "FR,GB"}));
		client.dispatchEvent(103, event(new Object[] {new Byte((byte) 0x76), "cup_Other", new Byte((byte) 0x6d), "*"}));
		client.dispatchEvent(104, event(new Object[] {new Byte((byte) 0x80), new byte[] {7}, new Byte((byte) 0x87), new Byte((byte) 0), new Byte((byte) 0x6d), "US"}));
		client.dispatchEvent(104, event(new Object[] {new Byte((byte) 0x80), new byte[] {8}, new Byte((byte) 0x87), new Byte((byte) 0), new Byte((byte) 0x6d), "*"}));
		// Until event 50 arrives, neither competition nor message queues anything.
		assertEquals(0, NeutronClient.pendingCommands.size());

		client.dispatchEvent(50, event(new Object[] {"Utc", new Long(System.currentTimeMillis()), "Culture", "en-GB"}));
		// The country is taken from the part after the dash in the culture "en-GB".
		assertEquals("GB", client.localCountry);
		assertTrue(client.noProfile);
		// the refresh, the GB competition's details (not the one for another brand), the message for
		// everyone (not the one for US)
		assertEquals(3, NeutronClient.pendingCommands.size());
		// The held-back commands go out in the order their events came, after the refresh.
		assertEquals(0x68, command(0).code);
		assertEquals(0x6a, command(1).code);
		assertEquals("cup", command(1).parameters.get(new Byte((byte) 0x76)));
		assertEquals(0x6c, command(2).code);
		assertArrayEquals(new byte[] {8}, (byte[]) command(2).parameters.get(new Byte((byte) 0x80)));
	}

	@Test
	public void aRequestWithoutAnAnswerReturnsFortyTwo() throws Exception {
		// Binding to port 0 gets a free port; closing the socket at once leaves nothing listening
		// on it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		CommandMessage message = new CommandMessage("http://127.0.0.1:" + port + "/router/", null, (byte) 47);
		message.put(NeutronClient.CODE_44, "me");
		assertEquals(42, message.execute());
		// With no answer, the message keeps no answer object.
		assertNull(message.answer);
	}

	/**
	 * Keys and values alternate in the array, so its length must be even or the last read of
	 * pairs[i + 1] runs past the end.
	 */
	private static Hashtable event(Object[] pairs) {
		Hashtable event = new Hashtable();
		for (int i = 0; i < pairs.length; i += 2) {
			event.put(pairs[i], pairs[i + 1]);
		}
		return event;
	}

	private static CommandMessage command(int index) {
		return (CommandMessage) NeutronClient.pendingCommands.elementAt(index);
	}

	private static CommandMessage last() {
		return (CommandMessage) NeutronClient.pendingCommands.lastElement();
	}
}
