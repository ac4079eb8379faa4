/*
 * Makes a clip of the channel when the button runs, through TwitchApi.createClip, which waits for
 * Twitch's answer and logs any failure instead of throwing. The action has no settings of its own,
 * so its layout is a single fixed label.
 */
package app.integrations.twitch.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.twitch.TwitchApi;

import javafx.scene.layout.Pane;

/**
 * Makes a clip of the running stream. The clip's address becomes the state
 * TWITCH_LAST_CLIP_URL ($twitch_last_clip_url).
 */
public class TwitchCreateClipAction extends BaseAction {

	private static final long serialVersionUID = 1651374339390618853L;

	public static final String TYPE = "KEY_TWITCH_CREATE_CLIP";

	public static final int THEME_COLOR_INDEX = 10;

	public TwitchCreateClipAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("TouchObjectFrame.MenuItem_twitch_create_clip"));
		setInfo(COLOR_INDEX, THEME_COLOR_INDEX);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		setInfo(IS_ONHOLD, false);
	}

	@Override
	public void doAction() {
		// Runs on the calling thread until Twitch answers or the ten second request timeout ends.
		// Without a login Twitch has confirmed, TwitchApi logs the failure, makes no request and
		// leaves the clip state as it was.
		TwitchApi.createClip();
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_FULL, Messages.getString("TwitchCreateClipAction.action_text"));
		return container;
	}
}
