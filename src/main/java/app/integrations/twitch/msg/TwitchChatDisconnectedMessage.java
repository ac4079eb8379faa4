package app.integrations.twitch.msg;

/**
 * Carries no data; the Twitch chat listener is gone and a new one is to be opened.
 */
public class TwitchChatDisconnectedMessage {
	public TwitchChatDisconnectedMessage() {
	}
}
