/*
 * Defines a deprecated, fixed action that asks the OBS integration to save the replay buffer by
 * posting RequestSaveReplayBufferEvent through PubSub on the JavaFX thread. Only the type tag is
 * serialized and nothing is read back. Its texts come from Messages and match the save operation
 * of the configurable replay buffer action.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestSaveReplayBufferEvent;
import app.utils.PubSub;

import java.awt.Color;

import javafx.application.Platform;

import org.json.JSONObject;

@Deprecated
public class ObsSaveReplayBufferAction extends BaseAction {
	
	private static final long serialVersionUID= 2713452462738115846L;
	
	/**
	 * Type tag and the only value written by toJson.
	 */
	public static final String TYPE= "OBS_SAVE_REPLAY_BUFFER_ACTION";
	
	private static final String PRETTY_TYPE= Messages.getString("OBSActions.replay_buffer");
	
	public static final int THEME_COLOR_INDEX= 9;
	
	public ObsSaveReplayBufferAction() {

	}
	
	@java.lang.Override
	public void doAction() {
		// Deferred to the JavaFX application thread; the event is posted after doAction returns.
		Platform.runLater(new Runnable() {
			
			@java.lang.Override
			public void run() {
				PubSub.get().post(new RequestSaveReplayBufferEvent());
				
			}
		});
		
	}
	
	@java.lang.Override
	public String toJsonString() {
		return toJson().toString();
	}
	
	@java.lang.Override
	public JSONObject toJson() {
		JSONObject jsonObject= new JSONObject();
		jsonObject.put("KEY_TYPE", TYPE);
		
		return jsonObject;
	}
	
	/**
	 * There is nothing to restore, so the string is not parsed.
	 */
	@java.lang.Override
	public void fromJsonString(String strJsonObject) {
	}
	
	@java.lang.Override
	public String toDetailedString() {
		return "[" + getTypeString() + "] " + getUserDataString();
	}
	
	@java.lang.Override
	public String getTypeString() {
		return PRETTY_TYPE;
	}
	
	@java.lang.Override
	public String getUserDataString() {
		return Messages.getString("General_save");
	}
	
	@java.lang.Override
	public Color getColorPrimary() {
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}
	
	@java.lang.Override
	public Color getColorPrimaryDark() {
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}
	
	@java.lang.Override
	public boolean isEditable() {
		return false;
	}
}
