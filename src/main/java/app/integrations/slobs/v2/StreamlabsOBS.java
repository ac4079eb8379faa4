package app.integrations.slobs.v2;

import app.core.api.DataStore;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.States;
import app.core.utilities.Pref;
import app.integrations.slobs.SlobsDataObject;
import app.utils.StateStore;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The link to Streamlabs through its remote control API: JSON-RPC 2.0 over a WebSocket at
 * ws://HOST:PORT/api/websocket, opened with the token of Streamlabs' remote control settings
 * (host, port and token are settings). The first get() starts a background thread that connects,
 * and connects again whenever the link is lost.
 * <br><br>
 * On connecting it subscribes to the scene and output events and reads the scenes (into
 * DataStore), the live scene, the output states and the audio sources. The live scene, the
 * streaming and recording states and the visibility of scene items are kept in the state stores,
 * so button events can wait for them. The actions reach Streamlabs through call().
 */
public class StreamlabsOBS {

	/**
	 * A scene item's visibility is the string state with this prefix, the scene name and the item
	 * name; its value is "visible" or "invisible".
	 */
	public static final String STATE_ID_SLOBS_PREFIX = "STATE_ID_SLOBS_PREFIX";

	/**
	 * The streaming and recording status while the output is off.
	 */
	public static final String STATUS_OFFLINE = "offline";

	private static final long RECONNECT_DELAY = 3000;
	private static final long CALL_TIMEOUT = 5000;

	private static StreamlabsOBS instance;

	private volatile Session session;
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final Map<Integer, CompletableFuture<Object>> pending = new ConcurrentHashMap<>();
	private final ExecutorService eventWorker = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Streamlabs events");
		thread.setDaemon(true);
		return thread;
	});
	private volatile ArrayList<SlobsDataObject> audioSources = new ArrayList<>();
	private boolean failureLogged = false;

	private StreamlabsOBS() {
	}

	/**
	 * The first call starts connecting in the background; it never waits for Streamlabs.
	 */
	public static synchronized StreamlabsOBS get() {
		if (instance == null) {
			instance = new StreamlabsOBS();
			Thread connector = new Thread(instance::keepConnected, "Streamlabs connection");
			connector.setDaemon(true);
			connector.start();
		}
		return instance;
	}

	private void keepConnected() {
		while (true) {
			if (session == null) {
				connect();
			}
			try {
				Thread.sleep(RECONNECT_DELAY);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void connect() {
		String address = "ws://" + Pref.get().getSlobsHost() + ":" + Pref.get().getSlobsPort() + "/api/websocket";
		try {
			session = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
				@Override
				public void onOpen(Session openedSession, EndpointConfig config) {
					openedSession.addMessageHandler(String.class, new MessageHandler.Whole<String>() {
						@Override
						public void onMessage(String message) {
							handleMessage(message);
						}
					});
				}

				@Override
				public void onClose(Session closedSession, CloseReason reason) {
					if (session == closedSession) {
						session = null;
						Logger.get().log(Logger.TAG_STREAMLABS_OBS, "Disconnected from Streamlabs: " + reason.getReasonPhrase());
					}
					for (CompletableFuture<Object> call : pending.values()) {
						call.completeExceptionally(new IllegalStateException("disconnected"));
					}
				}
			}, ClientEndpointConfig.Builder.create().build(), URI.create(address));
		} catch (Exception e) {
			if (!failureLogged) {
				Logger.get().log(Logger.TAG_STREAMLABS_OBS, "Streamlabs is not reachable at " + address + ", trying again: " + e.getMessage());
				failureLogged = true;
			}
			return;
		}
		failureLogged = false;

		if (call("TcpServerService", "auth", Pref.get().getSlobsToken()) == null) {
			Logger.get().logError(Logger.TAG_STREAMLABS_OBS, "Streamlabs refused the token of the settings");
			disconnect();
			return;
		}
		Logger.get().log(Logger.TAG_STREAMLABS_OBS, "Connected to Streamlabs at " + address);
		for (String event : new String[] { "sceneSwitched", "sceneAdded", "sceneRemoved", "itemUpdated" }) {
			call("ScenesService", event);
		}
		for (String event : new String[] { "streamingStatusChange", "recordingStatusChange" }) {
			call("StreamingService", event);
		}
		loadScenes();
		loadOutputs();
		loadAudioSources();
	}

	private void disconnect() {
		Session current = session;
		session = null;
		try {
			if (current != null) {
				current.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Calls a method of a Streamlabs resource and waits for its answer.
	 *
	 * @param resource e.g. "ScenesService" or a resource id such as AudioSource["id"]
	 * @return the result (a JSONObject, JSONArray, value or JSONObject.NULL), or null when
	 *         Streamlabs is not connected, refused the call or did not answer in time
	 */
	public Object call(String resource, String method, Object... args) {
		Session current = session;
		if (current == null) {
			Logger.get().logError(Logger.TAG_STREAMLABS_OBS, "Streamlabs is not connected, " + resource + "." + method + " was not sent");
			return null;
		}
		int id = nextId.getAndIncrement();
		CompletableFuture<Object> answer = new CompletableFuture<>();
		pending.put(id, answer);
		JSONObject request = new JSONObject().put("jsonrpc", "2.0").put("id", id).put("method", method)
				.put("params", new JSONObject().put("resource", resource).put("args", new JSONArray(args)));
		try {
			synchronized (current) {
				current.getBasicRemote().sendText(request.toString());
			}
			return answer.get(CALL_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
			Logger.get().logError(Logger.TAG_STREAMLABS_OBS, resource + "." + method + " failed: " + e.getCause().getMessage());
		} catch (Exception e) {
			Logger.get().logError(Logger.TAG_STREAMLABS_OBS, resource + "." + method + " failed: " + e);
		} finally {
			pending.remove(id);
		}
		return null;
	}

	private void handleMessage(String message) {
		JSONObject json = new JSONObject(message);
		Object result = json.opt("result");
		if (result instanceof JSONObject && "EVENT".equals(((JSONObject) result).optString("_type"))) {
			JSONObject event = (JSONObject) result;
			eventWorker.execute(() -> handleEvent(event.getString("resourceId"), event.opt("data")));
			return;
		}
		CompletableFuture<Object> call = pending.get(json.optInt("id", -1));
		if (call == null) {
			return;
		}
		if (json.has("error")) {
			call.completeExceptionally(new IllegalStateException(json.getJSONObject("error").optString("message", json.get("error").toString())));
		} else {
			call.complete(result == null ? JSONObject.NULL : result);
		}
	}

	private void handleEvent(String event, Object data) {
		switch (event) {
			case "ScenesService.sceneSwitched":
				StateStore.getInstance().setStringState(StateStore.STATE_ID_ON_SLOBS_SCENE_CHANGED, ((JSONObject) data).getString("name"));
				break;
			case "ScenesService.sceneAdded":
			case "ScenesService.sceneRemoved":
				loadScenes();
				break;
			case "ScenesService.itemUpdated":
				JSONObject item = (JSONObject) data;
				SlobsDataObject scene = getScene(item.getString("sceneId"));
				SlobsDataObject node = scene == null ? null : getItem(scene, item.getString("sceneItemId"));
				if (node != null) {
					node.setVisible(item.getBoolean("visible"));
					StateStore.getInstance().setStringState(getItemStateId(scene.getName(), node.getName()),
							node.isVisible() ? StateStore.STATE_VALUE_VISIBLE : StateStore.STATE_VALUE_INVISIBLE);
				}
				break;
			case "StreamingService.streamingStatusChange":
				setStreamingStatus((String) data);
				break;
			case "StreamingService.recordingStatusChange":
				setRecordingStatus((String) data);
				break;
			default:
				break;
		}
	}

	/**
	 * @return the string state id of the visibility of an item of a scene
	 */
	public static String getItemStateId(String sceneName, String itemName) {
		return STATE_ID_SLOBS_PREFIX + sceneName + itemName;
	}

	/**
	 * Reads the scenes and their items into DataStore's lists (in place), and the live scene.
	 */
	public void loadScenes() {
		Object scenes = call("ScenesService", "getScenes");
		if (!(scenes instanceof JSONArray)) {
			return;
		}
		ArrayList<SlobsDataObject> sceneList = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		for (Object entry : (JSONArray) scenes) {
			JSONObject scene = (JSONObject) entry;
			SlobsDataObject sceneObject = new SlobsDataObject(scene.getString("id"), scene.getString("name"), scene.optString("resourceId"));
			JSONArray nodes = scene.optJSONArray("nodes");
			for (int i = 0; nodes != null && i < nodes.length(); i++) {
				JSONObject node = nodes.getJSONObject(i);
				if (!"folder".equals(node.optString("sceneNodeType"))) {
					SlobsDataObject item = new SlobsDataObject(node.getString("sceneItemId"), node.getString("name"), node.getString("resourceId"));
					item.setSceneId(sceneObject.getId());
					item.setSourceId(node.optString("sourceId"));
					item.setVisible(node.optBoolean("visible", true));
					StateStore.getInstance().setStringState(getItemStateId(sceneObject.getName(), item.getName()),
							item.isVisible() ? StateStore.STATE_VALUE_VISIBLE : StateStore.STATE_VALUE_INVISIBLE);
					sceneObject.getChildren().add(item);
				}
			}
			sceneList.add(sceneObject);
			names.add(sceneObject.getName());
		}
		DataStore store = DataStore.getInstance();
		store.getSlobsScenes().clear();
		store.getSlobsScenes().addAll(sceneList);
		store.getSlobsScenesStrings().clear();
		store.getSlobsScenesStrings().addAll(names);

		Object activeId = call("ScenesService", "activeSceneId");
		SlobsDataObject active = activeId instanceof String ? getScene((String) activeId) : null;
		if (active != null) {
			StateStore.getInstance().setStringState(StateStore.STATE_ID_ON_SLOBS_SCENE_CHANGED, active.getName());
		}
	}

	private void loadOutputs() {
		Object model = call("StreamingService", "getModel");
		if (model instanceof JSONObject) {
			setStreamingStatus(((JSONObject) model).getString("streamingStatus"));
			setRecordingStatus(((JSONObject) model).getString("recordingStatus"));
		}
	}

	/**
	 * Reads the audio sources with their mute state.
	 *
	 * @return the sources, empty when Streamlabs could not be asked
	 */
	public ArrayList<SlobsDataObject> loadAudioSources() {
		Object sources = call("AudioService", "getSources");
		if (sources instanceof JSONArray) {
			ArrayList<SlobsDataObject> list = new ArrayList<>();
			for (Object entry : (JSONArray) sources) {
				JSONObject source = (JSONObject) entry;
				String id = source.getString("sourceId");
				SlobsDataObject audio = new SlobsDataObject(id, source.getString("name"), source.optString("resourceId", "AudioSource[\"" + id + "\"]"));
				audio.setSourceId(id);
				audio.setMuted(source.optBoolean("muted"));
				list.add(audio);
			}
			audioSources = list;
		}
		return audioSources;
	}

	/**
	 * @return the output states Streamlabs reports now ("streamingStatus", "recordingStatus"
	 *         and "replayBufferStatus"), or null when it could not be asked
	 */
	public JSONObject getOutputStates() {
		Object model = call("StreamingService", "getModel");
		return model instanceof JSONObject ? (JSONObject) model : null;
	}

	private void setStreamingStatus(String status) {
		StateStore.getInstance().setStringState(StateStore.STATE_ID_ON_SLOBS_STREAMING_CHANGED, status);
		StateAwarenessManager.getInstance().updateState(States.STATE_SLOBS_STREAMING.id, capitalize(status));
	}

	private void setRecordingStatus(String status) {
		StateStore.getInstance().setStringState(StateStore.STATE_ID_ON_SLOBS_RECORDING_CHANGED, status);
		StateAwarenessManager.getInstance().updateState(States.STATE_SLOBS_RECORDING.id, capitalize(status));
	}

	private static String capitalize(String status) {
		return status.isEmpty() ? status : status.substring(0, 1).toUpperCase() + status.substring(1);
	}

	/**
	 * @return the scene with this id in DataStore's list, or null
	 */
	public SlobsDataObject getScene(String sceneId) {
		for (SlobsDataObject scene : new ArrayList<>(DataStore.getInstance().getSlobsScenes())) {
			if (scene.getId().equals(sceneId)) {
				return scene;
			}
		}
		return null;
	}

	/**
	 * @return the scene with this name in DataStore's list, or null
	 */
	public SlobsDataObject getSceneByName(String sceneName) {
		for (SlobsDataObject scene : new ArrayList<>(DataStore.getInstance().getSlobsScenes())) {
			if (scene.getName().equals(sceneName)) {
				return scene;
			}
		}
		return null;
	}

	private static SlobsDataObject getItem(SlobsDataObject scene, String itemId) {
		for (SlobsDataObject item : scene.getChildren()) {
			if (item.getId().equals(itemId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * @return the names of the audio sources read last
	 */
	public ArrayList<String> getAudioSourceNames() {
		ArrayList<String> names = new ArrayList<>();
		for (SlobsDataObject source : audioSources) {
			names.add(source.getName());
		}
		return names;
	}
}
