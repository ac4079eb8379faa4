/*
 * Carries who cheered and how many bits. OnNewTwitchBitsEvent compares the amount with its stored
 * minimum.
 */
package app.integrations.twitch.msg;

/**
 * Someone cheered bits in the channel.
 */
public class TwitchBitsMsg extends TwitchEventMessage {
	private String who;
	private int amount;

	public TwitchBitsMsg(String who, int amount) {
		this.who = who;
		this.amount = amount;
	}

	public String getWho() {
		return who;
	}

	public int getAmount() {
		return amount;
	}
}
