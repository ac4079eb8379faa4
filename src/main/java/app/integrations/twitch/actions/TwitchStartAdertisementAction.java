/*
 * Starts a commercial break by passing the chosen length to TwitchApi.startCommercial, which posts
 * the broadcaster id and the length to Twitch's commercial endpoint and logs any failure. The
 * length is kept in seconds under KEY_LENGTH, 30 at first. In the layout it is picked from
 * LENGTHS, so only those six values can be set that way.
 */
package app.integrations.twitch.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.twitch.TwitchApi;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.Pane;

/**
 * Starts a commercial break on the channel, 30 to 180 seconds long.
 */
public class TwitchStartAdertisementAction extends BaseAction {

	private static final long serialVersionUID = -3962313540271962406L;

	public static final String TYPE = "KEY_TWITCH_START_AD";

	public static final int THEME_COLOR_INDEX = 10;

	private static final String KEY_LENGTH = "kL";

	/**
	 * The lengths in seconds Twitch offers.
	 */
	private static final List<Integer> LENGTHS = List.of(30, 60, 90, 120, 150, 180);

	public TwitchStartAdertisementAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("TouchObjectFrame.MenuItem_twitch_start_ad"));
		setInfo(COLOR_INDEX, THEME_COLOR_INDEX);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		setInfo(IS_ONHOLD, false);
		addData(KEY_LENGTH, 30);
	}

	public int getLength() {
		// Reading the value as a Number lets any numeric type stored under KEY_LENGTH work, not
		// only Integer.
		return ((Number) getData(KEY_LENGTH)).intValue();
	}

	public void setLength(int seconds) {
		updateData(KEY_LENGTH, seconds);
	}

	@Override
	public void doAction() {
		// Waits for Twitch's answer on the calling thread. Without a login Twitch has confirmed,
		// the failure is logged and nothing is sent.
		TwitchApi.startCommercial(getLength());
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("TwitchStartAdertisementAction.prefix"));
		// The list gets its own mutable copy of the immutable LENGTHS. The callback's cast to
		// Integer holds because every item in the list is an Integer.
		container.addList(InlineActionContainer.SECTION_MIDDLE, Integer.class, getLength(), new ArrayList<>(LENGTHS), value -> setLength((Integer) value));
		container.addLabel(InlineActionContainer.SECTION_END, Messages.getString("Time.seconds"));
		return container;
	}
}
