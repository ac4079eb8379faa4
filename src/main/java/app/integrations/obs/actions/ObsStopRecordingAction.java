/*
 * Deprecated action with no settings that, when run, posts a stop-recording request event on the
 * PubSub bus from the JavaFX application thread. Its JSON holds only the TYPE tag, so
 * fromJsonString has nothing to read back. Its layout is two fixed labels taken from getTypeString
 * and getUserDataString.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.integrations.obs.msg.RequestObsStopRecordingEvent;
import app.utils.ColorUtil;
import app.utils.PubSub;

import java.awt.Color;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.json.JSONObject;

@Deprecated
public class ObsStopRecordingAction extends BaseAction {

	private static final long serialVersionUID = -3607101140076791762L;
    /**
     * Stored under "KEY_TYPE" so saved JSON can be matched back to this class.
     */
    public static final String TYPE = "OBS_STOP_RECORDING_ACTION";
    private static final String PRETTY_TYPE = "OBS Recording";
    public static final int THEME_COLOR_INDEX = 9;
    
    @Override
    public void doAction() {
        // Queued on the JavaFX application thread; the event is posted after doAction returns.
        Platform.runLater(new Runnable() {
    		@Override
    		public void run() {
    			PubSub.get().post(new RequestObsStopRecordingEvent());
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
     * toJson writes no settings besides the type, so there is nothing to restore here.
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
        return "Stop Recording";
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

    @Override
    public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        String color = ColorUtil.getHexStringFromColor(getColorPrimary());
        String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
    	
        HBox line = new HBox(0);

        // The left label is rounded on its left corners and the right label on its right corners,
        // so with zero HBox spacing the pair reads as one pill.
        Label actionType = new Label(getTypeString());
        actionType.setStyle(
                "-fx-background-color: " + color + ";" +
                "-fx-background-radius: 10 0 0 10;" +
                "    -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" +
                "-fx-text-fill: #ffffff;"
        );

        Label values = new Label(getUserDataString());
        // Uses the darker theme colour to set the fixed action text apart from the type name.
        values.setStyle(
                "-fx-background-color: " + colorSecond + ";" +
                "-fx-background-radius: 0 10 10 0;" +
                "    -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" +
                "-fx-text-fill: #ffffff;");
    	
        line.getChildren().addAll(new Node[] { actionType, values });
        // Equal vertical margins keep both labels aligned with neighbouring rows.
        HBox.setMargin(actionType, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(values, new Insets(topMargin, 0, bottomMargin, 0));
        
        return line;
	}
}
