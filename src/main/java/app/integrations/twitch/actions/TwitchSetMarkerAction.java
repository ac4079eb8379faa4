/*
 * Sets a marker on the running stream through TwitchApi.createStreamMarker, which posts the user
 * id and the description to Twitch's markers endpoint and logs any failure instead of throwing.
 * The description is stored under KEY_DESCRIPTION with its placeholders and is edited in the
 * inline text field.
 */
package app.integrations.twitch.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.twitch.TwitchApi;
import app.utils.StateStore;

import javafx.scene.layout.Pane;

/**
 * Sets a marker at the current moment of the running stream, with a description. State
 * placeholders in the description are replaced when the action runs. Made by
 * AddTwitchSetMarkerStage.
 */
public class TwitchSetMarkerAction extends BaseAction {

	private static final long serialVersionUID = -8414390335390137797L;

	public static final String TYPE = "KEY_TWITCH_SET_MARKER";

	public static final int THEME_COLOR_INDEX = 10;

	private static final String KEY_DESCRIPTION = "kD";

	public TwitchSetMarkerAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("TouchObjectFrame.MenuItem_twitch_set_marker"));
		setInfo(COLOR_INDEX, THEME_COLOR_INDEX);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		setInfo(IS_ONHOLD, false);
		addData(KEY_DESCRIPTION, "");
	}

	public String getDescription() {
		return (String) getData(KEY_DESCRIPTION);
	}

	public void setDescription(String description) {
		updateData(KEY_DESCRIPTION, description);
	}

	@Override
	public void doAction() {
		// Placeholders are filled in only here, at run time, so each run uses the current state
		// values. The call waits for Twitch's answer on the calling thread. Without a confirmed
		// login TwitchApi logs the failure and sends nothing.
		TwitchApi.createStreamMarker(StateStore.formatWithStateReplacement(getDescription()));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("TwitchSetMarkerAction.prefix"));
		container.addText(InlineActionContainer.SECTION_END, getDescription(), value -> setDescription((String) value));
		return container;
	}
}
