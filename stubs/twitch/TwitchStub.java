// Stand-in for Twitch, for runs and tests without Twitch: the chat (IRC lines over a websocket),
// PubSub, and the API calls the program makes (login check, title, category, clip, commercial,
// stream marker). One port serves all three: ws://127.0.0.1:PORT/irc, ws://127.0.0.1:PORT/pubsub
// and http://127.0.0.1:PORT/oauth2/validate, /helix/...; the account is "streamer", id 12345.
// Start: java -cp "$(cat cp.txt)" stubs/twitch/TwitchStub.java [port=8090] [token=stub-token]
// and set the program's Twitch host setting to 127.0.0.1:PORT and its Twitch token to the token.
// Prints READY once it listens, "CHAT< ", "PUBSUB< ", "HTTP< " + what it receives, and a ROOM,
// CHANNEL, MESSAGE, CLEAR, CLIP, COMMERCIAL or MARKER line for each thing the program does.
// Commands on stdin:
//   chat NAME TEXT | raid NAME VIEWERS | host NAME | bits NAME AMOUNT | points NAME REWARD TITLE
//   sub CONTEXT NAME [RECIPIENT] [PLAN]  (CONTEXT: sub resub subgift anonsubgift resubgift anonresubgift)
//   drop (closes the chat connections) | quit
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat, PubSub and the API share one local port and one in-memory channel, and a request passes on
 * its token alone: unlike Twitch, no endpoint checks the token's scopes.
 */
public class TwitchStub extends WebSocketServer {

	static final String LOGIN = "streamer";
	static final String USER_ID = "12345";
	static final String CLIENT_ID = "stubclientid";

	final String token;
	final CountDownLatch started = new CountDownLatch(1);
	final Map<String, String> games = new LinkedHashMap<>();

	// The channel
	String title = "Stream";
	String gameId = "509658";
	boolean emoteOnly = false;
	boolean subsOnly = false;
	int followersOnly = -1;
	int slow = 0;
	int clips = 0;

	/** What one websocket connection is: "/irc" or "/pubsub", its token, and whether it listens. */
	static class Client {
		String path;
		String token = "";
		boolean listening = false;
	}

	TwitchStub(String token) {
		super(new InetSocketAddress("127.0.0.1", 0));
		this.token = token;
		games.put("509658", "Just Chatting");
		games.put("27471", "Minecraft");
		games.put("509670", "Science & Technology");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		TwitchStub stub = new TwitchStub(args.length > 1 ? args[1] : "stub-token");
		stub.setReuseAddr(true);
		stub.start();
		stub.started.await();

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", stub::handleHttp);
		http.start();

		ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket client = front.accept();
					new Thread(() -> forward(client, stub.getPort(), http.getAddress().getPort())).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		System.out.println("READY 127.0.0.1:" + front.getLocalPort());

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			try {
				stub.command(line.trim());
			} catch (Exception e) {
				System.out.println("ERROR " + e);
			}
		}
		System.exit(0);
	}

	/**
	 * Hands a connection of the one public port to the websocket server (websocket upgrades) or
	 * to the HTTP server (everything else), by its request head.
	 */
	static void forward(Socket client, int wsPort, int httpPort) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			byte[] end = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			for (int b; !endsWith(head.toByteArray(), end) && (b = in.read()) != -1;) {
				head.write(b);
			}
			boolean isWebSocket = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("upgrade: websocket");
			try (Socket backend = new Socket("127.0.0.1", isWebSocket ? wsPort : httpPort)) {
				backend.getOutputStream().write(head.toByteArray());
				Thread back = new Thread(() -> pump(backend, c));
				back.start();
				pump(c, backend);
				back.join();
			}
		} catch (Exception e) {
		}
	}

	static boolean endsWith(byte[] data, byte[] end) {
		return data.length >= end.length && Arrays.equals(Arrays.copyOfRange(data, data.length - end.length, data.length), end);
	}

	static void pump(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
		}
		try {
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	// ==== websockets

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		Client client = new Client();
		client.path = handshake.getResourceDescriptor();
		conn.setAttachment(client);
		System.out.println("OPEN " + client.path);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Client client = conn.getAttachment();
		System.out.println("CLOSE " + (client == null ? "" : client.path) + " " + code);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("ERROR " + ex);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		Client client = conn.getAttachment();
		if ("/irc".equals(client.path)) {
			for (String line : message.split("\r\n")) {
				System.out.println("CHAT< " + line);
				chat(conn, client, line);
			}
		} else {
			System.out.println("PUBSUB< " + message);
			pubSub(conn, client, new JSONObject(message));
		}
	}

	void chat(WebSocket conn, Client client, String line) {
		if (line.startsWith("PASS oauth:")) {
			client.token = line.substring("PASS oauth:".length());
		} else if (line.startsWith("NICK ")) {
			String nick = line.substring(5);
			if (!client.token.equals(token)) {
				conn.send(":tmi.twitch.tv NOTICE * :Login authentication failed");
				return;
			}
			conn.send(":tmi.twitch.tv 001 " + nick + " :Welcome, GLHF!");
			conn.send(":tmi.twitch.tv 376 " + nick + " :>");
		} else if (line.startsWith("JOIN #")) {
			String channel = line.substring(6);
			// Only the JOIN echo is sent, where Twitch also follows a join with a ROOMSTATE line
			// carrying the room's settings. Here ROOMSTATE goes out only after a slash command
			// changes them.
			conn.send(":" + channel + "!" + channel + "@" + channel + ".tmi.twitch.tv JOIN #" + channel);
		} else if (line.startsWith("CAP REQ ")) {
			// Every requested capability is acknowledged, where Twitch answers NAK for ones it
			// does not support. Only connections that sent CAP REQ get lines from sendChat, while
			// Twitch delivers a joined channel's messages with or without capabilities.
			conn.send(":tmi.twitch.tv CAP * ACK " + line.substring("CAP REQ ".length()));
			client.listening = true;
		} else if (line.startsWith("PING ")) {
			// The reply is fixed and ignores the PING's argument, which Twitch echoes back.
			conn.send(":tmi.twitch.tv PONG tmi.twitch.tv :tmi.twitch.tv");
		} else if (line.startsWith("PRIVMSG #" + LOGIN + " :")) {
			String text = line.substring(("PRIVMSG #" + LOGIN + " :").length());
			if (text.startsWith("/")) {
				chatCommand(text.split(" "));
			} else {
				System.out.println("MESSAGE " + text);
			}
		}
	}

	void chatCommand(String[] command) {
		switch (command[0]) {
			case "/clear":
				System.out.println("CLEAR");
				return;
			case "/emoteonly":
			case "/emoteonlyoff":
				emoteOnly = command[0].equals("/emoteonly");
				break;
			case "/subscribers":
			case "/subscribersoff":
				subsOnly = command[0].equals("/subscribers");
				break;
			case "/followers":
				followersOnly = command.length > 1 ? Integer.parseInt(command[1]) : 0;
				break;
			case "/followersoff":
				followersOnly = -1;
				break;
			case "/slow":
				slow = command.length > 1 ? Integer.parseInt(command[1]) : 30;
				break;
			case "/slowoff":
				slow = 0;
				break;
			default:
				System.out.println("UNKNOWN COMMAND " + command[0]);
				return;
		}
		String state = "emote-only=" + (emoteOnly ? 1 : 0) + ";followers-only=" + followersOnly + ";slow=" + slow + ";subs-only=" + (subsOnly ? 1 : 0);
		System.out.println("ROOM " + state);
		// Each ROOMSTATE here carries all four settings, where Twitch's ROOMSTATE on a change
		// carries only the changed one.
		sendChat("@" + state + ";room-id=" + USER_ID + " :tmi.twitch.tv ROOMSTATE #" + LOGIN);
	}

	void pubSub(WebSocket conn, Client client, JSONObject message) {
		String type = message.optString("type");
		if (type.equals("PING")) {
			conn.send("{ \"type\": \"PONG\" }");
		} else if (type.equals("LISTEN")) {
			// The topics in the LISTEN are ignored: a connection with the right token gets every
			// topic that sendPubSub publishes, where Twitch sends only the topics listened to.
			// UNLISTEN gets no reply at all.
			boolean ok = message.getJSONObject("data").optString("auth_token").equals(token);
			client.listening = ok;
			conn.send(new JSONObject().put("type", "RESPONSE").put("nonce", message.optString("nonce")).put("error", ok ? "" : "ERR_BADAUTH").toString());
		}
	}

	/** Sends the line to the chat listeners (the connections that asked for tags). */
	void sendChat(String line) {
		send("/irc", line);
	}

	void sendPubSub(String topic, JSONObject message) {
		send("/pubsub", new JSONObject().put("type", "MESSAGE")
				.put("data", new JSONObject().put("topic", topic + "." + USER_ID).put("message", message.toString())).toString());
	}

	void send(String path, String text) {
		for (WebSocket conn : getConnections()) {
			Client client = conn.getAttachment();
			if (client != null && client.listening && client.path.equals(path)) {
				conn.send(text);
			}
		}
	}

	void command(String line) {
		String[] args = line.split(" ");
		String name = args.length > 1 ? args[1] : "";
		String rest = args.length > 2 ? line.substring(line.indexOf(' ', args[0].length() + 1) + 1) : "";
		switch (args[0]) {
			case "chat":
				sendChat("@badge-info=subscriber/6;badges=subscriber/6;color=#1E90FF;display-name=" + name + ";emotes=;id=" + UUID.randomUUID()
						+ ";mod=0;room-id=" + USER_ID + ";subscriber=1;tmi-sent-ts=" + System.currentTimeMillis() + ";turbo=0;user-id=777;user-type= :"
						+ name.toLowerCase() + "!" + name.toLowerCase() + "@" + name.toLowerCase() + ".tmi.twitch.tv PRIVMSG #" + LOGIN + " :" + rest);
				break;
			case "raid":
				sendChat("@badge-info=;badges=;color=;display-name=" + name + ";emotes=;flags=;id=" + UUID.randomUUID() + ";login=" + name.toLowerCase()
						+ ";mod=0;msg-id=raid;msg-param-displayName=" + name + ";msg-param-login=" + name.toLowerCase() + ";msg-param-viewerCount=" + rest
						+ ";room-id=" + USER_ID + ";subscriber=0;system-msg=" + rest + "\\sraiders\\sfrom\\s" + name + "\\shave\\sjoined!;tmi-sent-ts="
						+ System.currentTimeMillis() + ";user-id=888;user-type= :tmi.twitch.tv USERNOTICE #" + LOGIN);
				break;
			case "host":
				sendChat(":jtv!jtv@jtv.tmi.twitch.tv PRIVMSG " + LOGIN + " :" + name + " is now hosting you.");
				break;
			case "bits":
				sendPubSub("channel-bits-events-v2", new JSONObject().put("message_type", "bits_event").put("data", new JSONObject()
						.put("user_name", name).put("channel_name", LOGIN).put("bits_used", Integer.parseInt(rest)).put("chat_message", "Cheer" + rest)));
				break;
			case "points":
				sendPubSub("channel-points-channel-v1", new JSONObject().put("type", "reward-redeemed").put("data", new JSONObject()
						.put("redemption", new JSONObject().put("user", new JSONObject().put("login", name.toLowerCase()).put("display_name", name))
								.put("reward", new JSONObject().put("title", rest).put("cost", 100)))));
				break;
			case "sub":
				String[] more = rest.split(" ");
				JSONObject sub = new JSONObject().put("context", name).put("display_name", more[0]).put("channel_name", LOGIN)
						.put("sub_plan", more.length > 2 ? more[2] : "1000").put("months", 1);
				if (more.length > 1) {
					sub.put("recipient_display_name", more[1]);
				}
				sendPubSub("channel-subscribe-events-v1", sub);
				break;
			case "drop":
				for (WebSocket conn : getConnections()) {
					if ("/irc".equals(((Client) conn.getAttachment()).path)) {
						conn.close();
					}
				}
				break;
			case "quit":
				System.exit(0);
				break;
			default:
				System.out.println("ERROR unknown command " + args[0]);
		}
	}

	// ==== API

	void handleHttp(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("HTTP< " + method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
		String auth = exchange.getRequestHeaders().getFirst("Authorization");

		if (path.equals("/oauth2/validate")) {
			if (("OAuth " + token).equals(auth)) {
				// The scopes and expires_in are fixed whatever the token is, where Twitch reports
				// the token's own scopes and its remaining seconds.
				reply(exchange, 200, new JSONObject().put("client_id", CLIENT_ID).put("login", LOGIN).put("user_id", USER_ID)
						.put("scopes", new JSONArray().put("channel:manage:broadcast").put("clips:edit").put("chat:edit").put("chat:read"))
						.put("expires_in", 5000000));
			} else {
				reply(exchange, 401, new JSONObject().put("status", 401).put("message", "invalid access token"));
			}
			return;
		}
		if (!("Bearer " + token).equals(auth) || !CLIENT_ID.equals(exchange.getRequestHeaders().getFirst("Client-Id"))) {
			reply(exchange, 401, new JSONObject().put("error", "Unauthorized").put("status", 401).put("message", "Invalid OAuth token"));
			return;
		}
		String broadcaster = query != null && query.contains("broadcaster_id=") ? query.substring(query.indexOf("broadcaster_id=") + 15) : null;

		if (method.equals("GET") && path.equals("/helix/games")) {
			String raw = exchange.getRequestURI().getRawQuery();
			String name = URLDecoder.decode(raw.substring(raw.indexOf("name=") + 5), StandardCharsets.UTF_8);
			JSONArray data = new JSONArray();
			games.forEach((id, game) -> {
				if (game.equalsIgnoreCase(name)) {
					data.put(new JSONObject().put("id", id).put("name", game).put("box_art_url", ""));
				}
			});
			reply(exchange, 200, new JSONObject().put("data", data));
		} else if (method.equals("PATCH") && path.equals("/helix/channels") && USER_ID.equals(broadcaster)) {
			JSONObject change = new JSONObject(body);
			if (change.has("game_id") && !games.containsKey(change.getString("game_id"))) {
				reply(exchange, 400, new JSONObject().put("status", 400).put("message", "invalid game_id"));
				return;
			}
			title = change.optString("title", title);
			gameId = change.optString("game_id", gameId);
			System.out.println("CHANNEL title=" + title + " game=" + games.get(gameId));
			reply(exchange, 204, null);
		} else if (method.equals("POST") && path.equals("/helix/clips") && USER_ID.equals(broadcaster)) {
			String id = "StubClip" + (++clips);
			System.out.println("CLIP " + id);
			reply(exchange, 202, new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", id).put("edit_url", "https://clips.twitch.tv/" + id + "/edit"))));
		} else if (method.equals("POST") && path.equals("/helix/channels/commercial")) {
			int length = new JSONObject(body).getInt("length");
			System.out.println("COMMERCIAL " + length);
			// Every request is granted and echoed with retry_after always 480. The broadcaster_id
			// that Twitch requires in the body is never checked.
			reply(exchange, 200, new JSONObject().put("data", new JSONArray().put(new JSONObject().put("length", length).put("message", "").put("retry_after", 480))));
		} else if (method.equals("POST") && path.equals("/helix/streams/markers")) {
			String description = new JSONObject(body).optString("description");
			System.out.println("MARKER " + description);
			// position_seconds is always 245, where Twitch takes it from the live stream's current
			// position.
			reply(exchange, 200, new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", UUID.randomUUID().toString())
					.put("description", description).put("position_seconds", 245))));
		} else {
			reply(exchange, 404, new JSONObject().put("status", 404).put("message", "not found"));
		}
	}

	static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
		if (json == null) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}
}
