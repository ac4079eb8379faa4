/*
 * Turns slow mode on or off by sending an IRC slow command through a one-off TwitchWebSocket,
 * which logs in, joins the user's channel, sends the line and closes about a second later. The
 * action's data holds two settings: whether slow mode goes on (true at first) and the wait in
 * seconds (30 at first). Both are edited in the inline layout.
 */
package app.integrations.twitch.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.twitch.TwitchApi;
import app.integrations.twitch.TwitchWebSocket;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.Pane;

import javax.websocket.DeploymentException;

/**
 * Turns slow mode on or off in the user's own channel. With slow mode on, a chatter waits the set
 * number of seconds between messages.
 */
public class TwitchSlowChatOn extends BaseAction {

	private static final long serialVersionUID = 8052771467113356262L;

	public static final String TYPE = "KEY_TWITCH_CHAT_SLOW_ON";

	public static final int THEME_COLOR_INDEX = 10;

	private static final String KEY_VALUE = "kV";
	private static final String KEY_SECONDS = "kS";

	public TwitchSlowChatOn() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("TouchObjectFrame.MenuItem_twitch_change_slow_chat"));
		setInfo(COLOR_INDEX, THEME_COLOR_INDEX);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		setInfo(IS_ONHOLD, false);
		addData(KEY_VALUE, true);
		addData(KEY_SECONDS, 30);
	}

	public boolean isOn() {
		return (Boolean) getData(KEY_VALUE);
	}

	public void setOn(boolean isOn) {
		updateData(KEY_VALUE, isOn);
	}

	public int getSeconds() {
		// Reading the value as a Number lets any numeric type stored under KEY_SECONDS work, not
		// only Integer.
		return ((Number) getData(KEY_SECONDS)).intValue();
	}

	public void setSeconds(int seconds) {
		updateData(KEY_SECONDS, seconds);
	}

	@Override
	public void doAction() {
		// For login "someuser", on and 30 seconds this builds "PRIVMSG #someuser :/slow 30".
		String command = "PRIVMSG #" + TwitchApi.getLoginName();
		// The seconds are sent only when slow mode goes on. Turning it off sends the bare
		// "/slowoff", and the stored seconds are kept for the next time.
		if (isOn()) {
			command += " :/slow " + getSeconds();
		} else {
			command += " :/slowoff";
		}
		try {
			// Each run opens its own connection. When the connection fails, the error is printed
			// and no command reaches the chat.
			new TwitchWebSocket(command);
		} catch (DeploymentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		// The list shows the two words "On" and "Off", and the callback turns them back into the
		// boolean. Only the exact "On" switches slow mode on; any other value switches it off.
		ArrayList<String> values = new ArrayList<>(List.of("On", "Off"));
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("TwitchSlowChatOn.prefix"));
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, isOn() ? "On" : "Off", values, value -> setOn("On".equals(value)));
		// The field shows the stored seconds as text. Input such as " 45 " is trimmed and stored
		// as 45.
		container.addSimpleText(InlineActionContainer.SECTION_MIDDLE, String.valueOf(getSeconds()), value -> {
			// Anything but a whole number keeps the seconds set before.
			try {
				setSeconds(Integer.parseInt(((String) value).trim()));
			} catch (NumberFormatException e) {
			}
		});
		container.addLabel(InlineActionContainer.SECTION_END, Messages.getString("Time.seconds"));
		return container;
	}
}
