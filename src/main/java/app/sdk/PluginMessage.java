package app.sdk;

import org.json.JSONObject;

/**
 * A message without data for one plugin, such as closePlugin. It is written as
 * {"type":type,"pluginId":pluginId}.
 */
public class PluginMessage {

	private final String pluginId;
	private final String type;

	public PluginMessage(String pluginId, String type) {
		this.pluginId = pluginId == null ? "" : pluginId;
		this.type = type;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		json.put("type", type);
		json.put("pluginId", pluginId);
		return json.toString();
	}
}
