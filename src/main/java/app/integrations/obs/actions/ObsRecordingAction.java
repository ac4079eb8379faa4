/*
 * Defines an action that starts, stops, toggles, pauses or resumes recording; an integer mode in
 * recordingType picks which. doAction maps the mode to one request event and posts it on the
 * PubSub bus from the JavaFX application thread. toJson and fromJsonString save and restore the
 * mode under the kV key. getActionLayout builds a dropdown of localized mode names, and
 * typeStringToId turns the chosen name back into a mode. idToTypeString and typeStringToId convert
 * between mode numbers and dropdown text, which keeps the saved mode, the shown text and the
 * posted event in step.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsPauseRecordingEvent;
import app.integrations.obs.msg.RequestObsResumeRecordingEvent;
import app.integrations.obs.msg.RequestObsStartRecordingEvent;
import app.integrations.obs.msg.RequestObsStopRecordingEvent;
import app.integrations.obs.msg.RequestObsToggleRecordingEvent;
import app.utils.ColorUtil;
import app.utils.PubSub;

import java.awt.Color;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsRecordingAction extends BaseAction {

    /**
     * Mode numbers 1 to 5 are stored in recordingType and in JSON. A value outside this range
     * posts no event, and getUserDataString shows it as Start Recording.
     */
    public static final int TYPE_START = 1;
    public static final int TYPE_STOP = 2;
    public static final int TYPE_TOGGLE = 3;
    public static final int TYPE_PAUSE = 4;
    public static final int TYPE_RESUME = 5;
    private static final long serialVersionUID = 2702752582738115846L;
    /**
     * Type key written into JSON; every recording mode uses this same value, and only kV tells the
     * modes apart.
     */
    public static final String TYPE = "OBS_START_RECORDING_ACTION";
    private static final String PRETTY_TYPE = "OBS Recording";
    public static final int THEME_COLOR_INDEX = 9;
    private static final String KEY_VALUE = "kV";

    /**
     * Holds the dropdown from the latest getActionLayout call; its action handler reads the chosen
     * value through this field.
     */
    private ComboBox<String> valueCombobox;

    /**
     * Defaults to TYPE_START, and this value remains when fromJsonString reads JSON that has no
     * kV.
     */
    private int recordingType = TYPE_START;

    @Override
    public void doAction() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Each mode maps to exactly one request event; a mode outside 1 to 5 matches no
                // case, so nothing is posted.
                switch (recordingType){
                    case TYPE_START:
                        PubSub.get().post(new RequestObsStartRecordingEvent());
                        break;
                    case TYPE_STOP:
                        PubSub.get().post(new RequestObsStopRecordingEvent());
                        break;
                    case TYPE_TOGGLE:
                        PubSub.get().post(new RequestObsToggleRecordingEvent());
                        break;
                    case TYPE_PAUSE:
                        PubSub.get().post(new RequestObsPauseRecordingEvent());
                        break;
                    case TYPE_RESUME:
                        PubSub.get().post(new RequestObsResumeRecordingEvent());
                        break;
                }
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
        // Writes the mode as an integer, so toggle is saved as {KEY_TYPE:
        // OBS_START_RECORDING_ACTION, kV: 3}.
        jsonObject.put(KEY_VALUE, recordingType);
        return jsonObject;
    }

    @Override
    public void fromJsonString(String json) {
        JSONObject jsonObject = new JSONObject(json);
        // JSON without kV leaves the current mode unchanged; a kV value that is not an integer
        // makes getInt throw a JSONException.
        if(jsonObject.has(KEY_VALUE)){
            recordingType = jsonObject.getInt(KEY_VALUE);
        }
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
        // Modes with no case here, which include TYPE_START and any unknown number, fall through
        // to Start Recording.
        switch (recordingType){
            case TYPE_STOP:
                return "Stop Recording";
            case TYPE_TOGGLE:
                return "Toggle Recording";
            case TYPE_PAUSE:
                return "Pause Recording";
            case TYPE_RESUME:
                return "Resume Recording";
        }
        return "Start Recording";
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
        // The action is not editable; its mode changes only through the dropdown, setRecordingType
        // or fromJsonString.
        return false;
    }

    public int getRecordingType() {
        return recordingType;
    }

    public void setRecordingType(int recordingType) {
        this.recordingType = recordingType;
    }

    @Override
    public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        String color = ColorUtil.getHexStringFromColor(getColorPrimary());
        String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

        HBox line = new HBox(0);

        StackPane valueContainer = new StackPane();
        valueContainer.setStyle("-fx-background-color: "+color+";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 10 0 0 10;" +
                "-fx-text-fill: #ffffff;"
        );

        valueCombobox = new ComboBox<>();
        valueCombobox.setStyle("-fx-background-color: " + colorSecond + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;");
        // JavaFX reuses cells, so empty cells clear both text and style; otherwise a reused cell
        // would keep the previous item's look.
        valueCombobox.setCellFactory(listView -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle("-fx-background-color: " + colorSecond + ";");
                }
            }
        });
        valueCombobox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Turns the chosen localized text back into a mode number; for example, choosing
                // the toggle text stores 3.
                setRecordingType(typeStringToId(valueCombobox.getValue()));
            }
        });

        valueCombobox.getItems().add(Messages.getString("General_start"));
        valueCombobox.getItems().add(Messages.getString("General_stop"));
        valueCombobox.getItems().add(Messages.getString("General_toggle"));
        valueCombobox.getItems().add(Messages.getString("General.pause"));
        valueCombobox.getItems().add(Messages.getString("General.resume"));
        // Setting the value fires the action handler above, which stores the same mode again. For
        // an unknown mode, idToTypeString returns null and the box shows no selection.
        valueCombobox.setValue(idToTypeString(recordingType));
        valueContainer.getChildren().add(valueCombobox);
        line.getChildren().add(valueContainer);

        // Localized text shown after the dropdown; the dropdown's container rounds the left end
        // and this label rounds the right end.
        Label ifPrefix = new Label(Messages.getString("ObsRecordingAction.postfix"));
        ifPrefix.setStyle("-fx-background-color: " + color + ";"
                + "-fx-background-radius: 0 10 10 0;"
                + " -fx-pref-height: 36px;"
                + "-fx-padding: 0 20 0 0;"
                + "-fx-text-fill: #ffffff;");

        line.getChildren().add(ifPrefix);

        HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));
        return line;
    }

    private String idToTypeString(int recType){
        switch (recType){
            case TYPE_START:
                return Messages.getString("General_start");
            case TYPE_STOP:
                return Messages.getString("General_stop");
            case TYPE_TOGGLE:
                return Messages.getString("General_toggle");
            case TYPE_PAUSE:
                return Messages.getString("General.pause");
            case TYPE_RESUME:
                return Messages.getString("General.resume");
        }
        // Numbers outside 1 to 5 have no text, so they return null.
        return null;
    }

    /**
     * Compares the text, ignoring case, with each localized name in mode order; text that matches
     * none, including null, returns TYPE_STOP.
     */
    public int typeStringToId(String typeString){
        if(Messages.getString("General_start").equalsIgnoreCase(typeString)) return TYPE_START;
        if(Messages.getString("General_stop").equalsIgnoreCase(typeString)) return TYPE_STOP;
        if(Messages.getString("General_toggle").equalsIgnoreCase(typeString)) return TYPE_TOGGLE;
        if(Messages.getString("General.pause").equalsIgnoreCase(typeString)) return TYPE_PAUSE;
        if(Messages.getString("General.resume").equalsIgnoreCase(typeString)) return TYPE_RESUME;
        return TYPE_STOP;
    }

}
