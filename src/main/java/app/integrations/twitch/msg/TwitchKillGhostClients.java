package app.integrations.twitch.msg;

/**
 * Posted by a chat listener that has just connected: every other chat listener closes its
 * connection. The id is that of the listener that stays.
 */
public class TwitchKillGhostClients {
	private String id;

	public TwitchKillGhostClients(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
