package app.sdk.localmessages;

/**
 * Posted when the user changed a setting of a plugin. The json is the whole line that is sent to
 * the plugin with that id.
 */
public class PluginSettingsUpdated {

	private final String id;
	private final String json;

	public PluginSettingsUpdated(String pluginId, String json) {
		this.id = pluginId;
		this.json = json;
	}

	public String getId() {
		return id;
	}

	public String getJson() {
		return json;
	}
}
