/*
 * Builds a table of the session's players from a roster answer and keeps it current from server
 * events. names, actorStates and skills are parallel arrays indexed by actor number, and addPlayer
 * grows them together. handleEvent also copies poll settings into NeutronClient, and sendJoin
 * queues a command for NeutronClient to send.
 */
import java.util.Hashtable;

/**
 * Players of the current session: names, states and skill values indexed by actor number,
 * updated from server events.
 */
public final class PlayerRoster {
  public int count;
  public String[] names;
  public int[] actorStates;
  public int[] skills;
  private GameClient session;
  private String playerName;
  public static final Integer MAX_EVENTS = new Integer(15);

  public PlayerRoster(CommandMessage response, GameClient owner) {
    playerName = (String) response.get(NeutronClient.CODE_4);
    session = owner;

    int requested = ((Integer) response.get(NeutronClient.CODE_5)).intValue();
    count = ((Integer) response.get(NeutronClient.CODE_6)).intValue();
    // One slot more than count, so index count is valid. Example: count 3 gives length 4, and a
    // player with actorNr 6 later grows all three arrays to length 7.
    int initialSize = Math.max(count, 0) + 1;
    names = new String[initialSize];
    actorStates = new int[initialSize];
    skills = new int[initialSize];

    int active = ((Integer) response.get(NeutronClient.CODE_9)).intValue();
    // entries come in groups of four: actor number, name, state, skill
    String[] playerList = (String[]) response.get(NeutronClient.CODE_11);
    // The list length must be a multiple of four. Numbers are parsed with Integer.valueOf, so a
    // non-numeric entry throws NumberFormatException.
    int bound = playerList.length;
    for (int idx = 0; idx < bound; idx += 4) {
      int actorNr = Integer.valueOf(playerList[idx]).intValue();
      String username = playerList[idx + 1];
      int state = Integer.valueOf(playerList[idx + 2]).intValue();
      int skill = Integer.valueOf(playerList[idx + 3]).intValue();
      addPlayer(actorNr, username, state, skill);
    }

    // Building a roster switches NeutronClient's current timeout to the poll frequency.
    NeutronClient.currentTimeout = NeutronClient.pollFreq;
  }

  private void addPlayer(int actorNr, String username, int state, int skill) {
    // Negative numbers are ignored, and so is Integer.MAX_VALUE, for which actorNr + 1 would
    // overflow.
    if (actorNr < 0 || actorNr == Integer.MAX_VALUE)
      return;
    // All three arrays grow to exactly actorNr + 1 and keep their old entries; an existing slot is
    // simply overwritten.
    if (actorNr >= names.length) {
      String[] tmpNames = new String[actorNr + 1];
      System.arraycopy(names, 0, tmpNames, 0, names.length);
      names = tmpNames;
      int[] tmpStates = new int[actorNr + 1];
      System.arraycopy(actorStates, 0, tmpStates, 0, actorStates.length);
      actorStates = tmpStates;
      int[] tmpSkills = new int[actorNr + 1];
      System.arraycopy(skills, 0, tmpSkills, 0, skills.length);
      skills = tmpSkills;
    }
    names[actorNr] = username;
    actorStates[actorNr] = state;
    skills[actorNr] = skill;
  }

  public final void handleEvent(int code, Hashtable data) {
    int freq;
    int idle;
    int mult;
    // Codes 0, 1 and 2 set a known actor's state to 1, 2 and 3, and numbers outside the arrays are
    // ignored rather than growing them. Code 5 adds or replaces a player with state 1.
    switch (code) {
      case 3:
        break;
      case 4:
        break;
      case 5:
        int actorNr = ((Integer) data.get("ActorNr")).intValue();
        String username = (String) data.get("Username");
        int state = 1;
        int skill = ((Integer) data.get("Skill")).intValue();
        addPlayer(actorNr, username, state, skill);
        break;
      case 0:
        actorNr = ((Integer) data.get("ActorNr")).intValue();
        if (actorNr >= 0 && actorNr < actorStates.length)
          actorStates[actorNr] = 1;
        break;
      case 1:
        actorNr = ((Integer) data.get("ActorNr")).intValue();
        if (actorNr >= 0 && actorNr < actorStates.length)
          actorStates[actorNr] = 2;
        break;
      case 53:
        freq = ((Integer) data.get("PollFreq")).intValue();
        // A negative value leaves that poll setting unchanged; each of the three is checked on its
        // own.
        if (freq >= 0)
          NeutronClient.pollFreq = freq;
        idle = ((Integer) data.get("PollIdle")).intValue();
        if (idle >= 0)
          NeutronClient.pollIdle = idle;
        mult = ((Integer) data.get("PollMult")).intValue();
        if (mult >= 0)
          NeutronClient.pollMult = mult;
        break;
      case 2:
        actorNr = ((Integer) data.get("ActorNr")).intValue();
        if (actorNr >= 0 && actorNr < actorStates.length)
          actorStates[actorNr] = 3;
    }
  }

  public final void sendJoin() {
    // Only appends to the queue; the command is sent when NeutronClient.checkTimeout finds it at
    // the head.
    CommandMessage command = new CommandMessage(session.routerUrl, session.authToken, (byte) 30);

    command.put(NeutronClient.CODE_4, playerName);
    NeutronClient.pendingCommands.addElement(command);
  }
}
