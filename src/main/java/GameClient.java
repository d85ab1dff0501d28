/*
 * Builds and queues the client's requests to a remote router service: login, account creation,
 * logout, friend and profile changes, score entries, leaderboard pages and custom operations. Each
 * public call creates a CommandMessage, fills it with coded parameters and appends it to
 * NeutronClient.pendingCommands instead of sending it. The constructor must run first. It
 * registers this object and the event handler in NeutronClient's static fields, loads any saved
 * user name and prepares a pending request. onResponse takes the result of a login or account call
 * so that a newly assigned user name is saved.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class GameClient {
    public String version = "2.0.0.3";
    public String login;
    public String password;
    public PlayerRoster roster;
    public boolean userUnsaved;
    public String anonymousName;
    public byte[] authToken;
    public String currentUser;
    private String defaultLogin;
    private String defaultPassword;
    public String routerUrl;
    public String secondaryUrl;
    /**
     * culture is static and shared by every instance. authenticate and createAccount store "-"
     * when given null.
     */
    public static String culture;
    public static String sessionId;
    public String tableName;
    public static byte[] pendingBytes;

    /**
     * When appId is given it needs at least 4 bytes, which are copied into
     * CommandMessage.sessionBytes at offsets 10 to 13. The Router-URL and Serial application
     * properties override the built-in router address and version.
     */
    public GameClient(MIDlet midlet, String anonymousName, byte[] appId, String login, String password, PenaltyClient eventHandler) {
        this.tableName = "";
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
        // A null result means no user name has been saved yet, so the user stays unsaved until a
        // successful response supplies a name.
        this.currentUser = NeutronClient.loadUser();
        this.userUnsaved = this.currentUser == null;
        NeutronClient.session = this;
        NeutronClient.eventHandler = eventHandler;
        if(appId != null) {
            System.arraycopy(appId, 0, CommandMessage.sessionBytes, 10, 4);
        }

        // authToken is still null at this point, so this request is created without a token.
        NeutronClient.pendingRequest = new CommandMessage(this.routerUrl, this.authToken, (byte)22);
        this.defaultLogin = login;
        this.defaultPassword = password;
        this.anonymousName = anonymousName;
    }

    /**
     * The already-created pending request is repointed too; without this it would keep the old
     * address.
     */
    public final void setRouterUrl(String url) {
        this.routerUrl = url;
        if(NeutronClient.pendingRequest != null) {
            NeutronClient.pendingRequest.url = this.routerUrl;
        }

    }

    /**
     * gaveUp is reset on every call, but the queue is emptied only when clearPending is true.
     */
    public static void clearQueue(boolean clearPending) {
        if(clearPending) {
            NeutronClient.pendingCommands.removeAllElements();
        }

        NeutronClient.gaveUp = false;
    }

    private boolean isDefaultLogin() {
        return this.defaultLogin.equals(this.login);
    }

    public final void authenticate(String login, String password, String culture) {
        this.login = login;
        this.password = password;
        GameClient.culture = culture == null?"-":culture;
        this.sendOperation((byte)47);
    }

    public final void createAccount(String login, String password, String culture) {
        this.login = login;
        this.password = password;
        GameClient.culture = culture == null?"-":culture;
        this.sendOperation((byte)49);
    }

    private void sendOperation(byte operation) {
        // For the default login or an unsaved user, the anonymous name is sent in the user field.
        // For an unsaved user, currentUser goes back to null after queuing. For a saved user on
        // the default login, it keeps the anonymous name.
        if(this.defaultLogin.equals(this.login) || this.userUnsaved) {
            this.currentUser = this.anonymousName;
        }

        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, null, operation)).put(NeutronClient.CODE_47, this.defaultLogin);
        message.put(NeutronClient.CODE_48, this.defaultPassword);
        message.put(NeutronClient.CODE_17, this.currentUser);
        message.put(NeutronClient.CODE_44, this.login);
        message.put(NeutronClient.CODE_45, this.password);
        message.put(NeutronClient.CODE_16, this.version);
        if(culture != null) {
            message.put(NeutronClient.CODE_38, culture);
        }

        NeutronClient.pendingCommands.addElement(message);
        if(this.userUnsaved) {
            this.currentUser = null;
        }

    }

    public final void onResponse(CommandMessage response) {
        Integer status;
        // The name is stored only when the response status is 0, no name has been saved yet and
        // the login is not the default one. In every other case nothing changes.
        if((status = (Integer)response.get(NeutronClient.CODE_0)) != null && status.intValue() == 0 && this.userUnsaved && !this.isDefaultLogin()) {
            this.currentUser = (String)response.get(NeutronClient.CODE_17);
            NeutronClient.saveUser(this.currentUser);
            this.userUnsaved = false;
        }

    }

    public final void logout() {
        CommandMessage message = new CommandMessage(this.routerUrl, this.authToken, (byte)20);
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void requestFriends() {
        CommandMessage message = new CommandMessage(this.routerUrl, this.authToken, (byte)44);
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void changeFriend(String friend, Byte add) {
        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, this.authToken, (byte)45)).put(NeutronClient.CODE_44, friend);
        message.put(NeutronClient.CODE_56, add);
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void sendProfile(String[] profile) {
        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, this.authToken, (byte)41)).put(NeutronClient.CODE_58, profile);
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void enterTable(long score, byte type, String[] names, String format) {
        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, this.authToken, (byte)2)).put(NeutronClient.CODE_12, new Long(score));
        message.put(NeutronClient.CODE_27, this.tableName);
        message.put(NeutronClient.CODE_49, new Byte(type));
        message.put(NeutronClient.CODE_58, names);
        message.put(NeutronClient.CODE_10, format);
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void requestTopPage(int firstRank, int rows, String format, String filter, int count) {
        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, this.authToken, (byte)8)).put(NeutronClient.CODE_35, new Integer(firstRank));
        message.put(NeutronClient.CODE_27, this.tableName);
        addPageParams(message, rows, format, filter, count);
    }

    public final void requestPageAround(String user, int offset, int rows, String format, String filter, int count) {
        CommandMessage message;
        (message = new CommandMessage(this.routerUrl, this.authToken, (byte)10)).put(NeutronClient.CODE_44, user);
        message.put(NeutronClient.CODE_27, this.tableName);
        message.put(NeutronClient.CODE_25, new Integer(offset));
        addPageParams(message, rows, format, filter, count);
    }

    /**
     * Shared tail of both page requests. It adds the row count, display format, filter and count,
     * then queues the message, so callers must put their own fields first. A null or empty format
     * is replaced by a built-in template.
     */
    private static void addPageParams(CommandMessage message, int rows, String format, String filter, int count) {
        if(format == null || format.length() == 0) {
            format = "{i}$${p,2}. {u} ({s})$${u}";
        }

        message.put(NeutronClient.CODE_29, new Integer(rows));
        message.put(NeutronClient.CODE_10, format);
        message.put(NeutronClient.CODE_39, filter);
        message.put(NeutronClient.CODE_40, new Integer(count));
        NeutronClient.pendingCommands.addElement(message);
    }

    public final void sendCustom(byte operation, Hashtable parameters) {
        CommandMessage message;
        (message = new CommandMessage(this.secondaryUrl, null, operation)).kind = 6;
        message.parameters.put(NeutronClient.CODE_3, this.authToken);
        if(parameters != null && parameters.keys() != null) {
            Enumeration keys = parameters.keys();

            while(keys.hasMoreElements()) {
                Object key;
                message.parameters.put(key = keys.nextElement(), parameters.get(key));
            }
        }

        NeutronClient.pendingCommands.addElement(message);
    }

    static {
        pendingBytes = new byte[0];
    }
}
