package app.sdk;

import org.json.JSONObject;

/**
 * A message for every connected plugin, written as
 * {"type":"broadcast","event":event,"pageName":pageName}. The only event is "pageChange".
 */
public class PluginBroadcastMessage {

	public static final String EVENT_PAGE_CHANGE = "pageChange";

	private final String event;
	private final String pageName;

	public PluginBroadcastMessage(String event, String pageName) {
		this.event = event;
		this.pageName = pageName;
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		json.put("type", "broadcast");
		json.put("event", event);
		json.put("pageName", pageName);
		return json.toString();
	}
}
