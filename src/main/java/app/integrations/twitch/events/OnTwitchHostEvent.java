/*
 * Button event with no filter of its own. Once TwitchEvent.matches has found that the message type
 * equals this event's type, every host message runs its actions. Its editor row shows only the
 * event's label across the full width.
 */
package app.integrations.twitch.events;

import app.core.api.InlineActionContainer;
import app.frames.Messages;
import app.integrations.twitch.msg.TwitchEventMessage;

import javafx.scene.layout.Pane;

/**
 * Runs when another channel starts hosting the user's channel.
 */
public class OnTwitchHostEvent extends TwitchEvent {

	private static final long serialVersionUID = 4190365532541309581L;

	public static final String TYPE = "ON_TWITCH_NEW_HOST_EVENT";

	public OnTwitchHostEvent() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_twitch_on_host"));
	}

	@Override
	protected boolean isMatching(TwitchEventMessage message) {
		// There are no settings to compare, so the type check alone decides.
		return true;
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_FULL, getUserDataString());
		return container;
	}
}
