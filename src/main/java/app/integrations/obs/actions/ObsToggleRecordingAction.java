/*
 * Deprecated action that asks OBS to toggle recording by posting a RequestObsToggleRecordingEvent
 * on the PubSub bus from the JavaFX thread. It holds no settings, so its JSON carries only the
 * type, nothing is read back, and it cannot be edited. Its row shows the type name beside a fixed
 * Toggle Recording label.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.integrations.obs.msg.RequestObsToggleRecordingEvent;
import app.utils.ColorUtil;
import app.utils.PubSub;

import java.awt.Color;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.json.JSONObject;

@Deprecated
public class ObsToggleRecordingAction extends BaseAction {

    private static final long serialVersionUID = -3994672512573668259L;

    public static final String TYPE = "OBS_TOGGLE_RECORDING_ACTION";
    private static final String PRETTY_TYPE = "OBS Recording";

    public static final int THEME_COLOR_INDEX = 9;

    public ObsToggleRecordingAction() {
        super();
    }

    /* ACTION */

    @Override
    public void doAction() {
        // Posting is deferred to the JavaFX application thread through Platform.runLater rather
        // than done on the caller's thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                PubSub.get().post(new RequestObsToggleRecordingEvent());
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
        // Only the type is written because the action has no fields; fromJsonString accordingly
        // ignores its input.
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
        // Fixed English text, not taken from Messages as the replay buffer and studio mode actions
        // do.
        return "Toggle Recording";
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
        // Nothing to edit, since the action has no settings.
        return false;
    }

    @Override
    public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        String color = ColorUtil.getHexStringFromColor(getColorPrimary());
        String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

        HBox line = new HBox(0);

        Label actionType = new Label(getTypeString());
        // Left half of the pill: the type name on the primary color, rounded on the left.
        actionType.setStyle("-fx-background-color: " + color + ";" +
                "-fx-background-radius: 10 0 0 10;" +
                "    -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" +
                "-fx-text-fill: #ffffff;");

        Label values = new Label(getUserDataString());
        // Right half: the summary on the dark color, rounded on the right so both labels read as
        // one shape.
        values.setStyle("-fx-background-color: " + colorSecond + ";" +
                "-fx-background-radius: 0 10 10 0;" +
                "    -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" +
                "-fx-text-fill: #ffffff;");

        line.getChildren().addAll(actionType, values);

        // Only the vertical margins are applied, the same to both labels.
        HBox.setMargin(actionType, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(values, new Insets(topMargin, 0, bottomMargin, 0));

        return line;
    }
}
