package app.integrations.twitch.events;

import app.core.api.actions.BaseAction;
import app.integrations.twitch.msg.TwitchEventMessage;

/**
 * A button event that waits for something on the Twitch channel. It runs nothing itself: TwitchApi
 * runs the actions below it when a message of its type comes in that passes its filter. The
 * event's type is the message's event type.
 */
public abstract class TwitchEvent extends BaseAction {

	private static final long serialVersionUID = -6528001957462213385L;

	public static final int THEME_COLOR_INDEX = 0;

	protected TwitchEvent(String type, String name) {
		setInfo(ACTION_TYPE, type);
		setInfo(NAME, name);
		setInfo(COLOR_INDEX, THEME_COLOR_INDEX);
		setInfo(IS_EVENT, true);
		setInfo(IS_EDITABLE, false);
		setInfo(IS_ONHOLD, false);
	}

	@Override
	public String getActionType() {
		return (String) getInfo(ACTION_TYPE);
	}

	@Override
	public void doAction() {
	}

	/**
	 * @return true when the message starts this event
	 */
	public boolean matches(TwitchEventMessage message) {
		return getActionType().equals(message.getEventType()) && isMatching(message);
	}

	/**
	 * @return true when the message, which has this event's type, passes the event's filter
	 */
	protected abstract boolean isMatching(TwitchEventMessage message);

	protected int getInt(String key) {
		return ((Number) getData(key)).intValue();
	}
}
