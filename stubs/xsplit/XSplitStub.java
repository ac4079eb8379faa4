// Stand-in for XSplit Broadcaster with the extension that links it to the program, for runs and
// tests without XSplit. Like the extension, it is the client: it connects to the program's XSplit
// server on 127.0.0.1:PORT (retrying for a minute), speaks its line protocol ("TYPE(tp1)BODY"),
// keeps its own model of scenes, sources, recording, broadcasts and mute, and answers each command
// with the state change XSplit would report.
// Start: java -cp "$(cat cp.txt)" stubs/xsplit/XSplitStub.java [port=12136]
// Prints READY once connected, "<- " + every command received, "-> " + every message sent, and
// a "MODEL ..." line for every change of its model. Commands on stdin:
//   scenes (sends the scene list) | scene NAME (switches scene) | record on/off
//   stream OUTPUT on/off | quit
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XSplitStub {

	private static final Map<String, Map<String, Boolean>> scenes = new LinkedHashMap<>();
	private static final List<String> broadcasts = new ArrayList<>();
	private static String scene = "Gameplay";
	private static String preview = "Just Chatting";
	private static boolean recording = false;
	private static boolean speakerMuted = false;
	private static boolean micMuted = false;
	private static Writer out;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 12136;
		scene("Gameplay", "Game capture", "Webcam", "Alerts");
		scene("Just Chatting", "Webcam", "Chat");
		scene("Be Right Back", "Image");

		Socket socket = null;
		long end = System.currentTimeMillis() + 60000;
		while (socket == null) {
			try {
				socket = new Socket("127.0.0.1", port);
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		System.out.println("READY");

		Socket connection = socket;
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					System.out.println("<- " + line);
					int split = line.indexOf("(tp1)");
					handle(split < 0 ? line : line.substring(0, split), split < 0 ? "" : line.substring(split + 5));
				}
			} catch (Exception e) {
				System.out.println("CLOSED " + e.getMessage());
			}
			System.out.println("DISCONNECTED");
		});
		reader.setDaemon(true);
		reader.start();

		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = stdin.readLine()) != null;) {
			String[] words = line.trim().split(" ");
			String rest = line.trim().substring(words[0].length()).trim();
			switch (words[0]) {
				case "scenes":
					List<String> list = new ArrayList<>();
					scenes.forEach((name, sources) -> list.add(name + "(tp3)" + String.join("(tp3)", sources.keySet())));
					send("TP001", String.join("(tp2)", list));
					break;
				case "scene":
					setScene(rest);
					break;
				case "record":
					setRecording(rest.equals("on"));
					break;
				case "stream":
					setBroadcast(rest.substring(0, rest.lastIndexOf(' ')), rest.endsWith(" on"));
					break;
				case "quit":
					socket.close();
					System.exit(0);
					break;
				default:
					System.out.println("unknown command: " + line);
			}
		}
	}

	private static void scene(String name, String... sources) {
		Map<String, Boolean> visible = new LinkedHashMap<>();
		for (String source : sources) {
			visible.put(source, true);
		}
		scenes.put(name, visible);
	}

	private static synchronized void handle(String type, String body) {
		switch (type) {
			case "TP101":
				if (scenes.containsKey(body)) {
					setScene(body);
				}
				break;
			case "TP102":
				String[] fields = body.split("\\(tp3\\)", 2);
				Map<String, Boolean> sources = scenes.get(fields[0]);
				if (sources != null && fields.length == 2 && sources.containsKey(fields[1])) {
					sources.put(fields[1], !sources.get(fields[1]));
					System.out.println("MODEL visible " + fields[0] + "/" + fields[1] + "=" + sources.get(fields[1]));
				}
				break;
			case "TP103":
				setRecording(body.equals("toggle") ? !recording : body.equals("start"));
				break;
			case "TP104":
			case "TP105":
				setBroadcast(body, type.equals("TP104"));
				break;
			case "TP106":
				String live = scene;
				setScene(preview);
				preview = live;
				break;
			case "TP107":
				speakerMuted = !speakerMuted;
				System.out.println("MODEL speaker-muted=" + speakerMuted);
				break;
			case "TP108":
				micMuted = !micMuted;
				System.out.println("MODEL mic-muted=" + micMuted);
				break;
			default:
				System.out.println("unknown message type " + type);
		}
	}

	private static synchronized void setScene(String name) {
		scene = name;
		System.out.println("MODEL scene=" + name);
		send("TP002", name);
	}

	private static synchronized void setRecording(boolean on) {
		if (recording != on) {
			recording = on;
			System.out.println("MODEL recording=" + on);
			send("TP003", on ? "Started" : "Stopped");
		}
	}

	private static synchronized void setBroadcast(String output, boolean on) {
		if (broadcasts.contains(output) != on) {
			if (on) {
				broadcasts.add(output);
			} else {
				broadcasts.remove(output);
			}
			System.out.println("MODEL broadcast " + output + "=" + on);
			send("TP004", output + "(tp3)" + (on ? "Started" : "Stopped"));
		}
	}

	private static synchronized void send(String type, String body) {
		String line = type + "(tp1)" + body;
		try {
			out.write(line + "\n");
			out.flush();
			System.out.println("-> " + line);
		} catch (Exception e) {
			System.out.println("SEND FAILED " + e.getMessage());
		}
	}
}
