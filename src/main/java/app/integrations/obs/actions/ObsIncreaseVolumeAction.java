/*
 * Stores an audio source name and a volume step, and turns them into requests to raise that
 * source's volume by posting RequestObsIncreaseSourceVolumeEvent on the PubSub bus. A single run
 * posts once, from the JavaFX thread. A held button posts repeatedly until doButtonUp, called from
 * another thread, clears the pressing flag. The step and the source round-trip through JSON.
 * getActionLayout builds an editor row whose combo box and text field write directly into the same
 * two fields, so edits take effect without any save step.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsIncreaseSourceVolumeEvent;
import app.utils.ColorUtil;
import app.utils.PubSub;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsIncreaseVolumeAction extends BaseAction {

    private static final long serialVersionUID = 2566897350967651287L;

    public static final String TYPE = "OBS_INCREASE_SOURCE_VOLUME_ACTION"; //$NON-NLS-1$

    private static final String PRETTY_TYPE = Messages.getString("OBSActions.audio_source"); //$NON-NLS-1$
    private static final String KEY_VOLUME_INCREASE = "KEY_VOLUME_INCREASE"; //$NON-NLS-1$
    private static final String KEY_SOURCE = "KEY_SOURCE"; //$NON-NLS-1$

    public static final int THEME_COLOR_INDEX = 9;

    /**
     * Holds the step as a fraction, where 0.25 means 25 percent. Only the editor clamps it to
     * 0..1; setVolume and fromJsonString accept any value.
     */
    private double volumeDelta = 0;

    /**
     * Holds the target OBS source name; it is empty until JSON, setSource or the combo box fills
     * it.
     */
    private String source = ""; //$NON-NLS-1$

    /**
     * Read by the hold loop in doButtonDown and cleared by doButtonUp on another thread; the
     * atomic makes each check see the latest value.
     */
    private AtomicBoolean isPressing = new AtomicBoolean(false);

    /**
     * Replaced with a fresh instance every time getActionLayout runs.
     */
    private TextField volumeField = new TextField();

    private ComboBox<String> valueCombobox = new ComboBox<String>();

    @Override
    public void doAction() {

        // The fields are read when the runnable executes on the JavaFX thread, not when doAction
        // is called.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                PubSub.get().post(new RequestObsIncreaseSourceVolumeEvent(source, (float) (volumeDelta)));
            }
        });

    }

    @Override
    public void doButtonUp() {
        // Clearing the flag stops the loop in doButtonDown within roughly one 100 ms sleep.
        isPressing.set(false);
        super.doButtonUp();
    }

    @Override
    public void doButtonDown() {
        isPressing.set(true);

        // keep increasing the volume while the button is held down
        while (isPressing.get()) {
            PubSub.get().post(new RequestObsIncreaseSourceVolumeEvent(source, (float) (volumeDelta)));

            try {
                // The sleep gives about ten requests per second while the button is held. An
                // interrupt is printed and the loop keeps running as long as the flag is set.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // This runs only once the button is released, since the loop occupies this thread until
        // then.
        super.doButtonDown();
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject element = new JSONObject();
        element.put("KEY_TYPE", TYPE); //$NON-NLS-1$
        // The step is stored as a double but read back with getFloat, so a saved value comes back
        // at float precision.
        element.put(KEY_VOLUME_INCREASE, volumeDelta);
        element.put(KEY_SOURCE, source);
        return element;
    }

    @Override
    public void fromJsonString(String jsonString) {
        JSONObject element = new JSONObject(jsonString);

        // Each key is optional; a missing one keeps the current value, so an empty object leaves a
        // step of zero and an empty source.
        if (element.has(KEY_VOLUME_INCREASE)) {
            volumeDelta = element.getFloat(KEY_VOLUME_INCREASE);
        }

        if (element.has(KEY_SOURCE)) {
            source = element.getString(KEY_SOURCE);
        }
    }

    @Override
    public String toDetailedString() {
        return new StringBuilder("[").append(getTypeString()).append("] ").append(getUserDataString()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String getTypeString() {
        return PRETTY_TYPE;
    }

    @Override
    public String getUserDataString() {
        return new StringBuilder("Increase Volume ").append(source).append(" with ").append(getVolumePercentage()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append("%").toString(); //$NON-NLS-1$
    }

    @Override
    public Color getColorPrimary() {
        return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
    }

    @Override
    public Color getColorPrimaryDark() {
        return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
    }

    /**
     * returns the volume change as a number from 0.0 to 1.0
     * e.g. if it is 0.55 it will be 55% change
     * 
     * @return
     */
    public double getVolume() {
        return volumeDelta;
    }

    /**
     * sets the volume change as a number from 0.0 to 1.0
     * e.g. if it is 0.55 it will be 55% change
     * 
     * @param volumePercentage
     */
    public void setVolume(final double volumePercentage) {
        volumeDelta = volumePercentage;
    }

    private String getVolumePercentage() {

        // Gives the percentage with one decimal. For example, 0.123 scaled by 1000 is 123.0, which
        // rounds to 123 and divides to 12.3; 1.0 gives 100.0.
        double result = Math.round(volumeDelta * 100 * 10.d) / 10.d;

        return new StringBuilder().append(result).toString();
    }

    public String getSource() {
        return source;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {

        final String color = ColorUtil.getHexStringFromColor(getColorPrimary());
        final String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
        final HBox line = new HBox(0);

        // IF Part

        final Label ifPrefix = new Label(getTypeString());
        // The caller's radii shape only the left corners, so the row can match what sits beside
        // it; the right side stays square against the next segment.
        ifPrefix.setStyle("-fx-background-color: " + color + ";" //$NON-NLS-1$ //$NON-NLS-2$
                + "-fx-background-radius: " + overrideRadiusLeftTop + " 0 0 " + overrideRadiusLeftBottom + ";" + " -fx-pref-height: 36px;" //$NON-NLS-1$
                + "-fx-padding: 0 0 0 20;" //$NON-NLS-1$
                + "-fx-text-fill: #ffffff;"); //$NON-NLS-1$
        line.getChildren().add(ifPrefix);

        // VALUE

        final StackPane valueContainer = new StackPane();
        valueContainer.setStyle("-fx-background-color: " + color + ";" //$NON-NLS-1$
                + "\t-fx-pref-height: 36px;" //$NON-NLS-1$
                + "-fx-padding: 0 10 0 10;" //$NON-NLS-1$
                + "-fx-background-radius: 0 0 0 0;" //$NON-NLS-1$
                + "-fx-text-fill: #ffffff;"); //$NON-NLS-1$

        valueCombobox = new ComboBox<String>();
        // The local copy ties the action handler and the deferred item fill to this layout's combo
        // box, even if a later call replaces the field.
        final ComboBox<String> combobox = valueCombobox;
        valueCombobox.setStyle("-fx-background-color: " + colorSecond + ";" //$NON-NLS-1$
                + "-fx-background-radius: 10 10 10 10;" //$NON-NLS-1$
                + "-fx-border-width: 0px;" //$NON-NLS-1$
                + "-fx-text-fill: #ffffff;"); //$NON-NLS-1$

        // Non-empty cells take the darker theme color; empty or null cells are cleared, because
        // cells are reused.
        valueCombobox.setCellFactory(listView -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle("-fx-background-color: " + colorSecond + ";"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        });

        valueCombobox.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent event) {

                // Selecting the entry equal to the localized no-list message does not overwrite
                // the stored source.
                if (!combobox.getValue().equalsIgnoreCase(Messages.getString("LogicIfAction.error_no_list_obs"))) { //$NON-NLS-1$
                    setSource(combobox.getValue());
                }

            }

        });

        // The items are added later on the JavaFX thread, so the list may still be empty when
        // setValue below shows the saved source.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                combobox.getItems().addAll(DataStore.getInstance().getObsSources());
            }
        });

        valueCombobox.setValue(source);

        valueContainer.getChildren().add(valueCombobox);
        line.getChildren().add(valueContainer);

        // second prefix

        final Label volumePrefix = new Label(Messages.getString("OBSActions.increase_volume")); //$NON-NLS-1$
        volumePrefix.setStyle("-fx-background-color: " + color + ";" //$NON-NLS-1$
                + "-fx-background-radius: 0 0 0 0;" + " -fx-pref-height: 36px;" //$NON-NLS-1$
                + "-fx-padding: 0 0 0 0;" //$NON-NLS-1$
                + "-fx-text-fill: #ffffff;"); //$NON-NLS-1$
        line.getChildren().add(volumePrefix);

        // Id

        final StackPane idContainer = new StackPane();
        idContainer.setStyle("-fx-background-color: " + color + ";" //$NON-NLS-1$
                + "\t-fx-pref-height: 36px;" //$NON-NLS-1$
                + "-fx-padding: 0 10 0 10;" //$NON-NLS-1$
                + "-fx-text-fill: #ffffff;"); //$NON-NLS-1$

        volumeField = new TextField();
        // disable context menu
        volumeField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());
        volumeField.setStyle("-fx-background-color: " + colorSecond + ";" //$NON-NLS-1$
                + "-fx-background-radius: 10 10 10 10;" //$NON-NLS-1$
                + "-fx-border-width: 0px;" //$NON-NLS-1$
                + "-fx-pref-width: 50px;" //$NON-NLS-1$
                + "-fx-text-fill: #ffffff;"); //$NON-NLS-1$
        // The new text is read as a percentage, multiplied by 0.01 and clamped to 0..1. For
        // example, 40 stores 0.4 and 250 stores 1.0; unparseable or empty text stores 0.
        volumeField.textProperty().addListener((observable, oldValue, newValue) -> {

            if (!oldValue.equalsIgnoreCase(newValue)) {

                double volume = 0;
                try {
                    volume = Double.parseDouble(newValue);
                    volume = volume * 0.01;

                    volume = Math.max(0, volume);
                    volume = Math.min(1, volume);
                } catch (NumberFormatException e) {
                    // ignore
                }

                volumeDelta = volume;
            }
        });
        // This setText fires the listener above, so the step is derived again from the one-decimal
        // percentage. A stored 0.4567 shows as 45.7 and becomes about 0.457, and any stored value
        // above 1 becomes 1.0.
        volumeField.setText(new StringBuilder().append(getVolumePercentage()).toString());
        idContainer.getChildren().add(volumeField);
        line.getChildren().add(idContainer);

        // Postfix

        final Label timerPostfix = new Label("%"); //$NON-NLS-1$
        // Only this final segment rounds its right corners, closing the row's outline.
        timerPostfix.setStyle("-fx-background-color: " + color + ";" //$NON-NLS-1$
                + "-fx-background-radius: 0 10 10 0;" + "-fx-pref-height: 36px;" //$NON-NLS-1$
                + "-fx-padding: 0 20 0 0;" //$NON-NLS-1$
                + "-fx-text-fill: #ffffff;"); //$NON-NLS-1$
        line.getChildren().add(timerPostfix);

        // All segments share the caller's top and bottom margins, so the row keeps a single height
        // offset.
        HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(idContainer, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(volumePrefix, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(timerPostfix, new Insets(topMargin, 0, bottomMargin, 0));

        return line;
    }

}
