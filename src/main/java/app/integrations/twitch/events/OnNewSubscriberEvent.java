/*
 * Filters new subscription messages by kind and by tier, so that the actions under this button
 * event run only for subs that pass. Both filters are stored as indexes in the action's data, and
 * 0 means any. The editor row's two drop-down lists map their positions straight onto those
 * indexes. isMatching then compares the stored indexes with the sub type and tier that the message
 * carries.
 */
package app.integrations.twitch.events;

import app.core.api.InlineActionContainer;
import app.frames.Messages;
import app.integrations.twitch.msg.TwitchEventMessage;
import app.integrations.twitch.msg.TwitchNewSubscriberEvent;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.Pane;

/**
 * Runs on a new subscription of the set kind and tier. Kind 0 is any kind, else the sub type of
 * TwitchNewSubscriberEvent (1 sub to 6 anonymous gifted resub); tier 0 is any tier.
 */
public class OnNewSubscriberEvent extends TwitchEvent {

	private static final long serialVersionUID = 5038893402413860717L;

	public static final String TYPE = "ON_TWITCH_NEW_SUB_EVENT";

	private static final String KEY_SUB_TYPE = "kT";
	private static final String KEY_TIER = "kTier";

	public OnNewSubscriberEvent() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_twitch_on_new_subscription"));
		// Both filters start at 0, so a new event matches every subscription.
		addData(KEY_SUB_TYPE, 0);
		addData(KEY_TIER, 0);
	}

	public int getSubType() {
		return getInt(KEY_SUB_TYPE);
	}

	public void setSubType(int subType) {
		updateData(KEY_SUB_TYPE, subType);
	}

	public int getTier() {
		return getInt(KEY_TIER);
	}

	public void setTier(int tier) {
		updateData(KEY_TIER, tier);
	}

	@Override
	protected boolean isMatching(TwitchEventMessage message) {
		TwitchNewSubscriberEvent sub = (TwitchNewSubscriberEvent) message;
		// A filter of 0 passes anything; any other value must be equal. For example, sub type 3
		// with tier 0 matches a tier 2 gift but not a resub. A message with tier 0 (no plan sent)
		// passes only the tier filter 0.
		return (getSubType() == 0 || getSubType() == sub.getSubType()) && (getTier() == 0 || getTier() == sub.getTier());
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		// The list position is the stored sub type: index 0 is any, and 1 to 6 follow the order of
		// TwitchNewSubscriberEvent's sub types. Reordering these labels changes what saved events
		// match.
		ArrayList<String> subTypes = new ArrayList<>(List.of(Messages.getString("OnNewSubscriberEvent.option_any"),
				Messages.getString("OnNewSubscriberEvent.option_sub"), Messages.getString("OnNewSubscriberEvent.option_resub"),
				Messages.getString("OnNewSubscriberEvent.option_gift"), Messages.getString("OnNewSubscriberEvent.option_anonymous_gift"),
				Messages.getString("OnNewSubscriberEvent.option_gifted_resub"), Messages.getString("OnNewSubscriberEvent.option_anonymous_gifted_resub")));
		// The position is the tier, so the label "1" at index 1 stands for tier 1.
		ArrayList<String> tiers = new ArrayList<>(List.of(Messages.getString("OnNewSubscriberEvent.option_any"), "1", "2", "3"));

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getUserDataString());
		// The stored number is used directly as an index to pick the shown label, so it must lie
		// in 0 to 6. The chosen label's index is written back as the new sub type.
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, subTypes.get(getSubType()), subTypes, value -> setSubType(subTypes.indexOf(value)));
		container.addLabel(InlineActionContainer.SECTION_MIDDLE, Messages.getString("OnNewSubscriberEvent.label_tier"));
		container.addList(InlineActionContainer.SECTION_END, String.class, tiers.get(getTier()), tiers, value -> setTier(tiers.indexOf(value)));
		return container;
	}
}
