/*
 * Button event whose actions run when a bits message carries at least the minimum amount stored in
 * its data. The editor row shows that minimum as text and writes back whatever parses as a whole
 * number.
 */
package app.integrations.twitch.events;

import app.core.api.InlineActionContainer;
import app.frames.Messages;
import app.integrations.twitch.msg.TwitchBitsMsg;
import app.integrations.twitch.msg.TwitchEventMessage;

import javafx.scene.layout.Pane;

/**
 * Runs when someone cheers at least the set amount of bits.
 */
public class OnNewTwitchBitsEvent extends TwitchEvent {

	private static final long serialVersionUID = 7768913365710042213L;

	public static final String TYPE = "ON_TWITCH_BITS_EVENT";

	private static final String KEY_AMOUNT = "kA";

	public OnNewTwitchBitsEvent() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_twitch_on_bits"));
		// The minimum starts at 1, so any cheer of one bit or more matches.
		addData(KEY_AMOUNT, 1);
	}

	public int getMinimumAmount() {
		return getInt(KEY_AMOUNT);
	}

	public void setMinimumAmount(int amount) {
		updateData(KEY_AMOUNT, amount);
	}

	@Override
	protected boolean isMatching(TwitchEventMessage message) {
		// The comparison includes the minimum itself: a minimum of 100 matches a cheer of exactly
		// 100 bits but not one of 99.
		return ((TwitchBitsMsg) message).getAmount() >= getMinimumAmount();
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getUserDataString());
		container.addLabel(InlineActionContainer.SECTION_MIDDLE, Messages.getString("OnNewTwitchBitsEvent.label_at_least"));
		container.addSimpleText(InlineActionContainer.SECTION_END, String.valueOf(getMinimumAmount()), value -> {
			// Anything but a whole number keeps the amount set before.
			try {
				// Spaces around the input are cut before parsing, so " 50 " sets 50. Zero or a
				// negative number also parses, and then every cheer matches.
				setMinimumAmount(Integer.parseInt(((String) value).trim()));
			} catch (NumberFormatException e) {
			}
		});
		return container;
	}
}
