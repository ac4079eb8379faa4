package app.integrations.twitch.msg;

/**
 * Carries no data; the Twitch PubSub listener is gone and a new one is to be opened.
 */
public class TwitchPubSubDisconnectedMessage {
	public TwitchPubSubDisconnectedMessage() {
	}
}
