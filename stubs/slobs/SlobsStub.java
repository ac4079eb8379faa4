// Stand-in for Streamlabs Desktop's remote control API, for runs and tests without Streamlabs:
// JSON-RPC 2.0 over a WebSocket at ws://127.0.0.1:PORT/api/websocket, opened with "auth" and the
// token. It keeps its own model of scenes and their items, streaming, recording, replay buffer,
// studio mode and audio sources, answers the calls the program makes and sends the events it
// subscribed to.
// Start: java -cp "$(cat cp.txt)" stubs/slobs/SlobsStub.java [port=59650] [token=secret]
// Prints READY once it listens, "<- " + every request, "-> " + every event, and a "MODEL ..."
// line for every change of its model. Commands on stdin (arguments separated by '|'):
//   scene NAME | visible SCENE|ITEM|true/false | stream on/off | record on/off | quit
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request goes through the synchronized onMessage into call, which lets only the "auth" call
 * through until the connection has authenticated, then routes on "resource.method" and turns every
 * IllegalArgumentException into a JSON-RPC error with code -32600; a missing result becomes null.
 * Changes, whether they come from calls or from stdin, go through the set... methods, which update
 * the model, print a MODEL line and hand the event to event(). The subscription set is shared by
 * all connections, so once any client subscribes to an event, every authenticated connection
 * receives it. The stdin loop locks the stub, so its changes never interleave with a request being
 * handled.
 */
public class SlobsStub extends WebSocketServer {

	private final String token;
	private final Map<String, JSONObject> scenes = new LinkedHashMap<>();
	private final Map<String, JSONObject> audio = new LinkedHashMap<>();
	private final Set<WebSocket> authenticated = new HashSet<>();
	private final Set<String> subscriptions = new HashSet<>();
	private String activeScene = "scene_main";
	private String streaming = "offline";
	private String recording = "offline";
	private String replayBuffer = "offline";
	private boolean studioMode = false;
	private int replaysSaved = 0;
	private int transitions = 0;

	public SlobsStub(int port, String token) {
		super(new InetSocketAddress("127.0.0.1", port));
		this.token = token;
		scene("scene_main", "Main", "Camera", "Overlay");
		scene("scene_brb", "Be Right Back", "Image");
		audio("src_desktop", "Desktop Audio");
		audio("src_mic", "Mic/Aux");
	}

	public static void main(String[] args) throws Exception {
		SlobsStub stub = new SlobsStub(args.length > 0 ? Integer.parseInt(args[0]) : 59650, args.length > 1 ? args[1] : "secret");
		stub.setReuseAddr(true);
		stub.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split(" ", 2);
			String[] parts = words.length > 1 ? words[1].split("\\|") : new String[0];
			synchronized (stub) {
				switch (words[0]) {
					case "scene":
						stub.switchScene(stub.sceneByName(parts[0]).getString("id"));
						break;
					case "visible":
						stub.setVisible(stub.item(stub.sceneByName(parts[0]), parts[1]), Boolean.parseBoolean(parts[2]));
						break;
					case "stream":
						stub.setStreaming(parts[0].equals("on") ? "live" : "offline");
						break;
					case "record":
						stub.setRecording(parts[0].equals("on") ? "recording" : "offline");
						break;
					case "quit":
						stub.stop(1000);
						System.exit(0);
						break;
					default:
						System.out.println("unknown command: " + line);
				}
			}
		}
	}

	private void scene(String id, String name, String... items) {
		JSONArray nodes = new JSONArray();
		for (String item : items) {
			String itemId = "item_" + item.toLowerCase();
			String sourceId = "src_" + item.toLowerCase();
			nodes.put(new JSONObject().put("id", itemId).put("sceneItemId", itemId).put("sourceId", sourceId).put("sceneId", id).put("name", item)
					.put("visible", true).put("sceneNodeType", "item").put("resourceId", "SceneItem[\"" + id + "\",\"" + itemId + "\",\"" + sourceId + "\"]"));
		}
		scenes.put(id, new JSONObject().put("id", id).put("name", name).put("resourceId", "Scene[\"" + id + "\"]").put("nodes", nodes));
	}

	private void audio(String id, String name) {
		audio.put(id, new JSONObject().put("sourceId", id).put("name", name).put("muted", false).put("resourceId", "AudioSource[\"" + id + "\"]"));
	}

	private JSONObject sceneByName(String name) {
		return scenes.values().stream().filter(s -> s.getString("name").equals(name)).findFirst().orElseThrow();
	}

	private JSONObject item(JSONObject scene, String name) {
		for (Object node : scene.getJSONArray("nodes")) {
			if (((JSONObject) node).getString("name").equals(name)) {
				return (JSONObject) node;
			}
		}
		return null;
	}

	@Override
	public void onStart() {
		System.out.println("READY");
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		System.out.println("OPEN " + handshake.getResourceDescriptor());
		if (!handshake.getResourceDescriptor().equals("/api/websocket")) {
			conn.close(1008, "unknown path");
		}
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		authenticated.remove(conn);
		System.out.println("CLOSED " + code);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace(System.out);
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String message) {
		System.out.println("<- " + message);
		JSONObject request = new JSONObject(message);
		JSONObject params = request.getJSONObject("params");
		String resource = params.getString("resource");
		JSONArray args = params.optJSONArray("args") == null ? new JSONArray() : params.getJSONArray("args");
		JSONObject answer = new JSONObject().put("jsonrpc", "2.0").put("id", request.get("id"));
		try {
			answer.put("result", call(conn, resource, request.getString("method"), args));
		} catch (IllegalArgumentException e) {
			answer.put("error", new JSONObject().put("code", -32600).put("message", e.getMessage()));
		}
		if (!answer.has("result") && !answer.has("error")) {
			answer.put("result", JSONObject.NULL);
		}
		conn.send(answer.toString());
	}

	private Object call(WebSocket conn, String resource, String method, JSONArray args) {
		if (resource.equals("TcpServerService") && method.equals("auth")) {
			if (!token.equals(args.optString(0))) {
				throw new IllegalArgumentException("Invalid token");
			}
			authenticated.add(conn);
			return true;
		}
		if (!authenticated.contains(conn)) {
			throw new IllegalArgumentException("Authentication required");
		}
		String event = resource + "." + method;
		switch (event) {
			case "ScenesService.sceneSwitched":
			case "ScenesService.sceneAdded":
			case "ScenesService.sceneRemoved":
			case "ScenesService.itemUpdated":
			case "StreamingService.streamingStatusChange":
			case "StreamingService.recordingStatusChange":
			case "StreamingService.replayBufferStatusChange":
				subscriptions.add(event);
				return new JSONObject().put("_type", "SUBSCRIPTION").put("resourceId", event).put("emitter", "STREAM");
			case "ScenesService.getScenes":
				return new JSONArray(scenes.values());
			case "ScenesService.activeSceneId":
				return activeScene;
			case "ScenesService.activeScene":
				return scenes.get(activeScene);
			case "ScenesService.makeSceneActive":
				if (!scenes.containsKey(args.optString(0))) {
					throw new IllegalArgumentException("Scene not found");
				}
				switchScene(args.getString(0));
				return true;
			case "StreamingService.getModel":
				return new JSONObject().put("streamingStatus", streaming).put("recordingStatus", recording).put("replayBufferStatus", replayBuffer);
			case "StreamingService.toggleStreaming":
				setStreaming(streaming.equals("offline") ? "live" : "offline");
				return null;
			case "StreamingService.toggleRecording":
				setRecording(recording.equals("offline") ? "recording" : "offline");
				return null;
			case "StreamingService.startReplayBuffer":
				setReplayBuffer("running");
				return null;
			case "StreamingService.stopReplayBuffer":
				setReplayBuffer("offline");
				return null;
			case "StreamingService.saveReplay":
				if (!replayBuffer.equals("running")) {
					throw new IllegalArgumentException("Replay buffer is not running");
				}
				System.out.println("MODEL replays-saved=" + ++replaysSaved);
				return null;
			case "TransitionsService.enableStudioMode":
			case "TransitionsService.disableStudioMode":
				studioMode = method.equals("enableStudioMode");
				System.out.println("MODEL studio-mode=" + studioMode);
				return null;
			case "TransitionsService.executeStudioModeTransition":
				if (!studioMode) {
					throw new IllegalArgumentException("Studio mode is off");
				}
				System.out.println("MODEL studio-transitions=" + ++transitions);
				return null;
			case "AudioService.getSources":
				return new JSONArray(audio.values());
			default:
				break;
		}
		if (resource.startsWith("SceneItem[") && method.equals("setVisibility")) {
			JSONArray ids = new JSONArray(resource.substring("SceneItem".length()));
			JSONObject scene = scenes.get(ids.getString(0));
			for (Object node : scene == null ? new JSONArray() : scene.getJSONArray("nodes")) {
				if (((JSONObject) node).getString("sceneItemId").equals(ids.getString(1))) {
					setVisible((JSONObject) node, args.getBoolean(0));
					return null;
				}
			}
			throw new IllegalArgumentException("Scene item not found");
		}
		if (resource.startsWith("AudioSource[") && method.equals("setMuted")) {
			JSONObject source = audio.get(new JSONArray(resource.substring("AudioSource".length())).getString(0));
			if (source == null) {
				throw new IllegalArgumentException("Source not found");
			}
			source.put("muted", args.getBoolean(0));
			System.out.println("MODEL muted " + source.getString("name") + "=" + args.getBoolean(0));
			return null;
		}
		throw new IllegalArgumentException("Method not found: " + event);
	}

	private void switchScene(String id) {
		activeScene = id;
		System.out.println("MODEL scene=" + scenes.get(id).getString("name"));
		event("ScenesService.sceneSwitched", new JSONObject(scenes.get(id).toString()).put("nodes", (Object) null));
	}

	private void setVisible(JSONObject node, boolean visible) {
		node.put("visible", visible);
		System.out.println("MODEL visible " + scenes.get(node.getString("sceneId")).getString("name") + "/" + node.getString("name") + "=" + visible);
		event("ScenesService.itemUpdated", node);
	}

	private void setStreaming(String status) {
		streaming = status;
		System.out.println("MODEL streaming=" + status);
		event("StreamingService.streamingStatusChange", status);
	}

	private void setRecording(String status) {
		recording = status;
		System.out.println("MODEL recording=" + status);
		event("StreamingService.recordingStatusChange", status);
	}

	private void setReplayBuffer(String status) {
		replayBuffer = status;
		System.out.println("MODEL replay-buffer=" + status);
		event("StreamingService.replayBufferStatusChange", status);
	}

	private void event(String resourceId, Object data) {
		if (!subscriptions.contains(resourceId)) {
			return;
		}
		String message = new JSONObject().put("jsonrpc", "2.0").put("id", JSONObject.NULL)
				.put("result", new JSONObject().put("_type", "EVENT").put("resourceId", resourceId).put("emitter", "STREAM").put("data", data)).toString();
		System.out.println("-> " + message);
		for (WebSocket conn : authenticated) {
			conn.send(message);
		}
	}
}
