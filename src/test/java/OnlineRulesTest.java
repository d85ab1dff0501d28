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
		client = new PenaltyClient(SaveStore.menu.midlet, null);
		client.stateFlags = PenaltyClient.activeFlag;
		client.currentAddress = "me";
		client.transport.authToken = new byte[] {1};
		NeutronClient.pendingCommands.removeAllElements();
	}

	@Test
	public void loginCodesSetTheFlagsAndMessages() {
		int[][] refused = {{101, 33}, {102, 34}, {103, 38}, {117, 36}, {119, 33}, {120, 37}};
		for (int i = 0; i < refused.length; i++) {
			client.stateFlags = PenaltyClient.pendingFlag;
			client.pendingCount = 1;
			client.handleCode(refused[i][0]);
			assertEquals(PenaltyClient.cancelFlag, client.stateFlags);
			assertEquals(SaveStore.texts.getString(refused[i][1]), client.lastMessage);
			assertEquals(0, client.pendingCount);
		}
		// success drops the refusal; the login's slot stays counted for its events
		client.stateFlags = PenaltyClient.pendingFlag | PenaltyClient.cancelFlag;
		client.pendingCount = 1;
		client.handleCode(0);
		assertEquals(PenaltyClient.activeFlag, client.stateFlags);
		assertEquals(1, client.pendingCount);
		// a success nobody waits for clears the count and is answered with operation 20
		client.pendingCount = 3;
		client.handleCode(0);
		assertEquals(0, client.pendingCount);
		assertEquals(20, last().code);
	}

	@Test
	public void tableRowsFillFromTheBottomAndTheLeaderOrTheTopIsAskedFor() {
		LabelRow[] rows = OnlineTest.rows();
		client.start("t", rows, new ScreenManager());
		client.handleResult(0, new String[] {"1", "4", "bob", "9", "0", "3", "70", "60", "2", "5", "ME", "7", "1", "2", "50", "40"});
		assertEquals("4", rows[7].title);
		assertEquals("bob", rows[7].valueText);
		assertTrue(rows[7].selectable);
		assertEquals(6, client.matchedIndex);
		assertFalse(rows[6].selectable);
		assertFalse(rows[5].visible);
		assertEquals(1, client.rowIndex);
		assertEquals(2, client.colIndex);
		assertEquals(50, client.maxRow);
		assertEquals(7, client.extraValue);
		// the first row is rank 4: rank 1 is asked for, one row
		assertEquals(8, last().code);
		assertEquals(new Integer(1), last().parameters.get(NeutronClient.CODE_35));
		assertEquals(new Integer(1), last().parameters.get(NeutronClient.CODE_29));

		// a table without the player: the top seven
		client.start("t", rows, new ScreenManager());
		client.handleResult(114, null);
		assertEquals(new Integer(-1), last().parameters.get(NeutronClient.CODE_35));
		assertEquals(new Integer(7), last().parameters.get(NeutronClient.CODE_29));
	}

	@Test
	public void theRecordPacksAnglesAboveNinetyNegativeAndIsReadBackAtItsIndex() {
		Marker[] shots = OnlineTest.markers(new int[] {0, 90, 232, 270, 359});
		client.sendLayout("g", shots, new byte[] {1, 2, 3, 4, 5}, new byte[] {1, 0, 1, 0, 1});
		byte[] record = (byte[]) last().parameters.get(new Byte((byte) 0x69));
		assertArrayEquals(new byte[] {0, 90, -128, -90, -1, 0, 1, 2, 3, 4, 10, 11, 12, 13, 14, 1, 2, 3, 4, 5, 1, 0, 1, 0, 1}, record);
		client.sendRegistration("t", 0, 0, "bob", 5, 3, shots, new byte[] {1, 2, 3, 4, 5}, new byte[] {1, 0, 1, 0, 1});
		assertArrayEquals(record, (byte[]) last().parameters.get(new Byte((byte) 0x68)));
		assertEquals(3, client.checksum);

		client.actorNames = new String[] {"f", "g"};
		client.actorData = new byte[50];
		System.arraycopy(record, 0, client.actorData, 25, 25);
		client.actorIndex = 1;
		Marker[] read = client.readSlots(OnlineTest.markers(new int[5]), true);
		for (int i = 0; i < 5; i++) {
			assertEquals(shots[i].angle, read[i].angle);
			assertEquals(shots[i].power, read[i].power);
		}
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, client.readStats(new byte[5], true));
		assertArrayEquals(new byte[] {1, 0, 1, 0, 1}, client.readBonuses(new byte[5], true));
		client.actorIndex = 2;
		assertNull(client.readSlots(OnlineTest.markers(new int[5]), true));
	}

	@Test
	public void removingKeepsNamesAndRecordsAligned() {
		client.actorNames = new String[] {"g1", "G2", "g3"};
		client.actorTags = new String[] {"a", "b", "c"};
		client.actorIds = new String[] {"t1", "t2", "t3"};
		client.actorData = new byte[75];
		for (int i = 0; i < 75; i++) {
			client.actorData[i] = (byte) (i / 25 + 1);
		}
		assertEquals(1, client.removeActor("g2"));
		assertArrayEquals(new String[] {"g1", "g3"}, client.actorNames);
		assertArrayEquals(new String[] {"a", "c"}, client.actorTags);
		assertArrayEquals(new String[] {"t1", "t3"}, client.actorIds);
		assertEquals(3, client.actorData[49]);
		// a name that is not listed removes nothing
		assertEquals(-1, client.removeActor("g4"));
		assertArrayEquals(new String[] {"g1", "g3"}, client.actorNames);

		client.peerNames = new String[] {"p1", "p2"};
		client.peerData = new byte[50];
		client.peerData[25] = 2;
		assertEquals(0, client.removePeerEntry("P1"));
		assertArrayEquals(new String[] {"p2"}, client.peerNames);
		assertEquals(2, client.peerData[0]);
		assertEquals(-1, client.removePeerEntry("p3"));
		assertArrayEquals(new String[] {"p2"}, client.peerNames);

		client.peerList = new String[] {"Jon", "ivy"};
		client.removePeer("jon");
		assertArrayEquals(new String[] {"ivy"}, client.peerList);
		assertEquals(1, client.peerCount);
		client.removePeer("kim");
		assertArrayEquals(new String[] {"ivy"}, client.peerList);
	}

	@Test
	public void eventsBeforeTheCultureWaitForEventFiftyThenGoOutInOrder() {
		// the brand the JAD gives
		SaveStore.brand = "None";
		client.dispatchEvent(103, event(new Object[] {new Byte((byte) 0x76), "cup", new Byte((byte) 0x6d), "FR,GB"}));
		client.dispatchEvent(103, event(new Object[] {new Byte((byte) 0x76), "cup_Other", new Byte((byte) 0x6d), "*"}));
		client.dispatchEvent(104, event(new Object[] {new Byte((byte) 0x80), new byte[] {7}, new Byte((byte) 0x87), new Byte((byte) 0), new Byte((byte) 0x6d), "US"}));
		client.dispatchEvent(104, event(new Object[] {new Byte((byte) 0x80), new byte[] {8}, new Byte((byte) 0x87), new Byte((byte) 0), new Byte((byte) 0x6d), "*"}));
		assertEquals(0, NeutronClient.pendingCommands.size());

		client.dispatchEvent(50, event(new Object[] {"Utc", new Long(System.currentTimeMillis()), "Culture", "en-GB"}));
		assertEquals("GB", client.localCountry);
		assertTrue(client.noActorInfo);
		// the refresh, the GB competition's details (not the one for another brand), the message for
		// everyone (not the one for US)
		assertEquals(3, NeutronClient.pendingCommands.size());
		assertEquals(0x68, command(0).code);
		assertEquals(0x6a, command(1).code);
		assertEquals("cup", command(1).parameters.get(new Byte((byte) 0x76)));
		assertEquals(0x6c, command(2).code);
		assertArrayEquals(new byte[] {8}, (byte[]) command(2).parameters.get(new Byte((byte) 0x80)));
	}

	@Test
	public void aRequestWithoutAnAnswerReturnsFortyTwo() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		CommandMessage message = new CommandMessage("http://127.0.0.1:" + port + "/router/", null, (byte) 47);
		message.put(NeutronClient.CODE_44, "me");
		assertEquals(42, message.execute());
		assertNull(message.answer);
	}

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
