/*
 * Defines a fixed action with no settings that asks for the recording to be paused. doAction posts
 * a RequestObsPauseRecordingEvent on the PubSub bus, queued for the JavaFX application thread. Its
 * JSON form holds only the type key, so reading JSON back restores nothing. Its layout is a static
 * two-part label colored from theme index 9.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.integrations.obs.msg.RequestObsPauseRecordingEvent;
import app.utils.ColorUtil;
import app.utils.PubSub;

import java.awt.Color;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.json.JSONObject;

@Deprecated
public class ObsPauseRecordingAction extends BaseAction {

    private static final long serialVersionUID = 1102752582738115811L;
    public static final String TYPE = "OBS_PAUSE_RECORDING_ACTION";
    private static final String PRETTY_TYPE = "OBS Recording";
    /**
     * Theme slot used for both the primary and the dark colors of the layout.
     */
    public static final int THEME_COLOR_INDEX = 9;

    @Override
    public void doAction() {
        // Platform.runLater queues the post for the JavaFX application thread, so doAction can
        // return before the event is posted.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                PubSub.get().post(new RequestObsPauseRecordingEvent());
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
        // Only the type is written because there is no user data to store, which is also why
        // fromJsonString has nothing to read.
        jsonObject.put("KEY_TYPE", TYPE);
        return jsonObject;
    }

    @Override
    public void fromJsonString(String json) {
        //no need to do anything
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
        return "Pause Recording";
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
        // The action has no settings, so it reports itself as not editable.
        return false;
    }

    @Override
    public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        String color = ColorUtil.getHexStringFromColor(getColorPrimary());
        String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

        HBox line = new HBox(0);
        Label actionType = new Label(getTypeString());
        // The left label rounds only its left corners and the right label only its right ones, so
        // together they form one pill 36px high.
        actionType.setStyle("-fx-background-color: " + color + ";" +
                "-fx-background-radius: 10 0 0 10;" +
                "    -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" +
                "-fx-text-fill: #ffffff;"
        );

        Label values = new Label(getUserDataString());
        values.setStyle("-fx-background-color: " + colorSecond + ";" +
                "-fx-background-radius: 0 10 10 0;" +
                "    -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" +
                "-fx-text-fill: #ffffff;"
        );

        line.getChildren().addAll(actionType, values);
        HBox.setMargin(actionType, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(values, new Insets(topMargin, 0, bottomMargin, 0));

        return line;
    }
}
