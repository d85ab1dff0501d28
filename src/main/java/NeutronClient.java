/*
 * Runs a queue of server commands one at a time and applies their answers to shared static state.
 * Commands are appended to pendingCommands. checkTimeout starts the head command on a PollThread
 * through sendPending, resends it after 20 seconds without a result and gives up after the third
 * timeout. The thread passes each finished command to handleResponse. That method stores the auth
 * token and router address, dispatches by command code to the GameClient session, its PlayerRoster
 * and the PenaltyClient handler, and feeds any carried events through processEvents. Except for
 * kind 5 answers, it then dequeues the head and clears sending. The user name is kept in record 1
 * of a record store.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Client for a Neutron game server. Queues commands, runs them one at a time on a PollThread,
 * handles their responses and keeps the user name in a record store.
 */
public final class NeutronClient {
  /**
   * Boxed byte keys passed to CommandMessage.get and put; the number in each name is the key's
   * value.
   */
  public static final Byte CODE_0 = new Byte((byte) 0);
  public static final Byte CODE_2 = new Byte((byte) 2);
  public static final Byte CODE_3 = new Byte((byte) 3);
  public static final Byte CODE_4 = new Byte((byte) 4);
  public static final Byte CODE_5 = new Byte((byte) 5);
  public static final Byte CODE_6 = new Byte((byte) 6);
  public static final Byte CODE_8 = new Byte((byte) 8);
  public static final Byte CODE_9 = new Byte((byte) 9);
  public static final Byte CODE_10 = new Byte((byte) 10);
  public static final Byte CODE_11 = new Byte((byte) 11);
  public static final Byte CODE_12 = new Byte((byte) 12);
  public static final Byte CODE_13 = new Byte((byte) 13);
  public static final Byte CODE_16 = new Byte((byte) 16);
  public static final Byte CODE_17 = new Byte((byte) 17);
  public static final Byte CODE_24 = new Byte((byte) 24);
  public static final Byte CODE_25 = new Byte((byte) 25);
  public static final Byte CODE_26 = new Byte((byte) 26);
  public static final Byte CODE_27 = new Byte((byte) 27);
  public static final Byte CODE_29 = new Byte((byte) 29);
  public static final Byte CODE_30 = new Byte((byte) 30);
  public static final Byte CODE_33 = new Byte((byte) 33);
  public static final Byte CODE_35 = new Byte((byte) 35);
  public static final Byte CODE_38 = new Byte((byte) 38);
  public static final Byte CODE_39 = new Byte((byte) 39);
  public static final Byte CODE_40 = new Byte((byte) 40);
  public static final Byte CODE_41 = new Byte((byte) 41);
  public static final Byte CODE_44 = new Byte((byte) 44);
  public static final Byte CODE_45 = new Byte((byte) 45);
  public static final Byte CODE_46 = new Byte((byte) 46);
  public static final Byte CODE_47 = new Byte((byte) 47);
  public static final Byte CODE_48 = new Byte((byte) 48);
  public static final Byte CODE_49 = new Byte((byte) 49);
  public static final Byte CODE_53 = new Byte((byte) 53);
  public static final Byte CODE_54 = new Byte((byte) 54);
  public static final Byte CODE_55 = new Byte((byte) 55);
  public static final Byte CODE_56 = new Byte((byte) 56);
  public static final Byte CODE_57 = new Byte((byte) 57);
  public static final Byte CODE_58 = new Byte((byte) 58);
  public static final Byte CODE_61 = new Byte((byte) 61);
  public static final Byte CODE_63 = new Byte((byte) 63);
  /**
   * Equal by value to CODE_0, though a separate object.
   */
  public static final Byte CODE_0_ALT = new Byte((byte) 0);
  public static final Byte CODE_1_ALT = new Byte((byte) 1);
  public static NeutronClient instance = new NeutronClient();
  /**
   * Commands waiting to run. The head is the one in flight and stays there until handleResponse
   * removes it.
   */
  public static Vector pendingCommands = new Vector();
  public static PollThread poller = null;
  public static GameClient session = null;
  public static PenaltyClient eventHandler;
  /**
   * Timeouts counted for the head command; reset to 0 whenever checkTimeout starts a fresh send.
   */
  public static int retryCount;
  /**
   * Next sequence number given to a re-queued command; being a short, it wraps after 32767.
   */
  public static short commandSeq;
  public static long elapsedMillis;
  private static long lastSendTime;
  /**
   * True from sendPending until handleResponse finishes a non-kind-5 answer; while it is true,
   * checkTimeout watches for a timeout instead of sending.
   */
  public static boolean sending;
  /**
   * Set after the third timeout; from then on checkTimeout returns at once until this is cleared.
   */
  public static boolean gaveUp;
  /**
   * Times in milliseconds. currentTimeout starts at timeoutMillis, drops to shortTimeoutMillis on
   * a successful code 43 answer and is set to pollFreq whenever a PlayerRoster is built.
   */
  public static int timeoutMillis = 30000;
  public static int shortTimeoutMillis = 8000;
  public static int pollFreq = 4000;
  /**
   * pollIdle and pollMult shape the back-off in processEvents, and a pollIdle of 0 turns it off;
   * PlayerRoster event 53 can change all three poll settings.
   */
  public static int pollIdle = 0;
  public static int pollMult = 3;
  public static boolean enabled = true;
  public static int currentTimeout = timeoutMillis;
  /**
   * When false, incoming events are still queued but not dispatched; pollInterval is the
   * multiplier from 1 up to pollMult computed in processEvents.
   */
  public static boolean polling = true;
  public static int pollInterval = 1;
  public static int idleCount;
  public static CommandMessage pendingRequest;
  public static Vector eventQueue = new Vector();
  /**
   * Holds each value read from a response while it is checked for null.
   */
  public static Object scratch;

  private NeutronClient() {
  }

  /**
   * Each call either starts the head command or checks the one in flight for a timeout. Example:
   * sent at t=0, timeouts after 20 s and 40 s resend with retryCount 1 and 2. The third timeout,
   * about 60 s after the first send, gives up and reports 202 if there is no auth token, or 200 if
   * there is one.
   */
  public static void checkTimeout() {
    if (gaveUp)
      return;
    if (!sending) {
      // Vector's own methods lock this same object, so no element can be added or removed between
      // the size check and sendPending reading the head.
      synchronized (pendingCommands) {
        if (pendingCommands.size() > 0) {
          retryCount = 0;
          sendPending();
        }
      }
    } else if (sending && poller.lastResult == -1) {
      elapsedMillis = System.currentTimeMillis() - lastSendTime;
      // resend after 20 s without a result; give up after the third attempt
      if (elapsedMillis > 20000L) {
        retryCount++;
        if (retryCount < 3) {
          // A thread still inside execute is marked stopped, so it skips handleResponse when it
          // returns; sendPending then sees stopped and starts a new PollThread.
          if (poller.busy)
            poller.stop();
          sendPending();
          eventHandler.onCode(0);
          // sendPending already set lastSendTime; setting it again means the next 20 s are counted
          // from after onCode(0) returns.
          lastSendTime = System.currentTimeMillis();
        } else {
          sending = false;
          gaveUp = true;
          if (poller.busy)
            poller.stop();
          if (session.authToken == null)
            eventHandler.onCode(202);
          else
            eventHandler.onCode(200);
        }
      }
    }
  }

  public static void cancelPoll() {
    if (poller != null)
      poller.cancel();
  }

  /**
   * Hands the head of the queue to the poller without removing it, so the queue must not be empty.
   */
  private static void sendPending() {
    sending = true;
    lastSendTime = System.currentTimeMillis();
    // Any pending GameClient bytes ride along on the head command under CODE_61 and are then
    // cleared, so a resend does not attach them twice.
    if (GameClient.pendingBytes.length > 0) {
      ((CommandMessage) pendingCommands.elementAt(0)).put(CODE_61, GameClient.pendingBytes);
      GameClient.pendingBytes = new byte[0];
    }
    // A new thread is started only when none exists or the old one was stopped. Otherwise the idle
    // thread is reused, and setCommand clears its stopped flag.
    if (poller == null || poller.stopped)
      poller = new PollThread(instance);
    poller.setCommand((CommandMessage) pendingCommands.elementAt(0));
  }

  /**
   * Merges newly received events into eventQueue and dispatches them in order while polling is
   * true.
   */
  private static void processEvents(Vector events) {
    long currentTime = System.currentTimeMillis();
    // the poll interval grows with consecutive answers without events, up to pollMult
    if (pollIdle > 0 && polling) {
      if (events == null || events.size() == 0) {
        idleCount++;
        // Example with pollIdle 2 and pollMult 3: idle answers 1 to 5 give intervals 1, 2, 2, 3,
        // 3, and any answer that carries events resets the interval to 1.
        pollInterval = idleCount / pollIdle + 1;
        pollInterval = Math.min(pollInterval, pollMult);
      } else {
        idleCount = 0;
        pollInterval = 1;
      }
    }
    if (events != null && events.size() > 0) {
      if (eventQueue.size() == 0) {
        // An empty queue is replaced by the incoming Vector itself. Otherwise its elements are
        // copied over and the incoming Vector is emptied.
        eventQueue = events;
      } else {
        int count = events.size();
        for (int idx = 0; idx < count; idx++) {
          eventQueue.addElement(events.elementAt(idx));
        }
        events.removeAllElements();
      }
    }
    if (polling && eventQueue.size() != 0) {
      Hashtable event = null;
      // Each event is a Hashtable with a Byte under "Code". The roster sees it before the handler,
      // and it is removed only after both. If a handler turns polling off, the rest stay queued.
      while (polling && eventQueue.size() > 0) {
        event = (Hashtable) eventQueue.elementAt(0);
        byte code = ((Byte) event.get("Code")).byteValue();
        if (session.roster != null)
          session.roster.handleEvent(code, event);
        eventHandler.dispatchEvent(code, event);
        eventQueue.removeElementAt(0);
      }
    }
  }

  /**
   * Called by PollThread with the command it just executed, whose status, code and values are read
   * here.
   */
  public static void handleResponse(CommandMessage response) {
    // A token or address in the answer overwrites the session's values before any code-specific
    // handling.
    scratch = response.get(CODE_3);

    if (scratch != null)
      session.authToken = (byte[]) scratch;
    scratch = response.get(CODE_2);

    if (scratch != null) {
      if (response.kind == 6)
        session.secondaryUrl = (String) scratch;
      else
        session.setRouterUrl((String) scratch);
    }
    // Kind 6 answers go only to onMessage and skip the code switch; event processing below still
    // runs for them.
    if (response.kind == 6) {
      eventHandler.onMessage(response.status, response.code, response.answer);
    } else
      switch (response.code) {
        case 2:
        case 6:
          response.get(CODE_13);
          eventHandler.decrementPending();
          break;
        case 5:
          response.get(CODE_24);
          break;
        case 8:
        case 9:
        case 10:
          eventHandler.handleResult(response.status, (String[]) response.get(CODE_41));
          break;
        case 11:
          if (response.status == 0) {
            int errCount = ((Integer) response.get(CODE_35)).intValue();
          }
          break;
        case 13:
        case 19:
        case 47:
        case 49:
          session.onResponse(response);
          eventHandler.onLoginAnswer(response.status);
          break;
        case 14:
          response.get(CODE_8);
          break;
        case 15:
        case 16:
          response.get(CODE_33);
          break;
        case 17:
        case 31:
          if (response.status == 0) {
            // A successful 17 or 31 drops the roster and restores the long timeout.
            session.roster = null;
            currentTimeout = timeoutMillis;
          }
          break;
        case 18:
        case 24:
        case 26:
          // The roster is rebuilt only on success, but the handler is told the status either way.
          if (response.status == 0)
            session.roster = new PlayerRoster(response, session);
          eventHandler.onCommand(response.status);
          break;
        case 20:
          session.roster = null;
          session.authToken = null;
          eventHandler.clearPending();
          break;
        case 27:
          eventHandler.onAckCount(response.status);
          break;
        case 30:
          eventHandler.onAckCount(response.status);
          break;
        case 34:
        case 48:
          response.get(CODE_46);
          break;
        case 36:
        case 37:
          if (response.status == 0) {
            int type = ((Integer) response.get(CODE_57)).intValue();
          }
          break;
        case 38:
          currentTimeout = timeoutMillis;
          if (response.status == 0) {
            boolean isMember = ((Boolean) response.get(CODE_26)).booleanValue();
          }
          break;
        case 42:
          scratch = response.get(CODE_30);


          if (response.status == 0) {
            Vector events = (Vector) scratch;
            // A status-0 answer carrying at least MAX_EVENTS (15) events is appended again with a
            // new sequence. The removal at the end drops only the head entry, so this same object
            // stays queued and runs again.
            if (events.size() >= PlayerRoster.MAX_EVENTS.intValue()) {
              response.sequence = commandSeq++;
              pendingCommands.addElement(response);
            }
          }
          break;
        case 43:
          if (response.status == 0)
            currentTimeout = shortTimeoutMillis;
          if (response.status == 0) {
            short token = ((Short) response.get(CODE_53)).shortValue();
          }
          break;
        case 44:
          // Both counts stay 0 unless the status is 0, but the name list is passed on in either
          // case.
          byte friendCount = 0;
          byte onlineCount = 0;
          if (response.status == 0) {
            friendCount = ((Byte) response.get(CODE_54)).byteValue();
            onlineCount = ((Byte) response.get(CODE_55)).byteValue();
          }
          String[] friends = (String[]) response.get(CODE_11);
          response.get(CODE_56);
          eventHandler.onFriendList(friendCount, onlineCount, friends);
          break;
        case 45:
          int ackStatus = response.status;
          response.get(CODE_44);
          if (response.status == 0)
            ((Byte) response.get(CODE_56)).byteValue();
          eventHandler.onFriendChanged(ackStatus);
          break;
        case 53:
          response.get(CODE_13);
          response.get(CODE_63);
          eventHandler.completeRequest();
          break;
        default:
          break;
      }
    // Every answer, kind 6 included, has its CODE_30 events processed.
    processEvents((Vector) response.get(CODE_30));

    // A kind 5 answer leaves the head queued and sending true. checkTimeout therefore keeps timing
    // it and resends it after 20 s.
    if (response.kind == 5)
      return;

    // The size check keeps an empty queue from throwing.
    if (pendingCommands.size() > 0)
      pendingCommands.removeElementAt(0);
    sending = false;
  }

  /**
   * Keeps a single record. Record 1 is overwritten when the store holds any record; otherwise the
   * first addRecord creates it, since RMS record IDs start at 1.
   */
  public static void saveUser(String user) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore("Neutron.Client.Lib", true);
      final int records = store.getNumRecords();
      byte[] bytes = user.getBytes();
      if (records > 0)
        store.setRecord(1, bytes, 0, bytes.length);
      else
        store.addRecord(bytes, 0, bytes.length);
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      // On failure the store is closed if it was opened, and the name is not saved; nothing is
      // reported to the caller.
      try {
        if (store != null)
          store.closeRecordStore();
      } catch (RecordStoreException ignored) {
      }
    }
  }

  /**
   * Returns null when the store has no record or when opening or reading fails. Bytes are decoded
   * with the platform default encoding, the same one saveUser used to encode them.
   */
  public static String loadUser() {
    String user = null;
    try {
      RecordStore store = RecordStore.openRecordStore("Neutron.Client.Lib", true);
      final int records = store.getNumRecords();
      if (records > 0) {
        user = new String(store.getRecord(1));
      }
      store.closeRecordStore();
    } catch (RecordStoreException e) {
    }
    return user;
  }
}
