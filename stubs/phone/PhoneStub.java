// Stand-in for the mobile app (phone/tablet) for development and tests, not part of the program; 127.0.0.1 only.
// Start:  java -cp "$(cat cp.txt)" stubs/phone/PhoneStub.java [desktopPort] [listenPort] [deviceName] [code]
// (defaults 12134 8890 "Phone stand-in" 123456789; the desktop must listen on 127.0.0.1: setting usedNetworkInterface=127.0.0.1)
// Commands on stdin: page [title] | img NAME X Y | btn X Y | btnd X Y | btnu X Y | ping | jsonping | code C | name N | quit

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the mobile app (phone or tablet) that connects to the desktop program. It is a
 * development and test tool, not part of the program, and it talks to 127.0.0.1 only.
 *
 * It listens on the desktop-to-phone port and prints every line the desktop sends there
 * ("device> ..."). Each command read from stdin is sent to the desktop port as one line on its
 * own connection, and the desktop's reply on that connection is printed ("reply> ..."). Every
 * message carries the full envelope and reports the free (unpaid) upgrade state. A page sent with
 * NEED_PING is answered with a ping, as the app does.
 */
public class PhoneStub {
	private static final String HOST = "127.0.0.1";

	private static int desktopPort = 12134;
	private static int listenPort = 8890;
	private static String deviceName = "Phone stand-in";
	private static String code = "123456789";

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			desktopPort = Integer.parseInt(args[0]);
		}
		if (args.length > 1) {
			listenPort = Integer.parseInt(args[1]);
		}
		if (args.length > 2) {
			deviceName = args[2];
		}
		if (args.length > 3) {
			code = args[3];
		}

		ServerSocket server = new ServerSocket(listenPort, 50, InetAddress.getByName(HOST));
		Thread listener = new Thread(() -> listen(server));
		listener.setDaemon(true);
		listener.start();
		print("listening on " + HOST + ":" + listenPort + ", desktop at " + HOST + ":" + desktopPort);

		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = stdin.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			if (line.equalsIgnoreCase("quit")) {
				break;
			}
			try {
				handleCommand(line);
			} catch (Exception e) {
				print("error: " + e);
			}
		}
		server.close();
	}

	private static void handleCommand(String line) throws IOException {
		String[] parts = line.split("\\s+");
		String command = parts[0].toLowerCase();
		switch (command) {
		case "page":
			String title = line.length() > 4 ? line.substring(4).trim() : "";
			send(envelope("PAGE", new JSONObject().put("pageId", title.isEmpty() ? "getCurrentPage" : title)));
			break;
		case "img":
			send(envelope("IMG", new JSONObject().put("imageName", parts[1]).put("x", Integer.parseInt(parts[2]))
					.put("y", Integer.parseInt(parts[3]))));
			break;
		case "btn":
		case "btnd":
		case "btnu":
			send(envelope(command.toUpperCase(), new JSONObject().put("x", Integer.parseInt(parts[1]))
					.put("y", Integer.parseInt(parts[2]))));
			break;
		case "ping":
			send("pingtp");
			break;
		case "jsonping":
			send(envelope("pingtp", new JSONObject()));
			break;
		case "code":
			code = parts[1];
			print("code is now " + code);
			break;
		case "name":
			deviceName = line.substring(4).trim();
			print("device name is now " + deviceName);
			break;
		default:
			print("unknown command: " + line);
		}
	}

	/**
	 * The JSON envelope with every key the desktop reads. The upgrade keys report that nothing
	 * has been bought.
	 */
	private static String envelope(String type, JSONObject data) {
		JSONObject message = new JSONObject();
		message.put("pT", type);
		message.put("pUP", false);
		message.put("pAT", code);
		message.put("pD", data);
		message.put("v", 200);
		message.put("pAC", "stand-in");
		message.put("pOS", "android");
		message.put("pRX", 1920);
		message.put("pRY", 1080);
		message.put("pSO", 1);
		message.put("pDN", deviceName);
		message.put("pUI", new JSONObject().put("1", false));
		return message.toString();
	}

	/**
	 * Sends one line on its own connection and prints the reply line.
	 */
	private static void send(String line) throws IOException {
		print("phone> " + line);
		try (Socket socket = new Socket(HOST, desktopPort)) {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			out.println(line);
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String reply = in.readLine();
			print("reply> " + (reply == null ? "(connection closed)" : reply));
		}
	}

	private static void listen(ServerSocket server) {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					print("device> " + line);
					if (line.startsWith("ufp=") && line.contains("\"NEED_PING\":true")) {
						send(envelope("pingtp", new JSONObject()));
					}
				}
			} catch (IOException e) {
				if (!server.isClosed()) {
					print("error: " + e);
				}
			}
		}
	}

	private static synchronized void print(String text) {
		System.out.println(text);
	}
}
