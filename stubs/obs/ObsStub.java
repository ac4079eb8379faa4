// Stand-in for OBS Studio with the obs-websocket 4.x plugin, for runs and tests without OBS.
// It serves the v4 subset the program uses on ws://HOST:PORT and keeps its own model of scenes,
// sources, profiles, collections, transitions, filters, audio, outputs and studio mode.
// Start: java -cp "$(cat cp.txt)" stubs/obs/ObsStub.java [host=localhost] [port=4444] [password=]
// (the defaults of the OBS settings; an empty password means no authentication).
// Prints READY once it listens, "<- " + every request, "-> " + every event, and a "MODEL ..." line
// for every change of its model. Commands on stdin, one a line, arguments separated by '|':
//   scene NAME;  addscene NAME;  visible SCENE|ITEM|true;  mute SOURCE|true;  filter SOURCE|FILTER|false;
//   stats CPU|FPS|MEMORY|FREE_DISK (sends a Heartbeat at once);  stream on;  record off;
//   replay on;  studio on;  send {raw event JSON};  quit
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class ObsStub extends WebSocketServer {

	/** A scene item; groups hold their members as children. */
	static class Item {
		final String name;
		final String type;
		boolean visible = true;
		final List<Item> children = new ArrayList<>();

		Item(String name, String type) {
			this.name = name;
			this.type = type;
		}
	}

	/** An input: its audio and its filters (name -> enabled). */
	static class Source {
		final String name;
		final String typeId;
		double volume = 1.0;
		boolean muted = false;
		String media = "stopped";
		int mediaIndex = 0;
		final Map<String, Boolean> filters = new LinkedHashMap<>();

		Source(String name, String typeId) {
			this.name = name;
			this.typeId = typeId;
		}
	}

	/** Per connection: the challenge sent and whether the client proved the password. */
	static class Session {
		String challenge;
		boolean authenticated;
	}

	private final String password;
	private final SecureRandom random = new SecureRandom();
	private final String salt;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	private final Map<String, List<Item>> scenes = new LinkedHashMap<>();
	private final Map<String, Source> sources = new LinkedHashMap<>();
	private final Map<String, Map<String, Boolean>> sceneFilters = new LinkedHashMap<>();
	private final List<String> profiles = new ArrayList<>(List.of("Untitled", "Streaming"));
	private final List<String> collections = new ArrayList<>(List.of("Main", "Backup"));
	private final List<String> transitions = new ArrayList<>(List.of("Fade", "Cut"));
	private String currentScene;
	private String previewScene;
	private String profile = "Untitled";
	private String collection = "Main";
	private String transition = "Fade";
	private boolean streaming, recording, recordingPaused, replayBuffer, studioMode, heartbeat;
	private int replaysSaved = 0;
	private long streamStart = 0;
	private double cpu = 3.5, fps = 60.0, memory = 250.5, freeDisk = 40960.0;

	ObsStub(String host, int port, String password) {
		super(new InetSocketAddress(host, port));
		this.password = password;
		this.salt = randomText();
		setReuseAddr(true);

		sources.put("Camera", new Source("Camera", "v4l2_input"));
		sources.put("Mic", new Source("Mic", "pulse_input_capture"));
		sources.put("Desktop Audio", new Source("Desktop Audio", "pulse_output_capture"));
		sources.put("Intro Video", new Source("Intro Video", "ffmpeg_source"));
		sources.put("Logo", new Source("Logo", "image_source"));
		sources.put("Chat", new Source("Chat", "browser_source"));
		sources.get("Camera").filters.put("Blur", false);
		sources.get("Camera").filters.put("Color Correction", true);
		sources.get("Mic").filters.put("Noise Suppression", true);

		List<Item> main = new ArrayList<>();
		main.add(new Item("Camera", "v4l2_input"));
		main.add(new Item("Mic", "pulse_input_capture"));
		Item group = new Item("Overlay", "group");
		group.children.add(new Item("Logo", "image_source"));
		group.children.add(new Item("Chat", "browser_source"));
		main.add(group);
		scenes.put("Main", main);
		List<Item> brb = new ArrayList<>();
		brb.add(new Item("Intro Video", "ffmpeg_source"));
		brb.add(new Item("Logo", "image_source"));
		scenes.put("Be Right Back", brb);
		scenes.put("Ending", new ArrayList<>(List.of(new Item("Chat", "browser_source"))));
		for (String scene : scenes.keySet()) {
			sceneFilters.put(scene, new LinkedHashMap<>());
		}
		sceneFilters.get("Main").put("Sharpen", false);
		currentScene = "Main";
		previewScene = "Main";
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 4444;
		String password = args.length > 2 ? args[2] : "";
		ObsStub stub = new ObsStub(host, port, password);
		stub.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.equals("quit")) {
				stub.stop(1000);
				System.exit(0);
			}
			if (!line.isEmpty()) {
				try {
					stub.command(line);
				} catch (Exception e) {
					System.out.println("ERROR " + e);
				}
			}
		}
		// Without a console it keeps serving until the process is ended.
		Thread.currentThread().join();
	}

	@Override
	public void onStart() {
		timer.scheduleAtFixedRate(this::tick, 2, 2, TimeUnit.SECONDS);
		System.out.println("READY " + getAddress().getHostString() + ":" + getPort());
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		conn.setAttachment(new Session());
		System.out.println("OPEN " + conn.getRemoteSocketAddress());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		System.out.println("CLOSE " + code);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("ERROR " + ex);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		System.out.println("<- " + message);
		JSONObject request = new JSONObject(message);
		JSONObject reply = new JSONObject();
		reply.put("message-id", request.optString("message-id", ""));
		try {
			String type = request.getString("request-type");
			Session session = conn.getAttachment();
			if (!password.isEmpty() && !session.authenticated && !type.equals("GetAuthRequired") && !type.equals("Authenticate")) {
				throw new IllegalStateException("Not Authenticated");
			}
			synchronized (this) {
				handle(type, request, reply, session);
			}
			reply.put("status", "ok");
		} catch (Exception e) {
			reply.put("status", "error");
			reply.put("error", e.getMessage());
		}
		conn.send(reply.toString());
	}

	/** Answers one request and changes the model. Failures throw with the error text. */
	private void handle(String type, JSONObject rq, JSONObject rp, Session session) throws Exception {
		switch (type) {
		case "GetVersion":
			// The reported versions are fixed, and the reply lacks the available-requests and
			// supported-image-export-formats fields that obs-websocket 4.x includes.
			rp.put("version", 1.1).put("obs-websocket-version", "4.9.1").put("obs-studio-version", "27.2.4");
			break;
		case "GetAuthRequired":
			rp.put("authRequired", !password.isEmpty());
			if (!password.isEmpty()) {
				session.challenge = randomText();
				rp.put("challenge", session.challenge).put("salt", salt);
			}
			break;
		case "Authenticate":
			String expected = sha256(sha256(password + salt) + session.challenge);
			if (session.challenge == null || !expected.equals(rq.optString("auth"))) {
				System.out.println("AUTH failed");
				throw new IllegalStateException("Authentication Failed.");
			}
			session.authenticated = true;
			System.out.println("AUTH ok");
			break;
		case "SetHeartbeat":
			heartbeat = rq.getBoolean("enable");
			model("heartbeat=" + heartbeat);
			break;
		case "GetStreamingStatus":
			// The stream-timecode and rec-timecode fields that obs-websocket adds while streaming
			// or recording are never sent.
			rp.put("streaming", streaming).put("recording", recording).put("recording-paused", recordingPaused)
					.put("preview-only", false);
			break;
		case "GetStudioModeStatus":
			rp.put("studio-mode", studioMode);
			break;
		case "GetCurrentScene":
			// Scene items carry only name, type and render; there is no numeric id, size or
			// position, unlike obs-websocket, so a client that looks items up by id finds nothing
			// here.
			rp.put("name", currentScene).put("sources", itemsJson(scenes.get(currentScene)));
			break;
		case "GetSceneList":
			JSONArray sceneList = new JSONArray();
			for (String name : scenes.keySet()) {
				sceneList.put(new JSONObject().put("name", name).put("sources", itemsJson(scenes.get(name))));
			}
			rp.put("current-scene", currentScene).put("scenes", sceneList);
			break;
		case "SetCurrentScene":
			switchScene(scene(rq.getString("scene-name")));
			break;
		case "SetPreviewScene":
			requireStudioMode();
			previewScene = scene(rq.getString("scene-name"));
			model("preview=" + previewScene);
			event(new JSONObject().put("update-type", "PreviewSceneChanged").put("scene-name", previewScene)
					.put("sources", itemsJson(scenes.get(previewScene))));
			break;
		case "GetSourcesList":
			JSONArray sourceList = new JSONArray();
			for (Source source : sources.values()) {
				sourceList.put(new JSONObject().put("name", source.name).put("typeId", source.typeId).put("type", "input"));
			}
			for (String name : scenes.keySet()) {
				sourceList.put(new JSONObject().put("name", name).put("typeId", "scene").put("type", "scene"));
			}
			rp.put("sources", sourceList);
			break;
		case "GetSpecialSources":
			rp.put("desktop-1", "Desktop Audio").put("mic-1", "Mic");
			break;
		case "ListProfiles":
			JSONArray profileList = new JSONArray();
			for (String name : profiles) {
				profileList.put(new JSONObject().put("profile-name", name));
			}
			rp.put("profiles", profileList);
			break;
		case "SetCurrentProfile":
			profile = oneOf(profiles, rq.getString("profile-name"), "profile");
			model("profile=" + profile);
			event(new JSONObject().put("update-type", "ProfileChanged").put("profile", profile));
			break;
		case "ListSceneCollections":
			JSONArray collectionList = new JSONArray();
			for (String name : collections) {
				collectionList.put(new JSONObject().put("sc-name", name));
			}
			rp.put("scene-collections", collectionList);
			break;
		case "SetCurrentSceneCollection":
			collection = oneOf(collections, rq.getString("sc-name"), "scene collection");
			model("collection=" + collection);
			event(new JSONObject().put("update-type", "SceneCollectionChanged").put("sceneCollection", collection));
			break;
		case "GetTransitionList":
			JSONArray transitionList = new JSONArray();
			for (String name : transitions) {
				transitionList.put(new JSONObject().put("name", name));
			}
			rp.put("current-transition", transition).put("transitions", transitionList);
			break;
		case "GetCurrentTransition":
			// The duration is always 300 ms, whatever the client sets, while OBS reports the
			// configured duration.
			rp.put("name", transition).put("duration", 300);
			break;
		case "SetCurrentTransition":
			transition = oneOf(transitions, rq.getString("transition-name"), "transition");
			model("transition=" + transition);
			event(new JSONObject().put("update-type", "SwitchTransition").put("transition-name", transition));
			break;
		case "TransitionToProgram":
			requireStudioMode();
			String old = currentScene;
			switchScene(previewScene);
			previewScene = old;
			model("preview=" + previewScene);
			event(new JSONObject().put("update-type", "PreviewSceneChanged").put("scene-name", previewScene)
					.put("sources", itemsJson(scenes.get(previewScene))));
			break;
		case "GetSceneItemProperties":
			Item item = item(rq.optString("scene-name", currentScene), itemName(rq));
			// Only name, visible and a fixed locked=false are returned; OBS also gives position,
			// rotation, scale, crop, bounds and source size.
			rp.put("name", item.name).put("visible", item.visible).put("locked", false);
			break;
		case "SetSceneItemProperties":
			String sceneName = rq.optString("scene-name", currentScene);
			item = item(sceneName, itemName(rq));
			// Only visible is applied; any other property in the request, such as position, scale
			// or locked, is dropped, and the request still answers ok.
			if (rq.has("visible")) {
				setVisible(sceneName, item, rq.getBoolean("visible"));
			}
			break;
		case "GetSourceFilters":
			JSONArray filterList = new JSONArray();
			// Every filter reports the type "filter" and empty settings, while OBS gives the
			// filter's own kind and its settings.
			for (Map.Entry<String, Boolean> filter : filters(rq.getString("sourceName")).entrySet()) {
				filterList.put(new JSONObject().put("name", filter.getKey()).put("enabled", filter.getValue()).put("type", "filter")
						.put("settings", new JSONObject()));
			}
			rp.put("filters", filterList);
			break;
		case "SetSourceFilterVisibility":
			setFilter(rq.getString("sourceName"), rq.getString("filterName"), rq.getBoolean("filterEnabled"));
			break;
		case "GetVolume":
			Source source = source(rq.getString("source"));
			rp.put("name", source.name).put("volume", source.volume).put("muted", source.muted);
			break;
		case "SetVolume":
			source = source(rq.getString("source"));
			double volume = rq.getDouble("volume");
			// useDecibel is ignored, so the volume is always read as a multiplier from 0 to 1;
			// obs-websocket 4.8 and later read it as decibels when that flag is true.
			if (volume < 0 || volume > 1) {
				throw new IllegalArgumentException("invalid volume");
			}
			source.volume = volume;
			model("volume " + source.name + "=" + Math.round(volume * 1000) / 1000.0);
			event(new JSONObject().put("update-type", "SourceVolumeChanged").put("sourceName", source.name).put("volume", volume));
			break;
		case "SetMute":
			setMute(source(rq.getString("source")), rq.getBoolean("mute"));
			break;
		case "ToggleMute":
			source = source(rq.getString("source"));
			setMute(source, !source.muted);
			break;
		case "StartStreaming":
			if (streaming) {
				throw new IllegalStateException("streaming already active");
			}
			setStreaming(true);
			break;
		case "StopStreaming":
			if (!streaming) {
				throw new IllegalStateException("streaming not active");
			}
			setStreaming(false);
			break;
		case "StartRecording":
			if (recording) {
				throw new IllegalStateException("recording already active");
			}
			setRecording(true);
			break;
		case "StopRecording":
			if (!recording) {
				throw new IllegalStateException("recording not active");
			}
			setRecording(false);
			break;
		case "StartStopRecording":
			setRecording(!recording);
			break;
		case "PauseRecording":
			if (!recording || recordingPaused) {
				throw new IllegalStateException("recording is not active or already paused");
			}
			recordingPaused = true;
			model("recording-paused=true");
			event(new JSONObject().put("update-type", "RecordingPaused"));
			break;
		case "ResumeRecording":
			if (!recording || !recordingPaused) {
				throw new IllegalStateException("recording is not active or not paused");
			}
			recordingPaused = false;
			model("recording-paused=false");
			event(new JSONObject().put("update-type", "RecordingResumed"));
			break;
		case "StartReplayBuffer":
			if (replayBuffer) {
				throw new IllegalStateException("replay buffer already active");
			}
			setReplayBuffer(true);
			break;
		case "StopReplayBuffer":
			if (!replayBuffer) {
				throw new IllegalStateException("replay buffer not active");
			}
			setReplayBuffer(false);
			break;
		case "StartStopReplayBuffer":
			setReplayBuffer(!replayBuffer);
			break;
		case "SaveReplayBuffer":
			if (!replayBuffer) {
				throw new IllegalStateException("replay buffer not active");
			}
			replaysSaved++;
			model("replays-saved=" + replaysSaved);
			break;
		case "EnableStudioMode":
			setStudioMode(true);
			break;
		case "DisableStudioMode":
			setStudioMode(false);
			break;
		case "ToggleStudioMode":
			setStudioMode(!studioMode);
			break;
		case "PlayPauseMedia":
			source = source(rq.getString("sourceName"));
			setMedia(source, rq.getBoolean("playPause") ? "paused" : "playing");
			break;
		case "RestartMedia":
			setMedia(source(rq.getString("sourceName")), "playing");
			break;
		case "StopMedia":
			setMedia(source(rq.getString("sourceName")), "stopped");
			break;
		case "NextMedia":
			source = source(rq.getString("sourceName"));
			source.mediaIndex++;
			setMedia(source, "playing");
			break;
		case "PreviousMedia":
			source = source(rq.getString("sourceName"));
			source.mediaIndex = Math.max(0, source.mediaIndex - 1);
			setMedia(source, "playing");
			break;
		case "TakeSourceScreenshot":
			String name = rq.getString("sourceName");
			if (!sources.containsKey(name) && !scenes.containsKey(name)) {
				throw new IllegalArgumentException("specified source doesn't exist");
			}
			// A missing width or height falls back to 1280 or 720 on its own. OBS instead uses the
			// source's size and, when only one side is given, keeps the aspect ratio.
			int width = rq.optInt("width", 1280);
			int height = rq.optInt("height", 720);
			BufferedImage image = draw(name, width, height);
			rp.put("sourceName", name);
			if (rq.has("embedPictureFormat")) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// The image is always embedded as PNG; the value of embedPictureFormat and any
				// compressionQuality are ignored.
				ImageIO.write(image, "png", png);
				rp.put("img", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
			}
			if (rq.has("saveToFilePath")) {
				String format = rq.optString("fileFormat", "png");
				File file = new File(rq.getString("saveToFilePath"));
				if (!ImageIO.write(image, format, file)) {
					throw new IllegalArgumentException("unsupported file format " + format);
				}
				rp.put("imageFile", file.getAbsolutePath());
				model("screenshot " + name + "=" + file.getAbsolutePath());
			}
			break;
		default:
			throw new IllegalArgumentException("invalid request type");
		}
	}

	/** A stdin command: a change made in OBS itself, or a raw event. */
	private synchronized void command(String line) throws Exception {
		int space = line.indexOf(' ');
		String cmd = space < 0 ? line : line.substring(0, space);
		String[] a = space < 0 ? new String[0] : line.substring(space + 1).split("\\|");
		switch (cmd) {
		case "scene":
			switchScene(scene(a[0]));
			break;
		case "addscene":
			scenes.put(a[0], new ArrayList<>());
			sceneFilters.put(a[0], new LinkedHashMap<>());
			model("scenes+=" + a[0]);
			break;
		case "visible":
			setVisible(a[0], item(a[0], a[1]), Boolean.parseBoolean(a[2]));
			break;
		case "mute":
			setMute(source(a[0]), Boolean.parseBoolean(a[1]));
			break;
		case "filter":
			setFilter(a[0], a[1], Boolean.parseBoolean(a[2]));
			break;
		case "stats":
			cpu = Double.parseDouble(a[0]);
			fps = Double.parseDouble(a[1]);
			memory = Double.parseDouble(a[2]);
			freeDisk = Double.parseDouble(a[3]);
			model("stats cpu=" + cpu);
			sendHeartbeat(true);
			break;
		case "stream":
			setStreaming(a[0].equals("on"));
			break;
		case "record":
			setRecording(a[0].equals("on"));
			break;
		case "replay":
			setReplayBuffer(a[0].equals("on"));
			break;
		case "studio":
			setStudioMode(a[0].equals("on"));
			break;
		case "send":
			event(new JSONObject(line.substring(space + 1)));
			break;
		default:
			System.out.println("ERROR unknown command " + cmd);
		}
	}

	private void switchScene(String name) {
		currentScene = name;
		model("scene=" + name);
		event(new JSONObject().put("update-type", "SwitchScenes").put("scene-name", name).put("sources", itemsJson(scenes.get(name))));
	}

	private void setVisible(String sceneName, Item item, boolean visible) {
		item.visible = visible;
		model("visible " + sceneName + "/" + item.name + "=" + visible);
		event(new JSONObject().put("update-type", "SceneItemVisibilityChanged").put("scene-name", sceneName)
				.put("item-name", item.name).put("item-visible", visible));
	}

	private void setFilter(String sourceName, String filterName, boolean enabled) {
		Map<String, Boolean> filters = filters(sourceName);
		if (!filters.containsKey(filterName)) {
			throw new IllegalArgumentException("specified filter doesn't exist on specified source");
		}
		filters.put(filterName, enabled);
		model("filter " + sourceName + "/" + filterName + "=" + enabled);
		event(new JSONObject().put("update-type", "SourceFilterVisibilityChanged").put("sourceName", sourceName)
				.put("filterName", filterName).put("filterEnabled", enabled));
	}

	private void setMute(Source source, boolean muted) {
		source.muted = muted;
		model("muted " + source.name + "=" + muted);
		event(new JSONObject().put("update-type", "SourceMuteStateChanged").put("sourceName", source.name).put("muted", muted));
	}

	/**
	 * No media event is sent here, unlike obs-websocket 4.9, which emits events such as
	 * MediaPlaying, MediaPaused or MediaStopped.
	 */
	private void setMedia(Source source, String state) {
		source.media = state;
		model("media " + source.name + "=" + state + " #" + source.mediaIndex);
	}

	private void setStreaming(boolean on) {
		event(new JSONObject().put("update-type", on ? "StreamStarting" : "StreamStopping"));
		streaming = on;
		streamStart = System.currentTimeMillis();
		model("streaming=" + on);
		event(new JSONObject().put("update-type", on ? "StreamStarted" : "StreamStopped"));
	}

	private void setRecording(boolean on) {
		event(new JSONObject().put("update-type", on ? "RecordingStarting" : "RecordingStopping"));
		recording = on;
		recordingPaused = false;
		model("recording=" + on);
		event(new JSONObject().put("update-type", on ? "RecordingStarted" : "RecordingStopped"));
	}

	private void setReplayBuffer(boolean on) {
		event(new JSONObject().put("update-type", on ? "ReplayStarting" : "ReplayStopping"));
		replayBuffer = on;
		model("replay-buffer=" + on);
		event(new JSONObject().put("update-type", on ? "ReplayStarted" : "ReplayStopped"));
	}

	private void setStudioMode(boolean on) {
		studioMode = on;
		if (on) {
			previewScene = currentScene;
		}
		model("studio-mode=" + on);
		event(new JSONObject().put("update-type", "StudioModeSwitched").put("new-state", on));
	}

	/** Every 2 s: a Heartbeat once enabled, and the stream status while streaming. */
	private synchronized void tick() {
		if (heartbeat) {
			sendHeartbeat(false);
		}
		if (streaming) {
			long seconds = (System.currentTimeMillis() - streamStart) / 1000;
			// kbits-per-sec and strain are fixed at 2500 and 0, and fields OBS also sends, such as
			// bytes-per-sec or dropped and total frame counts, are missing.
			event(new JSONObject().put("update-type", "StreamStatus").put("streaming", true).put("recording", recording)
					.put("total-stream-time", seconds).put("kbits-per-sec", 2500).put("strain", 0).put("fps", fps), false);
		}
	}

	private void sendHeartbeat(boolean print) {
		// pulse is always true here, while obs-websocket flips it between heartbeats. The
		// current-profile field it also sends is missing.
		JSONObject stats = new JSONObject().put("cpu-usage", cpu).put("fps", fps).put("memory-usage", memory)
				.put("free-disk-space", freeDisk);
		event(new JSONObject().put("update-type", "Heartbeat").put("pulse", true).put("streaming", streaming)
				.put("recording", recording).put("current-scene", currentScene).put("stats", stats), print);
	}

	private void event(JSONObject event) {
		event(event, true);
	}

	/** Sends to every connection that passed authentication; the periodic events are not printed. */
	private void event(JSONObject event, boolean print) {
		String text = event.toString();
		if (print) {
			System.out.println("-> " + text);
		}
		for (WebSocket conn : getConnections()) {
			Session session = conn.getAttachment();
			if (password.isEmpty() || (session != null && session.authenticated)) {
				conn.send(text);
			}
		}
	}

	private void model(String change) {
		System.out.println("MODEL " + change);
	}

	private String scene(String name) {
		if (!scenes.containsKey(name)) {
			throw new IllegalArgumentException("requested scene does not exist");
		}
		return name;
	}

	private Source source(String name) {
		Source source = sources.get(name);
		if (source == null) {
			throw new IllegalArgumentException("specified source doesn't exist");
		}
		return source;
	}

	private Map<String, Boolean> filters(String sourceName) {
		if (sceneFilters.containsKey(sourceName)) {
			return sceneFilters.get(sourceName);
		}
		return source(sourceName).filters;
	}

	private void requireStudioMode() {
		if (!studioMode) {
			throw new IllegalStateException("studio mode not enabled");
		}
	}

	private static String oneOf(List<String> list, String name, String what) {
		if (!list.contains(name)) {
			throw new IllegalArgumentException(what + " does not exist");
		}
		return name;
	}

	/** "item" is a name, or an object with a name, as v4 accepts both. */
	private static String itemName(JSONObject rq) {
		Object item = rq.get("item");
		// An item object is read only by its name; one that gives just an id, which obs-websocket
		// 4.x also accepts, makes getString throw, and the request fails.
		return item instanceof JSONObject ? ((JSONObject) item).getString("name") : item.toString();
	}

	private Item item(String sceneName, String itemName) {
		Item found = find(scenes.get(scene(sceneName)), itemName);
		if (found == null) {
			throw new IllegalArgumentException("specified scene item doesn't exist");
		}
		return found;
	}

	private static Item find(List<Item> items, String name) {
		for (Item item : items) {
			if (item.name.equals(name)) {
				return item;
			}
			Item child = find(item.children, name);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	private static JSONArray itemsJson(List<Item> items) {
		JSONArray array = new JSONArray();
		for (Item item : items) {
			JSONObject json = new JSONObject().put("name", item.name).put("type", item.type).put("render", item.visible);
			if (!item.children.isEmpty()) {
				json.put("groupChildren", itemsJson(item.children));
			}
			array.put(json);
		}
		return array;
	}

	/** A frame of the source: a colour taken from its name, with the name written on it. */
	private static BufferedImage draw(String name, int width, int height) {
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, image.getHeight() / 6)));
		g.drawString(name, image.getWidth() / 10, image.getHeight() / 2);
		g.dispose();
		return image;
	}

	private String randomText() {
		byte[] bytes = new byte[32];
		random.nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static String sha256(String text) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(hash);
	}
}
