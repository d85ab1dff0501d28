import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import server.PenaltyServer;

/**
 * The stand-in server started in this JVM on a free loopback port, and PenaltyClients pointed at
 * it (the headless host has no JAD, so the URL fields the client reads are set here).
 */
final class Online {
	/**
	 * Static, so one server serves every test in the JVM; accounts and tables persist between
	 * tests.
	 */
	static PenaltyServer server;
	static String url;

	static synchronized void start() throws Exception {
		Phone.start();
		// as the online screen does on entering: the store the competition details are checked in
		SaveStore.ensureCompetitionStore();
		if (server == null) {
			server = new PenaltyServer();
			// Port 0 takes a free port; the URL uses the port start returns.
			url = "http://127.0.0.1:" + server.start(0);
		}
	}

	/** From the main menu to the online screen with the keys; the first visit shows its info page. */
	static PenaltyGameScreen enter() throws Exception {
		start();
		Thread.sleep(500);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Page 15 is the info page. FIRE passes it.
		Pages.waitForPage(15);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> SaveStore.menu.screen == SaveStore.screens[3], 5000);
		PenaltyGameScreen screen = (PenaltyGameScreen) SaveStore.screens[3];
		// The screen's client exists only once the screen is shown, so it is pointed at the server
		// here.
		point(screen.client);
		return screen;
	}

	/**
	 * Types the values into the fields of the box that opens and takes its OK command: the headless
	 * host has no soft buttons, so the command is handed to the form's listener.
	 */
	static void submit(String... values) throws Exception {
		Phone.waitFor(() -> SaveStore.menu.midlet.display.getCurrent() instanceof SettingsForm, 5000);
		SettingsForm form = (SettingsForm) SaveStore.menu.midlet.display.getCurrent();
		for (int i = 0; i < values.length; i++) {
			((TextField) form.get(i + 1)).setString(values[i]);
		}
		// getCommands is not public.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector list = (Vector) commands.invoke(form);
		for (int i = list.size() - 1; i >= 0; i--) {
			Command command = (Command) list.elementAt(i);
			if (command.getCommandType() == Command.OK) {
				form.commandAction(command, form);
			}
		}
	}

	static PenaltyClient client() {
		PenaltyClient client = new PenaltyClient(SaveStore.menu.midlet, null);
		point(client);
		return client;
	}

	static void point(PenaltyClient client) {
		client.transport.setRouterUrl(url + "/router/");
		client.transport.secondaryUrl = url + "/game/";
	}

	/** Ticks the client as the online screen does until every queued command is answered. */
	static void settle(PenaltyClient client) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// 300 ticks in a row with nothing queued and nothing sending are needed; any activity
		// resets the count. After 15 s this fails.
		for (int quiet = 0; quiet < 300;) {
			client.tick();
			Thread.sleep(1);
			quiet = NeutronClient.pendingCommands.isEmpty() && !NeutronClient.sending ? quiet + 1 : 0;
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer");
			}
		}
	}

	/** Logs in (or registers) and waits for the answers the login brings. */
	static void login(PenaltyClient client, String name, boolean create) throws InterruptedException {
		// Logs out and resets first, so nothing from the last account carries over.
		if (client.isLoggedIn()) {
			client.logout();
			settle(client);
			client.reset();
		}
		if (create) {
			client.createAccount(name, "pw1");
		} else {
			client.login(name, "pw1");
		}
		settle(client);
	}

	static String text(int id) {
		return SaveStore.texts.getString(id);
	}
}
