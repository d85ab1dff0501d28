import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class GameClient {
    public String version = "2.0.0.3";
    public String login;
    public String password;
    public PlayerRoster connection;
    public boolean pendingLogin;
    public String anonymousName;
    public byte[] authToken;
    public String currentUser;
    private String originalLogin;
    private String originalPassword;
    public String routerUrl;
    public String secondaryUrl;
    public static String note;
    public static String sessionId;
    public String gameName;
    public static byte[] emptyBytes;

    public GameClient(MIDlet midlet, String anonymousName, byte[] sessionBytes, String login, String password, PenaltyClient eventHandler) {
        this.gameName = "";
        this.currentUser = null;
        this.routerUrl = "http://neutron.exit-games.com/router/";
        if(midlet.getAppProperty("Router-URL") != null) {
            this.routerUrl = midlet.getAppProperty("Router-URL");
        }
        if(midlet.getAppProperty("Serial") != null) {
            this.version = midlet.getAppProperty("Serial");
        }

        this.login = login;
        this.password = password;
        this.currentUser = NeutronClient.loadSettings();
        this.pendingLogin = this.currentUser == null;
        NeutronClient.session = this;
        NeutronClient.eventHandler = eventHandler;
        if(sessionBytes != null) {
            System.arraycopy(sessionBytes, 0, CommandMessage.sessionBytes, 10, 4);
        }

        NeutronClient.pendingRequest = new CommandMessage(this.routerUrl, this.authToken, (byte)22);
        this.originalLogin = login;
        this.originalPassword = password;
        this.anonymousName = anonymousName;
    }

    public final void setRouterUrl(String url) {
        this.routerUrl = url;
        if(NeutronClient.pendingRequest != null) {
            NeutronClient.pendingRequest.url = this.routerUrl;
        }

    }

    public static void clearQueue(boolean clearPending) {
        if(clearPending) {
            NeutronClient.pendingCommands.removeAllElements();
        }

        NeutronClient.finished = false;
    }

    private boolean isSameLogin() {
        return this.originalLogin.equals(this.login);
    }

    public final void authenticate(String login, String password, String extra) {
        this.login = login;
        this.password = password;
        note = extra == null?"-":extra;
        this.sendOperation((byte)47);
    }

    public final void createAccount(String login, String password, String extra) {
        this.login = login;
        this.password = password;
        note = extra == null?"-":extra;
        this.sendOperation((byte)49);
    }

    private void sendOperation(byte operation) {
        if(this.originalLogin.equals(this.login) || this.pendingLogin) {
            this.currentUser = this.anonymousName;
        }

        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, (byte[])null, operation)).put(NeutronClient.CODE_47, this.originalLogin);
        message.put(NeutronClient.CODE_48, this.originalPassword);
        message.put(NeutronClient.CODE_17, this.currentUser);
        message.put(NeutronClient.CODE_44, this.login);
        message.put(NeutronClient.CODE_45, this.password);
        message.put(NeutronClient.CODE_16, this.version);
        if(note != null) {
            message.put(NeutronClient.CODE_38, note);
        }

        NeutronClient.pendingCommands.addElement(message);
        if(this.pendingLogin) {
            this.currentUser = null;
        }

    }

    public final void onResponse(CommandMessage response) {
        Integer status;
        if((status = (Integer)response.get(NeutronClient.CODE_0)) != null && status.intValue() == 0 && this.pendingLogin && !this.isSameLogin()) {
            this.currentUser = (String)response.get(NeutronClient.CODE_17);
            NeutronClient.saveSettings(this.currentUser);
            this.pendingLogin = false;
        }

    }

    public final void sendHeartbeat() {
        CommandMessage message = new CommandMessage(this.routerUrl, this.authToken, (byte)20);
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void leaveGame() {
        CommandMessage message = new CommandMessage(this.routerUrl, this.authToken, (byte)44);
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void joinRoom(String user, Byte role) {
        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, this.authToken, (byte)45)).put(NeutronClient.CODE_44, user);
        message.put(NeutronClient.CODE_56, role);
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void sendNames(String[] names) {
        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, this.authToken, (byte)41)).put(NeutronClient.CODE_58, names);
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void sendRecord(long score, byte type, String[] names, String format) {
        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, this.authToken, (byte)2)).put(NeutronClient.CODE_12, new Long(score));
        message.put(NeutronClient.CODE_27, this.gameName);
        message.put(NeutronClient.CODE_49, new Byte(type));
        message.put(NeutronClient.CODE_58, names);
        message.put(NeutronClient.CODE_10, format);
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void sendCreate(int type, int offset, String format, String filter, int count) {
        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, this.authToken, (byte)8)).put(NeutronClient.CODE_35, new Integer(type));
        message.put(NeutronClient.CODE_27, this.gameName);
        addRoomParams(message, offset, format, filter, count);
    }

    public final void sendUpdate(String user, int value, int offset, String format, String filter, int count) {
        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, this.authToken, (byte)10)).put(NeutronClient.CODE_44, user);
        message.put(NeutronClient.CODE_27, this.gameName);
        message.put(NeutronClient.CODE_25, new Integer(value));
        addRoomParams(message, offset, format, filter, count);
    }

    private static void addRoomParams(CommandMessage message, int offset, String format, String filter, int count) {
        if(format == null || format.length() == 0) {
            format = "{i}$${p,2}. {u} ({s})$${u}";
        }

        message.put(NeutronClient.CODE_29, new Integer(offset));
        message.put(NeutronClient.CODE_10, format);
        message.put(NeutronClient.CODE_39, filter);
        message.put(NeutronClient.CODE_40, new Integer(count));
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void sendCustom(byte operation, Hashtable extra) {
        CommandMessage message;
        (message = new CommandMessage(this.secondaryUrl, (byte[])null, operation)).kind = 6;
        message.parameters.put(NeutronClient.CODE_3, this.authToken);
        if(extra != null && extra.keys() != null) {
            Enumeration keys = extra.keys();

            while(keys.hasMoreElements()) {
                Object key;
                message.parameters.put(key = keys.nextElement(), extra.get(key));
            }
        }

        NeutronClient.pendingCommands.addElement(message);
    }

    static {
        byte[] empty = new byte[0];
        emptyBytes = empty;
    }
}
