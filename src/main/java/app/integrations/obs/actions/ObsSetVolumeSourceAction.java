/*
 * Sets the volume of one source in one OBS scene by posting scene, source and a fraction between 0
 * and 1 on the PubSub bus when the action runs, and stores all three values as JSON.
 * getActionLayout builds a row with a scene combo box, a source combo box and a percent text field
 * that write straight into the fields. Picking a scene clears the source and refills the source
 * list from the scenes in DataStore whose name matches, ignoring case. The percent typed into the
 * field is converted to a fraction and clamped. isValid and getInvalidMessage require a non-blank
 * source and scene, and they check the source first.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.ObsScene;
import app.integrations.obs.msg.RequestObsSetSourceVolumeEvent;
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
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSetVolumeSourceAction extends BaseAction {
	private static final long serialVersionUID = 1195176532951515784L;
	public static final String TYPE = "OBS_SET_SOURCE_VOLUME_ACTION";
	private static final String PRETTY_TYPE = "OBS";
	private static final String KEY_VOLUME_PERCENTAGE = "KEY_VOLUME_PERCENTAGE";
	private static final String KEY_SCENE = "KEY_SCENE";
	private static final String KEY_SOURCE = "KEY_SOURCE";
	public static final int THEME_COLOR_INDEX = 9;

	/**
	 * Holds a fraction, not a percent: 0.5 means 50%, and the display methods multiply it by 100.
	 */
	private float volumePercentage = 0f;
	private String scene = "";
	private String source = "";
	/**
	 * Created only in getActionLayout, so reloadSources must not be called before a layout has
	 * been built.
	 */
	private ComboBox<String> obsSourcesComboBox;
	/**
	 * The instance created here is replaced in getActionLayout; reloadSources reads the scene from
	 * whichever box is current.
	 */
	private ComboBox<String> valueCombobox = new ComboBox<String>();

	private TextField volumeField = new TextField();

	@Override
	public void doAction() {
		// The anonymous Runnable reads scene, source and volumePercentage when it runs on the
		// JavaFX thread, not when doAction is called.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				PubSub.get()
						.post(new RequestObsSetSourceVolumeEvent(scene, source, volumePercentage));
			}
		});
	}

	// Serializable

	@Override
	public String toJsonString() {
		return toJson().toString();
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("KEY_TYPE", TYPE);
		jsonObject.put(KEY_VOLUME_PERCENTAGE, volumePercentage);
		jsonObject.put(KEY_SCENE, scene);
		jsonObject.put(KEY_SOURCE, source);
		return jsonObject;
	}

	@Override
	public void fromJsonString(String jsonString) {
		JSONObject jsonObject = new JSONObject(jsonString);
		// Each key is optional, and a missing key keeps the current value; a volume stored by
		// toJson as 0.5 reads back as 0.5.
		if (jsonObject.has(KEY_VOLUME_PERCENTAGE)) {
			volumePercentage = jsonObject.getFloat(KEY_VOLUME_PERCENTAGE);
		}
		if (jsonObject.has(KEY_SCENE)) {
			scene = jsonObject.getString(KEY_SCENE);
		}
		if (jsonObject.has(KEY_SOURCE)) {
			source = jsonObject.getString(KEY_SOURCE);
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
		// For example, source "Mic" at 0.5 gives "Set Volume Mic to 50.0%", because float
		// concatenation keeps the decimal.
		return "Set Volume " + source + " to " + (volumePercentage * 100f) + "%";
	}

	@Override
	public Color getColorPrimary() {
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}

	@Override
	public Color getColorPrimaryDark() {
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}

	public float getVolume() {
		return volumePercentage;
	}

	public void setVolume(final float newValue) {
		volumePercentage = newValue;
	}

	/**
	 * Rounds the fraction to a whole percent for the text field: 0.5 gives "50" and 0.123 gives
	 * "12".
	 */
	private String getVolumePercentage() {
		int vRounded = Math.round((volumePercentage*100f));
		return vRounded + "";
	}

	public String getScene() {
		return scene;
	}

	public void setScene(final String newScene) {
		this.scene = newScene;
	}

	public String getSource() {
		return source;
	}

	public void setSource(final String newSource) {
		this.source = newSource;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public HBox getActionLayout(final int radius, final int topMargin, final int bottomMargin,
			final int overrideRadiusLeftTop, final int overrideRadiusLeftBottom) {
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		final String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

		HBox line = new HBox(0.0);

		Label ifPrefix = new Label(Messages.getString("ObsSetVolumeSourceAction.scene_prefix"));
		ifPrefix.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: " + overrideRadiusLeftTop
				+ " 0 0 " + overrideRadiusLeftBottom + ";" + " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;"
				+ "-fx-text-fill: #ffffff;");
		line.getChildren().add(ifPrefix);

		StackPane valueContainer = new StackPane();
		valueContainer.setStyle("-fx-background-color: " + color + ";" + "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

		valueCombobox = new ComboBox<String>();
		valueCombobox.setStyle("-fx-background-color: " + colorSecond + ";" + "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");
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
			public void handle(final ActionEvent e) {
				// The message entry is skipped, so it never becomes the stored scene.
				if (!valueCombobox.getValue().equalsIgnoreCase(Messages.getString("LogicIfAction.error_no_list_obs"))) {
					setScene(valueCombobox.getValue());
					// A new scene clears the source, so a source from the previous scene is not
					// kept and sent with the new scene.
					setSource("");
					obsSourcesComboBox.setValue("");
					reloadSources();
					reEvaluateErrorLabel(errorLabel);
				}
			}
		});
		// The stored scene is set at once, but the scene names are added later on the JavaFX
		// thread.
		valueCombobox.setValue(scene);

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				valueCombobox.getItems().addAll(DataStore.getInstance().getObsScenesStrings());
			}
		});

		valueContainer.getChildren().add(valueCombobox);
		line.getChildren().add(valueContainer);

		// SOURCE

		Label sourcePrefix = new Label(Messages.getString("ObsSourceToggleAction.label_source"));
		sourcePrefix.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: 0 0 0 0;" + " -fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
		line.getChildren().add(sourcePrefix);
		
		StackPane sourceContainer = new StackPane();
		sourceContainer.setStyle("-fx-background-color: " + color + ";" + "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");

		obsSourcesComboBox = new ComboBox<String>();
		obsSourcesComboBox.setStyle("-fx-background-color: " + colorSecond + ";" + "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");
		obsSourcesComboBox.setCellFactory(listView -> new ListCell<String>() {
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
		obsSourcesComboBox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent e) {
				setSource(obsSourcesComboBox.getValue());
				reEvaluateErrorLabel(errorLabel);
			}
		});
		// Runs after the scene value is set on the line above, so the source list is filled for
		// the stored scene immediately. It must also come after the source combo box is created.
		reloadSources();
		obsSourcesComboBox.setValue(source);

		sourceContainer.getChildren().add(obsSourcesComboBox);
		line.getChildren().add(sourceContainer);

		/// VOLUME

		Label volumePrefix = new Label(Messages.getString("OBSActions.set_volume"));
		volumePrefix.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: 0 0 0 0;" + " -fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
		line.getChildren().add(volumePrefix);

		StackPane idContainer = new StackPane();
		idContainer.setStyle("-fx-background-color: " + color + ";" + "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
		volumeField = new TextField();
		// Consuming the request in the filter phase stops the field's default context menu from
		// opening.
		volumeField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());
		volumeField
				.setStyle("-fx-background-color: " + colorSecond + ";" + "-fx-background-radius: 10 10 10 10;"
						+ "-fx-border-width: 0px;" + "-fx-pref-width: 50px;" + "-fx-text-fill: #ffffff;");
		// Only a changed text, compared ignoring case, recomputes the fraction: "50" gives 0.5,
		// "150" gives 1.5 clamped to 1, and "-20" gives -0.2 clamped to 0.
		volumeField.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!oldValue.equalsIgnoreCase(newValue)) {
				float volume = 0.0f;
				try {
					volume = Float.parseFloat(volumeField.getText());
					volume = volume * 0.01f;
					volume = Math.max(0f, volume);
					volume = Math.min(1f, volume);
				} catch (NumberFormatException e) {
					// unparsable input keeps the last computed value
				}
				volumePercentage = volume;
			}
		});
		// Setting the text fires the listener above, so the stored fraction is rewritten from the
		// rounded percent: 0.123 becomes 0.12 once the layout is built.
		volumeField.setText(getVolumePercentage() + "");
		idContainer.getChildren().add(volumeField);
		line.getChildren().add(idContainer);

		Label timerPostfix = new Label("%");
		timerPostfix.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: 0 10 10 0;"
				+ "-fx-pref-height: 36px;" + "-fx-padding: 0 20 0 0;" + "-fx-text-fill: #ffffff;");
		line.getChildren().add(timerPostfix);

		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourcePrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourceContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(idContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(volumePrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(timerPostfix, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}

	protected void reloadSources() {
		// The source list is cleared first, so a scene with no match in DataStore leaves the box
		// empty.
		obsSourcesComboBox.getItems().clear();
		String scene = valueCombobox.getValue();
		for (ObsScene obsScene : DataStore.getInstance().getObsScenes()) {
			// Every scene whose name matches ignoring case adds its sources, so duplicate names
			// put all of their sources in the list.
			if (obsScene.getName().equalsIgnoreCase(scene)) {
				for (String source : obsScene.getSources()) {
					obsSourcesComboBox.getItems().add(source);
				}
			}
		}
	}

	@Override
	public boolean isValid() {
		// Blank or null source fails first, then scene, and only when both are present does the
		// base check decide.
		if (source == null || source.trim().isEmpty()) {
			return false;
		}
		if (scene == null || scene.trim().isEmpty()) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		// The checks follow the same order as isValid, so the message names the same missing field
		// that made the action invalid.
		if (source == null || source.trim().isEmpty()) {
			return Messages.getString("BadAction.set_volume_no_source");
		}
		if (scene == null || scene.trim().isEmpty()) {
			return Messages.getString("BadAction.set_volume_no_scene");
		}
		return super.getInvalidMessage();
	}
}
