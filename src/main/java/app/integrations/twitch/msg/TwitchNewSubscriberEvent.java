package app.integrations.twitch.msg;

/**
 * A new subscription to the channel. The sub type is 1 sub, 2 resub, 3 gift, 4 anonymous gift,
 * 5 gifted resub, 6 anonymous gifted resub; the tier is 1 to 3, or 0 when Twitch sent no plan.
 * For a sub of one's own the gifter is the subscriber.
 */
public class TwitchNewSubscriberEvent extends TwitchEventMessage {
	private String gifterName;
	private String recipientName;
	private int subType;
	private int tier;

	public TwitchNewSubscriberEvent(String gifterName, String recipientName, int subType, int tier) {
		this.gifterName = gifterName;
		this.recipientName = recipientName;
		this.subType = subType;
		this.tier = tier;
	}

	public int getSubType() {
		return subType;
	}

	public int getTier() {
		return tier;
	}
}
