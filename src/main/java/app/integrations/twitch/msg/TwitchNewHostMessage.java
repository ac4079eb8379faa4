package app.integrations.twitch.msg;

/**
 * Another channel started hosting this one.
 */
public class TwitchNewHostMessage extends TwitchEventMessage {
	private String who;

	public TwitchNewHostMessage(String who) {
		this.who = who;
	}

	public String getWho() {
		return who;
	}
}
