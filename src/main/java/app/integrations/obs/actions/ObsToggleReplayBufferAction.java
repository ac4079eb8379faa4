/*
 * Deprecated action that asks OBS to toggle the replay buffer by posting a
 * RequestToggleReplayBufferEvent on the PubSub bus from the JavaFX thread. It has no settings, so
 * JSON holds only the type and nothing is read back.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestToggleReplayBufferEvent;
import app.utils.PubSub;

import java.awt.Color;

import javafx.application.Platform;

import org.json.JSONObject;

@Deprecated
public class ObsToggleReplayBufferAction extends BaseAction {

	private static final long serialVersionUID = 2702752462738115846L;

	public static final String TYPE = "OBS_TOGGLE_REPLAY_BUFFER_ACTION";
	/**
	 * Looked up from Messages once, when the class is initialized, so it keeps the text of the
	 * language loaded at that time.
	 */
	private static final String PRETTY_TYPE = Messages.getString("OBSActions.replay_buffer");

	public static final int THEME_COLOR_INDEX = 9;

	public ObsToggleReplayBufferAction() {
		super();
	}

	@Override
	public void doAction() {
		// Deferred to the JavaFX application thread rather than posted on the caller's thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				PubSub.get().post(new RequestToggleReplayBufferEvent());
			}
		});
	}

	/* JSON */

	@Override
	public String toJsonString() {
		return toJson().toString();
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		// The type is the only key, since there is no state to save.
		jsonObject.put("KEY_TYPE", TYPE);

		return jsonObject;
	}

	@Override
	public void fromJsonString(String json) {
		// NO DATA
	}

	/* INFO */

	@Override
	public String toDetailedString() {
		return "[" + getTypeString() + "] " + getUserDataString();
	}

	@Override
	public String getTypeString() {
		return PRETTY_TYPE;
	}

	@Override
	public String getUserDataString() {
		// Uses the generic toggle label; the type name carries which feature is toggled.
		return Messages.getString("General_toggle");
	}

	/* THEME */

	@Override
	public Color getColorPrimary() {
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}

	@Override
	public Color getColorPrimaryDark() {
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}

	/* UI LAYOUT */

	@Override
	public boolean isEditable() {
		// Not editable because there is nothing to configure.
		return false;
	}
}
