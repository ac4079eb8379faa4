/*
 * A button event for channel point redemptions. isMatching compares the reward title stored under
 * KEY_REWARD with the title of the redemption that came in, and TwitchApi runs the button's
 * actions for each event that matches. The title is edited as plain text next to the event's own
 * label.
 */
package app.integrations.twitch.events;

import app.core.api.InlineActionContainer;
import app.frames.Messages;
import app.integrations.twitch.msg.TwitchChannelPointsRedemptionMsg;
import app.integrations.twitch.msg.TwitchEventMessage;

import javafx.scene.layout.Pane;

/**
 * Runs when someone redeems the channel points reward with the set title, ignoring case and
 * surrounding spaces. Without a title every redemption runs it.
 */
public class OnNewChannelPointRedeemEvent extends TwitchEvent {

	private static final long serialVersionUID = -1209391702262430337L;

	public static final String TYPE = "ON_TWITCH_CHANNEL_POINT_REDEEM_EVENT";

	private static final String KEY_REWARD = "kR";

	public OnNewChannelPointRedeemEvent() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_twitch_on_channel_point_redeem"));
		// The title starts empty, which is the value that matches every redemption.
		addData(KEY_REWARD, "");
	}

	public String getRewardTitle() {
		return (String) getData(KEY_REWARD);
	}

	public void setRewardTitle(String title) {
		updateData(KEY_REWARD, title);
	}

	@Override
	protected boolean isMatching(TwitchEventMessage message) {
		String reward = getRewardTitle().trim();
		// The message must be a TwitchChannelPointsRedemptionMsg, or the cast throws. Only the
		// stored title is trimmed: a stored " Hydrate " becomes "Hydrate" and matches a redemption
		// titled "HYDRATE". A title made only of spaces trims to empty and matches every
		// redemption.
		return reward.isEmpty() || reward.equalsIgnoreCase(((TwitchChannelPointsRedemptionMsg) message).getTitle());
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getUserDataString());
		container.addLabel(InlineActionContainer.SECTION_MIDDLE, Messages.getString("OnNewChannelPointRedeemEvent.label_reward"));
		container.addSimpleText(InlineActionContainer.SECTION_END, getRewardTitle(), value -> setRewardTitle((String) value));
		return container;
	}
}
