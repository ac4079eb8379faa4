package app.integrations.twitch.msg;

/**
 * Posted by a PubSub listener that has just connected: every other PubSub listener closes its
 * connection. The id is that of the listener that stays.
 */
public class TwitchKillPubSubGhostClients {
	private String id;

	public TwitchKillPubSubGhostClients(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
