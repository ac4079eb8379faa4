package app.integrations.twitch.msg;

/**
 * Something that happened on the Twitch channel. The event type names the kind of event, and the
 * Twitch events on the buttons answer the messages whose type equals their own.
 */
public class TwitchEventMessage {
	private String eventType;

	public String getEventType() {
		return eventType;
	}

	/**
	 * @return this message, so it can be set while it is posted
	 */
	public TwitchEventMessage setEventType(String eventType) {
		this.eventType = eventType;
		return this;
	}
}
