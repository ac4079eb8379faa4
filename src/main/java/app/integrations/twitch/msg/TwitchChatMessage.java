/*
 * Wraps one incoming chat line and sets its own event type. OnNewTwitchChatMessageEvent uses that
 * same type, which is how the two are paired.
 */
package app.integrations.twitch.msg;

import app.integrations.twitch.TwitchIncomingChatMessage;

/**
 * A chat line arrived in the channel.
 */
public class TwitchChatMessage extends TwitchEventMessage {
	public static final String EVENT_TYPE = "ON_TWITCH_CHAT_MESSAGE_EVENT";

	private TwitchIncomingChatMessage message;

	public TwitchChatMessage(TwitchIncomingChatMessage message) {
		this.message = message;
		setEventType(EVENT_TYPE);
	}

	public TwitchIncomingChatMessage getMessage() {
		return message;
	}
}
