package app.integrations.hue;

import app.core.alert.MessageUtil;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.utils.HttpUtils;
import app.utils.ImagePool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.image.Image;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to Hue bridges over their local REST API (v1, plain HTTP). The paired bridge's address and
 * user name are kept in the settings; it is loaded when this class is first used, and its lights,
 * rooms, zones and scenes are read in the background. Pairing asks the bridge for a user name,
 * which it gives only after its link button was pressed.
 */
public class PhilipsHueApi {

	private static final int TIMEOUT = 10000;

	/**
	 * The error type a bridge answers while its link button has not been pressed.
	 */
	private static final int ERROR_LINK_BUTTON_NOT_PRESSED = 101;

	public static final List<PhilipsHueBridge> bridges = new CopyOnWriteArrayList<>();

	public static Image iconBridge = ImagePool.get().getImage("cat_hue.png", 16, 16);

	static {
		String ip = Pref.get().getHueBridgeIp();
		String userName = Pref.get().getHueUserName();
		if (!ip.isEmpty() && !userName.isEmpty()) {
			PhilipsHueBridge bridge = new PhilipsHueBridge(ip, userName);
			bridges.add(bridge);
			Thread loader = new Thread(() -> refresh(bridge), "Hue bridge refresh");
			loader.setDaemon(true);
			loader.start();
		}
	}

	/**
	 * @return the known bridge with this address, or null
	 */
	public static PhilipsHueBridge getBridgeForIp(String ip) {
		for (PhilipsHueBridge bridge : bridges) {
			if (bridge.getIp().equalsIgnoreCase(ip)) {
				return bridge;
			}
		}
		return null;
	}

	/**
	 * @return the first known bridge, or null when none is paired
	 */
	public static PhilipsHueBridge getFirstBridge() {
		return bridges.isEmpty() ? null : bridges.get(0);
	}

	public static String getSetLightStateUrl(PhilipsHueBridge bridge, String lightId) {
		return getLightUrl(bridge, lightId) + "/state";
	}

	public static String getSetGroupStateUrl(PhilipsHueBridge bridge, String groupId) {
		return getGroupUrl(bridge, groupId) + "/action";
	}

	public static String getLightUrl(PhilipsHueBridge bridge, String lightId) {
		return getUserUrl(bridge) + "/lights/" + lightId;
	}

	public static String getGroupUrl(PhilipsHueBridge bridge, String groupId) {
		return getUserUrl(bridge) + "/groups/" + groupId;
	}

	public static String getSceneUrl(PhilipsHueBridge bridge, String sceneId) {
		return getUserUrl(bridge) + "/scenes/" + sceneId;
	}

	private static String getUserUrl(PhilipsHueBridge bridge) {
		return "http://" + bridge.getIp() + "/api/" + bridge.getUserName();
	}

	/**
	 * Asks the bridge at this address for a user name. The bridge gives one only within a short
	 * time after its link button was pressed. On success the bridge is stored in the settings,
	 * replaces the known bridges and its lists are read before this returns.
	 *
	 * @param ip address of the bridge, "ip" or "ip:port"
	 * @return the paired bridge, or null when the link button was not pressed or the bridge could
	 *         not be reached; the user is told which
	 */
	public static PhilipsHueBridge pair(String ip) {
		JSONObject request = new JSONObject();
		request.put("devicetype", "desktop#" + getHostName());
		String answer = post("http://" + ip + "/api", request.toString());
		if (!answer.trim().startsWith("[")) {
			MessageUtil.showErrorMessage(Messages.getString("General_msg_error_title"), Messages.getString("PhilipsHueApi.msg_not_reachable", ip));
			return null;
		}
		JSONObject result = new JSONArray(answer).getJSONObject(0);
		if (result.has("error")) {
			JSONObject error = result.getJSONObject("error");
			if (error.optInt("type") == ERROR_LINK_BUTTON_NOT_PRESSED) {
				Logger.get().log(Logger.TAG_PHILIPS_HUE, "Press the link button of the bridge at " + ip + " and pair again");
				MessageUtil.showInfoMessage(Messages.getString("PhilipsHueApi.msg_press_link_button", ip));
			} else {
				Logger.get().logError(Logger.TAG_PHILIPS_HUE, "Pairing with the bridge at " + ip + " failed: " + error.optString("description"));
				MessageUtil.showErrorMessage(Messages.getString("General_msg_error_title"), Messages.getString("PhilipsHueApi.msg_pairing_failed", error.optString("description")));
			}
			return null;
		}

		String userName = result.getJSONObject("success").getString("username");
		Pref.get().setHueBridgeIp(ip);
		Pref.get().setHueUserName(userName);
		PhilipsHueBridge bridge = new PhilipsHueBridge(ip, userName);
		bridges.clear();
		bridges.add(bridge);
		Logger.get().log(Logger.TAG_PHILIPS_HUE, "Paired with the bridge at " + ip);
		refresh(bridge);
		return bridge;
	}

	/**
	 * Reads the lights, groups and scenes of the bridge. Groups of type Room become its rooms,
	 * groups of type Zone its zones. A list the bridge does not give keeps its old content.
	 */
	public static void refresh(PhilipsHueBridge bridge) {
		JSONObject lights = getObject(getUserUrl(bridge) + "/lights");
		JSONObject groups = getObject(getUserUrl(bridge) + "/groups");
		JSONObject scenes = getObject(getUserUrl(bridge) + "/scenes");

		ArrayList<HueSource> lightList = lights == null ? bridge.getLights() : new ArrayList<>();
		ArrayList<HueSource> roomList = groups == null ? bridge.getRooms() : new ArrayList<>();
		ArrayList<HueSource> zoneList = groups == null ? bridge.getZones() : new ArrayList<>();
		ArrayList<HueSource> sceneList = scenes == null ? bridge.getScenes() : new ArrayList<>();

		if (lights != null) {
			for (String id : sortedKeys(lights)) {
				lightList.add(new HueSource(id, lights.getJSONObject(id).optString("name", id)));
			}
		}
		if (groups != null) {
			for (String id : sortedKeys(groups)) {
				JSONObject group = groups.getJSONObject(id);
				HueSource source = new HueSource(id, group.optString("name", id));
				addAll(source.lights, group.optJSONArray("lights"));
				if ("Room".equals(group.optString("type"))) {
					roomList.add(source);
				} else if ("Zone".equals(group.optString("type"))) {
					zoneList.add(source);
				}
			}
		}
		if (scenes != null) {
			for (String id : sortedKeys(scenes)) {
				JSONObject scene = scenes.getJSONObject(id);
				HueSource source = new HueSource(id, scene.optString("name", id));
				source.group = scene.optString("group", "");
				addAll(source.lights, scene.optJSONArray("lights"));
				sceneList.add(source);
			}
		}
		bridge.setLists(lightList, roomList, zoneList, sceneList);
	}

	/**
	 * @return the JSON object the bridge answers to a GET, or null on an error
	 */
	public static JSONObject getObject(String url) {
		String answer = HttpUtils.doGetRequestUtf8(url);
		if (answer.trim().startsWith("{")) {
			return new JSONObject(answer);
		}
		if (!answer.isEmpty()) {
			Logger.get().logError(Logger.TAG_PHILIPS_HUE, "The bridge refused " + url + ": " + answer);
		}
		return null;
	}

	private static ArrayList<String> sortedKeys(JSONObject object) {
		ArrayList<String> keys = new ArrayList<>();
		for (Iterator<String> it = object.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		keys.sort((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
		return keys;
	}

	private static void addAll(ArrayList<String> target, JSONArray ids) {
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				target.add(ids.getString(i));
			}
		}
	}

	private static String getHostName() {
		try {
			String name = InetAddress.getLocalHost().getHostName();
			return name.length() > 19 ? name.substring(0, 19) : name;
		} catch (Exception e) {
			return "computer";
		}
	}

	private static String post(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			Logger.get().logError(Logger.TAG_PHILIPS_HUE, "POST " + url + " failed: " + e.getMessage());
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
