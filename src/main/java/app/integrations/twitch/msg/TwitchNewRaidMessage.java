package app.integrations.twitch.msg;

/**
 * Another channel raided this one. The amount of raiders is kept as the text Twitch sent.
 */
public class TwitchNewRaidMessage extends TwitchEventMessage {
	private String raider;
	private String amount;

	public TwitchNewRaidMessage(String raider, String amount) {
		this.raider = raider;
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}
}
