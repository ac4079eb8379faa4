/*
 * Stores one OBS scene name and, when run, asks the rest of the app to make it the preview scene.
 * The name lives in one field: fromJsonString and setSceneName write it, toJson saves it, doAction
 * sends it in a RequestObsSetPreviewSceneEvent on the PubSub bus, and the combo box built by
 * getActionLayout writes the user's choice back into it. The layout shows the saved name first. It
 * fills the scene list from DataStore in a later Platform.runLater task.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsSetPreviewSceneEvent;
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
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSetPreviewSceneAction extends BaseAction {
	private static final long serialVersionUID = 2563982239885130466L;

	public static final String TYPE = "OBS_SET_PREVIEW_SCENE_ACTION";
	private static final String PRETTY_TYPE = "OBS Preview Scene";
	public static final int THEME_COLOR_INDEX = 9;

	private static final String KEY_SCENE_VALUE = "KEY_SCENE_VALUE";

	/**
	 * Starts empty rather than null, so toJson, toDetailedString and the layout all work before
	 * any name is set.
	 */
	private String sceneName = "";

	/**
	 * Each getActionLayout call builds a new combo box, and this field then points at the newest
	 * one.
	 */
	private ComboBox<String> valueCombobox;

	@Override
	public void doAction() {
		// Posting is deferred to the JavaFX application thread, and the name is read when the task
		// runs, not when doAction is called.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				PubSub.get().post(new RequestObsSetPreviewSceneEvent(sceneName));
			}
		});
	}

	@Override
	public String toJsonString() {
		return toJson().toString();
	}

	@Override
	public JSONObject toJson() {
		// For a scene named Main this holds KEY_TYPE set to OBS_SET_PREVIEW_SCENE_ACTION and
		// KEY_SCENE_VALUE set to Main; fromJsonString reads back only the scene key.
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("KEY_TYPE", TYPE);
		jsonObject.put(KEY_SCENE_VALUE, sceneName);

		return jsonObject;
	}

	@Override
	public void fromJsonString(String jsonString) {

		JSONObject jsonObject = new JSONObject(jsonString);

		// A missing key leaves the current name in place instead of clearing it.
		if (jsonObject.has(KEY_SCENE_VALUE)) {
			sceneName = jsonObject.getString(KEY_SCENE_VALUE);
		}
	}

	@Override
	public String toDetailedString() {
		StringBuilder sb = new StringBuilder();
		// For a scene named Main this gives "[OBS Preview Scene] Main"; with no name the text ends
		// after the space.
		sb.append("[").append(getTypeString()).append("] ").append(getUserDataString());
		return sb.toString();
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getSceneName() {
		return sceneName;
	}

	@Override
	public String getTypeString() {
		return PRETTY_TYPE;
	}

	@Override
	public String getUserDataString() {
		return sceneName;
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
		return true;
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
			int overrideRadiusLeftBottom) {

		// Both colors come from the theme that is current at build time, so a later theme change
		// shows only in layouts built after it.
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

		HBox line = new HBox(0);

		Label ifPrefix = new Label(getTypeString());

		// Only the label's left corners take the caller's radii; the value box below rounds the
		// right side, so the two read as one pill.
		ifPrefix.setStyle("-fx-background-color: " + color + ";" +
				"-fx-background-radius: " + overrideRadiusLeftTop + " 0 0 " + overrideRadiusLeftBottom + ";" +
				" -fx-pref-height: 36px;" +
				"-fx-padding: 0 0 0 20;" +
				"-fx-text-fill: #ffffff;");

		line.getChildren().add(ifPrefix);

		StackPane valueContainer = new StackPane();
		valueContainer.setStyle("-fx-background-color: " + color + ";" +
				"	-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 10 10 0;" +
				"-fx-text-fill: #ffffff;");

		valueCombobox = new ComboBox<String>();
		valueCombobox.setStyle("-fx-background-color: " + colorSecond + ";" +
				"-fx-background-radius: 10 10 10 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;");
		// Cells are reused, so an empty cell must clear both its text and its style or it would
		// keep a former item's look.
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

		// Attached before the setValue below, so that call fires it once and writes the same saved
		// name back.
		valueCombobox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				setSceneName(valueCombobox.getValue());
			}
		});

		valueCombobox.setValue(sceneName);

		// Items arrive only after the saved value is already shown, so a saved name that is not in
		// the list still stays displayed.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				valueCombobox.getItems().addAll(DataStore.getInstance().getObsScenesStrings());

				// USED TO SPAWN SOME ERROR MESSAGE
				if (valueCombobox.getItems().size() < 1 && Tools.isNullOrEmpty(sceneName)) {
					// Only when there are no scenes and no saved name. The handler is taken off
					// meanwhile, so the message text is not stored as sceneName.
					JavaFXUtils.setValueWithoutAction(valueCombobox, Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
				}
			}
		});

		valueContainer.getChildren().add(valueCombobox);

		line.getChildren().add(valueContainer);

		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}

}
