// Stand-in for a plugin of the desktop program's plugin system (SDK 3), for local runs and tests.
// Start: java -cp "$(cat cp.txt)" stubs/plugin/PluginStub.java [port]   (port default 45600)
// It connects to 127.0.0.1:<port>, pairs as "stub" (declared with one action and one state in
// entry.tp beside this file), prints READY once paired and prints every line it receives. On an
// action it puts the action's first value into its state "stub.state"; on closePlugin it exits.
// Each line typed on stdin is sent to the desktop as it is (one JSON object per line).

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginStub {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 45600;
		try (Socket socket = new Socket("127.0.0.1", port)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);

			out.print(new JSONObject().put("type", "pair").put("id", "stub") + "\n");
			out.flush();

			Thread console = new Thread(() -> {
				try {
					BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
					for (String line; (line = stdin.readLine()) != null;) {
						synchronized (out) {
							out.print(line + "\n");
							out.flush();
						}
					}
				} catch (Exception e) {
					System.out.println("stdin closed: " + e);
				}
			});
			console.setDaemon(true);

			for (String line; (line = in.readLine()) != null;) {
				System.out.println("received " + line);
				JSONObject message = new JSONObject(line);
				String type = message.optString("type");
				if (type.equals("info") && message.optString("status").equals("paired")) {
					System.out.println("READY");
					console.start();
				} else if (type.equals("action") || type.equals("down") || type.equals("up")) {
					JSONArray data = message.getJSONArray("data");
					String value = data.length() > 0 ? String.valueOf(data.getJSONObject(0).get("value")) : "";
					System.out.println("action " + message.getString("actionId") + " value " + value);
					synchronized (out) {
						out.print(new JSONObject().put("type", "setState").put("id", "stub.state").put("value", value) + "\n");
						out.flush();
					}
				} else if (type.equals("closePlugin")) {
					System.out.println("closing");
					System.exit(0);
				}
			}
			System.out.println("connection closed");
		}
	}
}
