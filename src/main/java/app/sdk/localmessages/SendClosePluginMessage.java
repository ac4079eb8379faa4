package app.sdk.localmessages;

/**
 * Posted to ask the plugin with this id to close itself.
 */
public class SendClosePluginMessage {

	private final String id;

	public SendClosePluginMessage(String pluginId) {
		this.id = pluginId;
	}

	public String getId() {
		return id;
	}
}
