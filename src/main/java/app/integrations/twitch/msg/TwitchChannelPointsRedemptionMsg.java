package app.integrations.twitch.msg;

/**
 * Someone redeemed a channel points reward. The title is the reward's title without surrounding
 * spaces.
 */
public class TwitchChannelPointsRedemptionMsg extends TwitchEventMessage {
	private String who;
	private String title;

	public TwitchChannelPointsRedemptionMsg(String who, String rewardTitle) {
		this.who = who;
		this.title = rewardTitle;
	}

	public String getWho() {
		return who;
	}

	public String getTitle() {
		return title;
	}
}
