package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the game's online servers, not the real ones: the Neutron router (accounts,
 * tables, friends) and the game's own service (challenges, messages, competitions), for running
 * and testing the game on this machine. Loopback only, all state in memory and lost on exit; every
 * answer is computed from the requests it has received. It speaks the client's CommandMessage
 * format (request: kind, operation, sequence, 14 session bytes, token value, parameter table;
 * answer: operation, status, answer table; values as in writeValue/readValue below) and hands each
 * account its queued events with its next answer (key 30).
 *
 * Start: java -cp penalty-stubs.jar server.PenaltyServer [port] (default 8642).
 */
public final class PenaltyServer {

	/** One account: its password, profile (gender, team, best target, best keeper), friends. */
	public static final class Account {
		public String name;
		String password;
		String[] profile;
		String culture = "en-GB";
		final Vector<String> friends = new Vector<String>();
		final Vector<Hashtable<Object, Object>> events = new Vector<Hashtable<Object, Object>>();
		boolean online;
	}

	/** A challenge: the challenger's 25-byte record and, once answered, the opponent's. */
	static final class Game {
		String id;
		Account from;
		Account to;
		String table;
		byte[] record;
		byte[] answer;
	}

	/** A competition with its own table; entrants join it with operation 0x65. */
	public static final class Competition {
		public String title;
		public String table;
		public String region = "*";
		public long start;
		public long end;
		public int places;
	}

	static final class Message {
		byte[] id;
		Account from;
		Account to;
		String text;
	}

	public final Vector<Competition> competitions = new Vector<Competition>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> sessions = new Hashtable<String, Account>();
	/** table name -> user name -> score, in joining order. */
	private final Map<String, LinkedHashMap<String, Integer>> tables = new Hashtable<String, LinkedHashMap<String, Integer>>();
	private final Map<String, Game> games = new LinkedHashMap<String, Game>();
	private final Vector<Message> messages = new Vector<Message>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		PenaltyServer server = new PenaltyServer();
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
		System.out.println("Penalty stand-in server on http://127.0.0.1:" + port + "/ (router/, game/)");
	}

	public PenaltyServer() {
		// The competition it announces: open from now for two weeks, eight places.
		Competition cup = new Competition();
		cup.title = "Winter Cup";
		cup.table = "wintercup";
		cup.start = System.currentTimeMillis();
		cup.end = cup.start + 14L * 24 * 3600 * 1000;
		cup.places = 8;
		competitions.addElement(cup);
	}

	/** Listens on the loopback address; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		try {
			InputStream body = exchange.getRequestBody();
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = body.read(buffer)) > 0) {
				all.write(buffer, 0, n);
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(all.toByteArray()));
			byte kind = in.readByte();
			byte code = in.readByte();
			in.readShort();
			in.readFully(new byte[14]);
			byte[] token = (byte[]) readValue(in);
			@SuppressWarnings("unchecked")
			Hashtable<Object, Object> params = (Hashtable<Object, Object>) readValue(in);
			Hashtable<Object, Object> answer = new Hashtable<Object, Object>();
			int status;
			synchronized (this) {
				Account user;
				if (kind == 6) {
					user = sessions.get(hex((byte[]) params.get(b(3))));
					status = user == null ? 1 : custom(code, user, params, answer);
				} else if (code == 47 || code == 49) {
					user = null;
					status = code == 47 ? login(params, answer) : create(params, answer);
					if (status == 0) {
						user = sessions.get(hex((byte[]) answer.get(b(3))));
					}
				} else {
					user = token == null ? null : sessions.get(hex(token));
					status = user == null ? 1 : router(code, user, token, params, answer);
				}
				if (user != null && user.events.size() > 0) {
					answer.put(b(30), new Vector<Hashtable<Object, Object>>(user.events));
					user.events.removeAllElements();
				}
			}
			System.out.println((kind == 6 ? "game " : "router ") + code + " " + params.keySet() + " -> " + status);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			data.writeByte(code);
			data.writeInt(status);
			writeValue(data, answer);
			data.close();
			reply = out.toByteArray();
			exchange.sendResponseHeaders(200, reply.length);
		} catch (IOException | RuntimeException e) {
			reply = String.valueOf(e).getBytes("UTF-8");
			exchange.sendResponseHeaders(400, reply.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	// ---- router: accounts, profile, tables, friends

	private int login(Hashtable<Object, Object> params, Hashtable<Object, Object> answer) {
		Account account = accounts.get(((String) params.get(b(44))).toLowerCase());
		if (account == null) {
			return 101;
		}
		if (!account.password.equals(params.get(b(45)))) {
			return 119;
		}
		return open(account, params, answer);
	}

	private int create(Hashtable<Object, Object> params, Hashtable<Object, Object> answer) {
		String name = (String) params.get(b(44));
		String password = (String) params.get(b(45));
		if (name == null || !name.matches("[A-Za-z0-9]{3,12}")) {
			return 117;
		}
		if (password == null || password.length() < 3 || password.indexOf(' ') >= 0) {
			return 120;
		}
		if (accounts.containsKey(name.toLowerCase())) {
			return 102;
		}
		Account account = new Account();
		account.name = name;
		account.password = password;
		// the competitions open now are announced to the new account
		for (Competition competition : competitions) {
			if (isOpen(competition)) {
				account.events.addElement(announcement(competition));
			}
		}
		accounts.put(name.toLowerCase(), account);
		return open(account, params, answer);
	}

	/** Opens a session: token, user and event 50 (profile, time, culture) after the queued events. */
	private int open(Account account, Hashtable<Object, Object> params, Hashtable<Object, Object> answer) {
		byte[] token = new byte[8];
		random.nextBytes(token);
		sessions.values().remove(account);
		sessions.put(hex(token), account);
		account.online = true;
		account.culture = culture((String) params.get(b(38)));
		answer.put(b(0), Integer.valueOf(0));
		answer.put(b(17), account.name);
		answer.put(b(3), token);
		Hashtable<Object, Object> event = event(50);
		if (account.profile != null) {
			event.put("ActorInfo", account.profile.clone());
		}
		event.put("Utc", Long.valueOf(System.currentTimeMillis()));
		event.put("Culture", account.culture);
		account.events.addElement(event);
		return 0;
	}

	/**
	 * The client sends its language as "xx-ip" (country from the caller's address). A loopback
	 * caller has no country, so the language's own country is taken.
	 */
	private static String culture(String note) {
		String language = note == null || note.length() < 2 ? "en" : note.substring(0, 2).toLowerCase();
		String[] countries = {"ru", "RU", "en", "GB", "fr", "FR", "it", "IT", "es", "ES", "de", "DE"};
		for (int i = 0; i < countries.length; i += 2) {
			if (countries[i].equals(language)) {
				return language + "-" + countries[i + 1];
			}
		}
		return language + "-" + language.toUpperCase();
	}

	private int router(byte code, Account user, byte[] token, Hashtable<Object, Object> params, Hashtable<Object, Object> answer) {
		switch (code) {
		case 20: // log out
			sessions.remove(hex(token));
			user.online = false;
			return 0;
		case 41: { // profile: gender, team, best target, best keeper
			String[] profile = (String[]) params.get(b(58));
			if (profile == null || profile.length != 4) {
				return 1;
			}
			for (int i = 0; i < 4; i++) {
				Integer.parseInt(profile[i]);
			}
			user.profile = profile.clone();
			return 0;
		}
		case 2: { // enter a table with a score (kept when it beats the one there)
			LinkedHashMap<String, Integer> table = table((String) params.get(b(27)));
			int score = (int) ((Long) params.get(b(12))).longValue();
			Integer old = table.get(user.name);
			if (old == null || old.intValue() < score) {
				table.put(user.name, Integer.valueOf(score));
			}
			answer.put(b(13), Integer.valueOf(ranked(table).indexOf(user.name) + 1));
			return 0;
		}
		case 8: // a page by rank: first rank (from the top when below 1), rows
		case 10: { // a page around a user: rows from the user's row + offset
			LinkedHashMap<String, Integer> table = table((String) params.get(b(27)));
			Vector<String> ranked = ranked(table);
			int from;
			if (code == 8) {
				from = Math.max(((Integer) params.get(b(35))).intValue(), 1) - 1;
			} else {
				Account row = accounts.get(((String) params.get(b(44))).toLowerCase());
				if (row == null || !table.containsKey(row.name)) {
					return 114;
				}
				from = Math.max(ranked.indexOf(row.name) + ((Integer) params.get(b(25))).intValue(), 0);
			}
			int to = Math.min(ranked.size(), from + ((Integer) params.get(b(29))).intValue());
			String format = (String) params.get(b(10));
			Vector<String> fields = new Vector<String>();
			for (int i = from; i < to; i++) {
				String[] parts = fill(format, i, ranked, table).split("\\$\\$", -1);
				for (int k = 0; k < parts.length; k++) {
					fields.addElement(parts[k]);
				}
			}
			answer.put(b(41), fields.toArray(new String[fields.size()]));
			return 0;
		}
		case 44: { // friends list: count, how many are logged in, names
			int online = 0;
			for (String friend : user.friends) {
				online += accounts.get(friend.toLowerCase()).online ? 1 : 0;
			}
			answer.put(b(54), Byte.valueOf((byte) user.friends.size()));
			answer.put(b(55), Byte.valueOf((byte) online));
			answer.put(b(11), user.friends.toArray(new String[user.friends.size()]));
			return 0;
		}
		case 45: { // add (1) or remove (0) a friend
			String name = (String) params.get(b(44));
			Byte add = (Byte) params.get(b(56));
			Account friend = name == null ? null : accounts.get(name.toLowerCase());
			if (friend == null || friend == user || add == null) {
				return 1;
			}
			if (add.byteValue() == 1) {
				if (user.friends.contains(friend.name)) {
					return 1;
				}
				user.friends.addElement(friend.name);
			} else if (!user.friends.removeElement(friend.name)) {
				return 1;
			}
			answer.put(b(44), friend.name);
			answer.put(b(56), add);
			return 0;
		}
		default:
			return 1;
		}
	}

	private LinkedHashMap<String, Integer> table(String name) {
		LinkedHashMap<String, Integer> table = tables.get(name);
		if (table == null) {
			table = new LinkedHashMap<String, Integer>();
			tables.put(name, table);
		}
		return table;
	}

	/** Users by score, highest first; equal scores keep their joining order. */
	private static Vector<String> ranked(LinkedHashMap<String, Integer> table) {
		Vector<String> ranked = new Vector<String>(table.keySet());
		java.util.Collections.sort(ranked, (a, c) -> table.get(c).intValue() - table.get(a).intValue());
		return ranked;
	}

	/**
	 * One row in the client's format: {i} position, {p} place (equal scores share it), {u} user,
	 * {s} score, {a0}..{a3} the user's profile.
	 */
	private String fill(String format, int index, Vector<String> ranked, LinkedHashMap<String, Integer> table) {
		String user = ranked.elementAt(index);
		int score = table.get(user).intValue();
		int place = 1;
		for (int i = 0; i < index; i++) {
			place += table.get(ranked.elementAt(i)).intValue() > score ? 1 : 0;
		}
		String[] profile = accounts.get(user.toLowerCase()).profile;
		StringBuilder out = new StringBuilder();
		int at = 0;
		while (at < format.length()) {
			int open = format.indexOf('{', at);
			int close = open < 0 ? -1 : format.indexOf('}', open);
			if (close < 0) {
				out.append(format.substring(at));
				break;
			}
			out.append(format, at, open);
			String token = format.substring(open + 1, close);
			String value;
			if (token.equals("i")) {
				value = String.valueOf(index + 1);
			} else if (token.equals("p")) {
				value = String.valueOf(place);
			} else if (token.equals("u")) {
				value = user;
			} else if (token.equals("s")) {
				value = String.valueOf(score);
			} else if (token.matches("a[0-3]")) {
				value = profile == null ? "0" : profile[token.charAt(1) - '0'];
			} else {
				value = format.substring(open, close + 1);
			}
			out.append(value);
			at = close + 1;
		}
		return out.toString();
	}

	// ---- the game's service: competitions, challenges, messages (keys are Bytes)

	private int custom(byte code, Account user, Hashtable<Object, Object> params, Hashtable<Object, Object> answer) {
		switch (code) {
		case 0x65: { // join a competition under the player's own name
			Competition competition = competition((String) params.get(b(0x76)));
			if (competition == null || !isOpen(competition)) {
				return 1102;
			}
			if (!user.name.equalsIgnoreCase((String) params.get(b(0x6f)))) {
				return 1;
			}
			LinkedHashMap<String, Integer> table = table(competition.table);
			if (table.containsKey(user.name)) {
				return 1104;
			}
			if (table.size() >= competition.places) {
				return 1107;
			}
			table.put(user.name, Integer.valueOf(0));
			return 0;
		}
		case 0x66: { // a challenge: table, opponent, the challenger's record
			Account opponent = account((String) params.get(b(0x6f)));
			byte[] record = (byte[]) params.get(b(0x68));
			if (opponent == null || opponent == user) {
				return 117;
			}
			if (record == null || record.length != 25) {
				return 1;
			}
			Game game = new Game();
			game.id = "g" + nextId++;
			game.from = user;
			game.to = opponent;
			game.table = (String) params.get(b(0x76));
			game.record = record;
			games.put(game.id, game);
			Hashtable<Object, Object> event = event(101);
			event.put(b(0x65), game.id);
			event.put(b(0x68), record);
			event.put(b(0x78), user.name);
			event.put(b(0x76), game.table);
			opponent.events.addElement(event);
			answer.put(b(0x65), game.id);
			return 0;
		}
		case 0x67: { // the answer to a challenge: the opponent's record; the match is decided
			Game game = games.get(params.get(b(0x65)));
			byte[] record = (byte[]) params.get(b(0x69));
			if (game == null || game.to != user || game.answer != null || record == null || record.length != 25) {
				return 1;
			}
			game.answer = record;
			int home = goals(game.record);
			int away = goals(game.answer);
			score(game.table, game, home, away);
			for (Competition competition : competitions) {
				LinkedHashMap<String, Integer> table = table(competition.table);
				if (isOpen(competition) && table.containsKey(game.from.name) && table.containsKey(user.name)) {
					score(competition.table, game, home, away);
				}
			}
			Hashtable<Object, Object> event = event(102);
			event.put(b(0x65), game.id);
			event.put(b(0x69), record);
			game.from.events.addElement(event);
			answer.put(b(0x65), game.id);
			return 0;
		}
		case 0x68: { // the player's lists: challenges to answer, answers to play
			Vector<String> ids = new Vector<String>();
			Vector<String> from = new Vector<String>();
			Vector<String> tables = new Vector<String>();
			ByteArrayOutputStream records = new ByteArrayOutputStream();
			Vector<String> answered = new Vector<String>();
			ByteArrayOutputStream answers = new ByteArrayOutputStream();
			for (Game game : games.values()) {
				if (game.to == user && game.answer == null) {
					ids.addElement(game.id);
					from.addElement(game.from.name);
					tables.addElement(game.table);
					records.write(game.record, 0, 25);
				} else if (game.from == user && game.answer != null) {
					answered.addElement(game.id);
					answers.write(game.answer, 0, 25);
				}
			}
			answer.put(b(0x70), ids.toArray(new String[ids.size()]));
			answer.put(b(0x79), from.toArray(new String[from.size()]));
			answer.put(b(0x73), records.toByteArray());
			answer.put(b(0x6C), tables.toArray(new String[tables.size()]));
			answer.put(b(0x74), answered.toArray(new String[answered.size()]));
			answer.put(b(0x75), answers.toByteArray());
			// the lists hold every challenge and answer, so their queued events are spent
			for (int i = user.events.size() - 1; i >= 0; i--) {
				byte event = ((Byte) user.events.elementAt(i).get("Code")).byteValue();
				if (event == 101 || event == 102) {
					user.events.removeElementAt(i);
				}
			}
			return 0;
		}
		case 0x69: { // a message to one player
			Account to = account((String) params.get(b(0x83)));
			byte[] text = (byte[]) params.get(b(0x80));
			if (to == null || text == null) {
				return 117;
			}
			Message message = new Message();
			message.id = new byte[] {(byte) (nextId >> 24), (byte) (nextId >> 16), (byte) (nextId >> 8), (byte) nextId};
			nextId++;
			message.from = user;
			message.to = to;
			try {
				message.text = new String(text, "UTF-8");
			} catch (IOException e) {
				return 1;
			}
			messages.addElement(message);
			Hashtable<Object, Object> event = event(104);
			event.put(b(0x80), message.id);
			event.put(b(0x87), params.get(b(0x87)));
			event.put(b(0x6d), "*");
			to.events.addElement(event);
			return 0;
		}
		case 0x6c: { // fetch a message by its id; the answer names it again
			byte[] id = (byte[]) params.get(b(0x80));
			for (Message message : messages) {
				if (message.to == user && java.util.Arrays.equals(message.id, id)) {
					answer.put(b(0x80), id);
					answer.put(b(0x87), params.get(b(0x87)));
					answer.put(b(0x81), message.from.name);
					answer.put(b(0x82), message.text);
					return 0;
				}
			}
			return 1;
		}
		case 0x6a: { // a competition's details and its picture in the screen's size
			Competition competition = competition((String) params.get(b(0x76)));
			if (competition == null) {
				return 1109;
			}
			int height = ((Integer) params.get(b(0x88))).intValue();
			int width = ((Integer) params.get(b(0x89))).intValue();
			answer.put(b(0x6a), competition.title);
			answer.put(b(0x6b), "Challenges between two entrants count in its table. Places taken: "
					+ table(competition.table).size() + " of " + competition.places + ".");
			answer.put(b(0x76), competition.table);
			answer.put(b(0x7f), Long.valueOf(competition.start));
			answer.put(b(0x7d), Long.valueOf(competition.end));
			try {
				answer.put(b(0x7e), picture(width, height));
			} catch (IOException e) {
				return 1;
			}
			return 0;
		}
		case 0x6b: { // an answer played: the challenger is done with the game
			Game game = games.get(params.get(b(0x65)));
			if (game == null || game.from != user || game.answer == null) {
				return 1;
			}
			games.remove(game.id);
			return 0;
		}
		default:
			return 1;
		}
	}

	private Account account(String name) {
		return name == null ? null : accounts.get(name.toLowerCase());
	}

	private Competition competition(String table) {
		for (Competition competition : competitions) {
			if (competition.table.equals(table)) {
				return competition;
			}
		}
		return null;
	}

	private static boolean isOpen(Competition competition) {
		long now = System.currentTimeMillis();
		return now >= competition.start && now <= competition.end;
	}

	private static Hashtable<Object, Object> announcement(Competition competition) {
		Hashtable<Object, Object> event = event(103);
		event.put(b(0x76), competition.table);
		event.put(b(0x6d), competition.region);
		return event;
	}

	/** Goals of a record: the hit flags in bytes 20..24. */
	private static int goals(byte[] record) {
		int goals = 0;
		for (int i = 20; i < 25; i++) {
			goals += record[i] == 1 ? 1 : 0;
		}
		return goals;
	}

	/** Three points for a win, one each for a draw. */
	private void score(String name, Game game, int home, int away) {
		LinkedHashMap<String, Integer> table = table(name);
		add(table, game.from.name, home > away ? 3 : home == away ? 1 : 0);
		add(table, game.to.name, away > home ? 3 : home == away ? 1 : 0);
	}

	private static void add(LinkedHashMap<String, Integer> table, String user, int points) {
		Integer old = table.get(user);
		table.put(user, Integer.valueOf((old == null ? 0 : old.intValue()) + points));
	}

	/** A blank PNG of the given size, like the placeholder art. */
	private static byte[] picture(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Hashtable<Object, Object> event(int code) {
		Hashtable<Object, Object> event = new Hashtable<Object, Object>();
		event.put("Code", Byte.valueOf((byte) code));
		return event;
	}

	private static Byte b(int key) {
		return Byte.valueOf((byte) key);
	}

	private static String hex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			out.append(Integer.toHexString(bytes[i] & 0xff | 0x100).substring(1));
		}
		return out.toString();
	}

	// ---- the value format, as CommandMessage writes and reads it

	static void writeValue(DataOutputStream out, Object value) throws IOException {
		if (value == null) {
			out.writeByte(0);
		} else if (value instanceof String) {
			out.writeByte(1);
			out.writeUTF((String) value);
		} else if (value instanceof Integer) {
			out.writeByte(2);
			out.writeInt(((Integer) value).intValue());
		} else if (value instanceof Byte) {
			out.writeByte(3);
			out.writeByte(((Byte) value).byteValue());
		} else if (value instanceof Short) {
			out.writeByte(4);
			out.writeShort(((Short) value).shortValue());
		} else if (value instanceof Long) {
			out.writeByte(5);
			out.writeLong(((Long) value).longValue());
		} else if (value instanceof Boolean) {
			out.writeByte(6);
			out.writeBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof byte[]) {
			out.writeByte(7);
			out.writeInt(((byte[]) value).length);
			out.write((byte[]) value);
		} else if (value instanceof String[]) {
			String[] strings = (String[]) value;
			out.writeByte(8);
			out.writeInt(strings.length);
			for (int i = 0; i < strings.length; i++) {
				out.writeUTF(strings[i]);
			}
		} else if (value instanceof Vector) {
			Vector<?> vector = (Vector<?>) value;
			out.writeByte(9);
			out.writeInt(vector.size());
			for (int i = 0; i < vector.size(); i++) {
				writeValue(out, vector.elementAt(i));
			}
		} else if (value instanceof Hashtable) {
			Hashtable<?, ?> table = (Hashtable<?, ?>) value;
			out.writeByte(10);
			out.writeInt(table.size());
			for (Enumeration<?> keys = table.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				writeValue(out, key);
				writeValue(out, table.get(key));
			}
		} else {
			throw new IOException("type " + value.getClass().getName());
		}
	}

	static Object readValue(DataInputStream in) throws IOException {
		int type = in.readByte();
		int count;
		switch (type) {
		case 0:
			return null;
		case 1:
			return in.readUTF();
		case 2:
			return Integer.valueOf(in.readInt());
		case 3:
			return Byte.valueOf(in.readByte());
		case 4:
			return Short.valueOf(in.readShort());
		case 5:
			return Long.valueOf(in.readLong());
		case 6:
			return Boolean.valueOf(in.readBoolean());
		case 7:
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return bytes;
		case 8:
			String[] strings = new String[in.readInt()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = in.readUTF();
			}
			return strings;
		case 9:
			count = in.readInt();
			Vector<Object> vector = new Vector<Object>(count);
			for (int i = 0; i < count; i++) {
				vector.addElement(readValue(in));
			}
			return vector;
		case 10:
			count = in.readInt();
			Hashtable<Object, Object> table = new Hashtable<Object, Object>();
			for (int i = 0; i < count; i++) {
				Object key = readValue(in);
				table.put(key, readValue(in));
			}
			return table;
		default:
			throw new IOException("type " + type);
		}
	}
}
