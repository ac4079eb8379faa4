package app.integrations.obs;

import app.core.api.Api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request to the OBS WebSocket server: its request type, a message id that is unique per
 * command, and the data entries, which are sent as top-level keys next to the type and the id.
 */
public class ObsCommand {
	private final String requestType;
	private final String id;
	private final LinkedHashMap<String, Object> data = new LinkedHashMap<>();

	public ObsCommand(String requestType) {
		this.requestType = requestType;
		this.id = Api.getUniqueId();
	}

	/**
	 * The message id the server echoes in its reply, so the reply can be matched to this command.
	 */
	public String getId() {
		return id;
	}

	/**
	 * The key is used as written, also when it contains a dot. A later value for the same key
	 * replaces the earlier one.
	 */
	public void addData(String key, Object value) {
		data.put(key, value);
	}

	/**
	 * Same as addData.
	 */
	public void addDate(String key, boolean value) {
		addData(key, value);
	}

	/**
	 * Serializes without changing the command, so it may be called more than once.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		json.put(OBSUtils.KEY_REQUEST_TYPE, requestType);
		json.put("message-id", id);
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			json.put(entry.getKey(), entry.getValue());
		}
		return json.toString();
	}
}
