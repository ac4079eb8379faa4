/*
 * Stores an OBS source name and a mute mode, and turns them into mute requests posted on the
 * PubSub bus as RequestObsToggleSourceMuteEvent. A normal press sends the stored mode, while a
 * hold sends mute on button down and unmute on button up whatever the stored mode is. Both fields
 * are saved to and restored from JSON and shown in the summary strings. They are edited through
 * combo boxes built by getActionLayout or getHoldLayout, whose handlers write straight back into
 * the fields. Validation only requires a non-blank source before deferring to BaseAction.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsToggleSourceMuteEvent;
import app.utils.ColorUtil;
import app.utils.JavaFXUtils;
import app.utils.PubSub;
import app.utils.Tools;

import java.awt.Color;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsToggleMuteVolumeAction extends BaseAction {

    private static final long serialVersionUID = 3499381286392233450L;

    /**
     * Mode values kept in state and sent with each request; toggle is the default, and
     * getUserDataString labels any other number as toggle too.
     */
    public static final int STATE_VOLUME_TOGGLE = 0;
    public static final int STATE_VOLUME_MUTE = 1;
    public static final int STATE_VOLUME_UNMUTE = 2;

    /**
     * Written under KEY_TYPE by toJson so the saved JSON records which action kind it holds.
     */
    public static final String TYPE = "OBS_TOGGLE_SOURCE_MUTE_ACTION";
    private static final String PRETTY_TYPE = "OBS Source Volume";

    private static final String KEY_SOURCE = "KEY_SOURCE";
    private static final String KEY_STATE = "KEY_STATE";

    // DEPRECATED
    private static final String KEY_SOURCE_VALUE = "KEY_SOURCE_VALUE";

    /**
     * Theme palette slot used for both colors; the other OBS actions in this package use the same
     * slot 9, so they share one color.
     */
    public static final int THEME_COLOR_INDEX = 9;

    /**
     * Empty until set by JSON, setSource or the source combo box; isValid rejects the action while
     * it is blank.
     */
    private String source = "";
    private int state = STATE_VOLUME_TOGGLE;

    /* VIEW */

    private ComboBox<String> muteTypesComboBox = new ComboBox<>();
    /**
     * Replaced with a fresh box each time a layout is built, so it refers to whichever of
     * getActionLayout or getHoldLayout ran last.
     */
    private ComboBox<String> obsSourcesComboBox = new ComboBox<>();

    public ObsToggleMuteVolumeAction() {
        super();
    }

    /* Lifecycle */

    @Override
    public void cleanUp() {
        PubSub.get().unregister(this);
    }

    /* ACTION */

    @Override
    public void doAction() {
        // The request is posted later on the JavaFX application thread; source and state are read
        // when the runnable runs, not when doAction is called.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                PubSub.get().post(new RequestObsToggleSourceMuteEvent(source, state));
            }
        });
    }

    @Override
    public void doButtonDown() {
        // Hold behaviour ignores state: pressing always mutes and doButtonUp always unmutes, so a
        // hold acts as push-to-mute. Unlike doAction, these post at once on the calling thread.
        PubSub.get().post(new RequestObsToggleSourceMuteEvent(source, STATE_VOLUME_MUTE));
    }

    @Override
    public void doButtonUp() {
        PubSub.get().post(new RequestObsToggleSourceMuteEvent(source, STATE_VOLUME_UNMUTE));
    }

    /* JSON */

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // Only the source and mode are saved; the layout and combo boxes are rebuilt from them.
        jsonObject.put("KEY_TYPE", TYPE);
        jsonObject.put(KEY_SOURCE, source);
        jsonObject.put(KEY_STATE, state);

        return jsonObject;
    }

    @Override
    public void fromJsonString(String json) {
        // Missing keys leave the current field values in place, so a fresh instance keeps an empty
        // source and toggle mode.
        JSONObject jsonObject = new JSONObject(json);

        if (jsonObject.has(KEY_SOURCE)) {
            source = jsonObject.getString(KEY_SOURCE);
        }
        if (jsonObject.has(KEY_STATE)) {
            state = jsonObject.getInt(KEY_STATE);
        }

        // DEPRECATED
        if (jsonObject.has(KEY_SOURCE_VALUE)) {
            // Read after KEY_SOURCE, so when JSON holds both keys the deprecated value wins.
            source = jsonObject.getString(KEY_SOURCE_VALUE);
        }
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
        // For example state 1 with source Mic gives Mute Mic; any state other than 1 or 2 falls
        // through to Toggle Mute.
        if (state == STATE_VOLUME_MUTE) {
            return "Mute " + source;
        } else if (state == STATE_VOLUME_UNMUTE) {
            return "Unmute " + source;
        } else {
            return "Toggle Mute " + source;
        }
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

    /* GETTER SETTER */

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /* UI LAYOUT */

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        // Builds one pill-shaped row: the mode box in a container rounded on the left, a
        // square-cornered label in the middle, and the source box in a container rounded on the
        // right, all on the primary color with the boxes on the dark color.
        String color = ColorUtil.getHexStringFromColor(getColorPrimary());
        String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

        HBox line = new HBox(0);

        StackPane valueContainer = new StackPane();

        valueContainer.setStyle("-fx-background-color: " + color + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 10 0 0 10;" +
                "-fx-text-fill: #ffffff;");

        // Create new combobox
        muteTypesComboBox = new ComboBox<String>();

        muteTypesComboBox.setStyle("-fx-background-color: " + colorSecond + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;");

        // List cells are reused, so an empty cell must clear both text and style or it would keep
        // the dark background of an item it showed before.
        muteTypesComboBox.setCellFactory(listView -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                    return;
                }
                setText(item);
                setStyle("-fx-background-color: " + colorSecond + ";");
            }
        });

        // edit listener
        muteTypesComboBox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Maps the shown label back to a mode number through getTypeByString, so the saved
                // state follows the user's pick.
                setState(getTypeByString(muteTypesComboBox.getValue()));
            }
        });

        // Sets the shown value from state before the three options are added; a state outside 0 to
        // 2 leaves the box empty.
        setMuteType();

        // Options go in as toggle, mute, unmute, matching mode values 0, 1 and 2.
        muteTypesComboBox.getItems().add(Messages.getString("AddObsToggleVolumeMuteFrame.option_toggle_mute_state"));
        muteTypesComboBox.getItems().add(Messages.getString("General.mute"));
        muteTypesComboBox.getItems().add(Messages.getString("General.unmute"));
        valueContainer.getChildren().add(muteTypesComboBox);

        line.getChildren().add(valueContainer);

        Label sourcePrefix = new Label(Messages.getString("ObsToggleMuteVolumeAction.source_prefix"));
        sourcePrefix.setStyle("-fx-background-color: " + color + ";" +
                "-fx-background-radius: 0 0 0 0;" +
                " -fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        line.getChildren().add(sourcePrefix);

        // Source selection
        StackPane sourceContainer = new StackPane();

        sourceContainer.setStyle("-fx-background-color: " + color + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 10 10 0;" +
                "-fx-text-fill: #ffffff;");

        // Create new combobox
        obsSourcesComboBox = new ComboBox<String>();

        obsSourcesComboBox.setStyle("-fx-background-color: " + colorSecond + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;");

        obsSourcesComboBox.setCellFactory(listView -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                    return;
                }
                setText(item);
                setStyle("-fx-background-color: " + colorSecond + ";");
            }
        });

        // edit listener
        obsSourcesComboBox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Copies the chosen name into source, then refreshes the inherited error label
                // because validity depends on source.
                setSource(obsSourcesComboBox.getValue());

                reEvaluateErrorLabel(errorLabel);
            }
        });

        // The saved source is shown even when it is not among the sources DataStore currently
        // lists.
        obsSourcesComboBox.setValue(source);
        obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsSources());
        // With no known sources and nothing saved, the box shows a localized not-connected
        // message, set through JavaFXUtils.setValueWithoutAction instead of setValue.
        if (obsSourcesComboBox.getItems().size() < 1 && Tools.isNullOrEmpty(source)) {
            JavaFXUtils.setValueWithoutAction(obsSourcesComboBox, Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
        }
        sourceContainer.getChildren().add(obsSourcesComboBox);

        line.getChildren().add(sourceContainer);

        // Only the top and bottom margins passed in are applied, the same to each piece, so the
        // row stays level.
        HBox.setMargin(sourcePrefix, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(sourceContainer, new Insets(topMargin, 0, bottomMargin, 0));

        return line;
    }

    @Override
    public Pane getHoldLayout() {
        // Offers only the source, since doButtonDown and doButtonUp fix the mode to mute and
        // unmute; unlike getActionLayout it shows no not-connected message when no sources are
        // known.
        final String color = ColorUtil.getHexStringFromColor(getColorPrimary());
        final String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

        HBox line = new HBox(0);

        Label sourcePrefix = new Label(Messages.getString("ObsToggleMuteVolumeAction.hold_source_prefix"));
        // Rounded on the left only, with extra left padding, because here the label starts the
        // row.
        sourcePrefix.setStyle("-fx-background-color: " + color + ";" +
                "-fx-background-radius: 10 0 0 10;" +
                " -fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        line.getChildren().add(sourcePrefix);

        // Source selection
        StackPane sourceContainer = new StackPane();

        sourceContainer.setStyle("-fx-background-color: " + color + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 10 10 0;" +
                "-fx-text-fill: #ffffff;");

        // Create new combobox
        obsSourcesComboBox = new ComboBox<String>();

        obsSourcesComboBox.setStyle("-fx-background-color: " + colorSecond + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;");

        obsSourcesComboBox.setCellFactory(listView -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                    return;
                }
                setText(item);
                setStyle("-fx-background-color: " + colorSecond + ";");
            }
        });

        // edit listener
        obsSourcesComboBox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                setSource(obsSourcesComboBox.getValue());

                reEvaluateErrorLabel(errorLabel);
            }
        });

        obsSourcesComboBox.setValue(source);
        obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsSources());
        sourceContainer.getChildren().add(obsSourcesComboBox);

        line.getChildren().add(sourceContainer);

        return line;
    }

    /* SPECIAL FUNCTIONS */

    private void setMuteType() {
        // The three strings must match those added to the box and those checked in
        // getTypeByString, or the shown value and the saved mode drift apart.
        if (state == STATE_VOLUME_MUTE) {
            muteTypesComboBox.setValue(Messages.getString("General.mute"));
        } else if (state == STATE_VOLUME_UNMUTE) {
            muteTypesComboBox.setValue(Messages.getString("General.unmute"));
        } else if (state == STATE_VOLUME_TOGGLE) {
            muteTypesComboBox.setValue(Messages.getString("AddObsToggleVolumeMuteFrame.option_toggle_mute_state"));
        }
    }

    /**
     * Compares ignoring case against the localized mute and unmute labels; any other text, the
     * toggle label included, gives STATE_VOLUME_TOGGLE. If General.mute resolves to Mute, the text
     * MUTE returns 1.
     */
    protected int getTypeByString(String value) {
        if (value.equalsIgnoreCase(Messages.getString("General.mute"))) {
            return STATE_VOLUME_MUTE;
        } else if (value.equalsIgnoreCase(Messages.getString("General.unmute"))) {
            return STATE_VOLUME_UNMUTE;
        }

        return STATE_VOLUME_TOGGLE;
    }

    /* VALIDATION */

    @Override
    public boolean isValid() {
        // A source of only spaces counts as missing; the base class checks run only once the
        // source passes.
        if (source == null || source.trim().isEmpty()) {
            return false;
        }

        return super.isValid();
    }

    @Override
    public String getInvalidMessage() {
        // Checked in the same order as isValid, so a missing source is reported before any base
        // class reason.
        if (source == null || source.trim().isEmpty()) {
            return Messages.getString("BadAction.toggle_mute_no_source");
        }

        return super.getInvalidMessage();
    }
}
