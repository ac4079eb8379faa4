/*
 * Deprecated, settings-free action that posts a stop-replay-buffer request event on the PubSub bus
 * from the JavaFX application thread when run. It writes only its TYPE tag to JSON and reads
 * nothing back. It overrides no layout method, unlike the other actions here.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestStopReplayBufferEvent;
import app.utils.PubSub;

import java.awt.Color;

import javafx.application.Platform;

import org.json.JSONObject;

@Deprecated
public class ObsStopReplayBufferAction extends BaseAction {

	private static final long serialVersionUID = 2792752672738115886L;
    public static final String TYPE = "OBS_STOP_REPLAY_BUFFER_ACTION";
    /**
     * Looked up once when the class is initialized, while getUserDataString looks up its label on
     * every call.
     */
    private static final String PRETTY_TYPE = Messages.getString("OBSActions.replay_buffer");
    public static final int THEME_COLOR_INDEX = 9;

    @Override
    public void doAction() {
        // The post is queued and runs after doAction returns.
        Platform.runLater(new Runnable() {
    		@Override
    		public void run() {
    			PubSub.get().post(new RequestStopReplayBufferEvent());
    		}
        });
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("KEY_TYPE", TYPE);

        return jsonObject;
    }

    /**
     * Nothing to read, since toJson stores only the type tag.
     */
    @Override
    public void fromJsonString(String jsonString) {

    }
    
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
        return Messages.getString("General_stop");
    }

    @Override
    public Color getColorPrimary() {
        return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
    }

    @Override
    public Color getColorPrimaryDark() {
        return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
    }
    
    @Override
    public boolean isEditable() {
        return false;
    }

}
