/*
 * Stores one OBS scene collection name and, when run, posts a RequestObsSceneCollectionChangeEvent
 * carrying it on the PubSub bus, deferred to the JavaFX thread. The name is stored in JSON under
 * the key held by KEY_PROFILE and is edited through a combo box filled from DataStore's scene
 * selections. isValid rejects only a null or blank name and otherwise defers to the base class,
 * and getInvalidMessage returns a matching message. Each pick in the combo box stores the value,
 * then re-evaluates the error label passed into getActionLayout.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsSceneCollectionChangeEvent;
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
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSetSceneCollectionAction extends BaseAction {
	private static final long serialVersionUID = 2569383536995136966L;

	public static final String TYPE = "OBS_SET_SCENE_SELECTION_ACTION";
	private static final String PRETTY_TYPE = "OBS Set Scene Collection";
	public static final int THEME_COLOR_INDEX = 9;

	/**
	 * The JSON key is KEY_SCENE_COL; changing this string would stop saved actions from loading
	 * their collection name.
	 */
	private static final String KEY_PROFILE = "KEY_SCENE_COL";

	/**
	 * Empty by default, so an unconfigured action reports itself invalid.
	 */
	private String sceneCollectionName = "";

	private ComboBox<String> valueCombobox;

	@Override
	public void doAction() {
		// The field is read when the queued task runs on the FX thread, not when doAction is
		// called.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				PubSub.get().post(new RequestObsSceneCollectionChangeEvent(sceneCollectionName));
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

		// A collection named Show is written with KEY_TYPE set to OBS_SET_SCENE_SELECTION_ACTION
		// and the KEY_SCENE_COL key set to Show.
		jsonObject.put("KEY_TYPE", TYPE);
		jsonObject.put(KEY_PROFILE, sceneCollectionName);

		return jsonObject;
	}

	@Override
	public void fromJsonString(String jsonString) {

		JSONObject jsonObject = new JSONObject(jsonString);

		// An absent key keeps whatever name the action already holds.
		if (jsonObject.has(KEY_PROFILE)) {
			sceneCollectionName = jsonObject.getString(KEY_PROFILE);
		}
	}

	@Override
	public String toDetailedString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(getTypeString()).append("] ").append(getUserDataString());
		return sb.toString();
	}

	/**
	 * Also called by the combo box handler, which may pass null when nothing is selected; isValid
	 * treats null as missing.
	 */
	public void setSceneCollectionName(String profileName) {
		sceneCollectionName = profileName;
	}

	public String getSceneCollectionName() {
		return sceneCollectionName;
	}

	@Override
	public String getTypeString() {
		return PRETTY_TYPE;
	}

	@Override
	public String getUserDataString() {
		return sceneCollectionName;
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
	public boolean isValid() {
		// Only null or whitespace-only names fail here; for example "  " trims to empty and is
		// rejected.
		if ((sceneCollectionName == null) || sceneCollectionName.trim().isEmpty()) {
			return false;
		} else {
			return super.isValid();
		}
	}

	@Override
	public String getInvalidMessage() {
		if ((sceneCollectionName == null) || sceneCollectionName.trim().isEmpty()) {
			// Uses the same condition as isValid so the error label and validity agree.
			return Messages.getString("ObsSetProfileAction.no_scene_collection_name");
		} else {
			return super.getInvalidMessage();
		}
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
			int overrideRadiusLeftBottom, Hyperlink errorLabel, int level) {

		setLevel(level);

		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

		HBox line = new HBox(0);

		// The row prefix comes from the message bundle, unlike getTypeString, which returns the
		// fixed PRETTY_TYPE text used by toDetailedString.
		Label ifPrefix = new Label(Messages.getString("ObsSetSceneCollectionAction.prefix_set_scene_collection"));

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
		// Reused cells that become empty drop both text and background so stale entries do not
		// show.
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

		// Captures this call's errorLabel, so only that label is refreshed after a pick.
		valueCombobox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				setSceneCollectionName(valueCombobox.getValue());
				// Do this to remove error if one was added
				reEvaluateErrorLabel(errorLabel);
			}
		});

		// With the handler already attached, this fires it once for the saved name, storing it
		// again and refreshing the error label.
		valueCombobox.setValue(sceneCollectionName);

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				// Filled after layout returns, so the saved name shows at once even if it is
				// missing from the current list.
				valueCombobox.getItems().addAll(DataStore.getInstance().getSceneSelections());

				// USED TO SPAWN SOME ERROR MESSAGE
				if (valueCombobox.getItems().size() < 1 && Tools.isNullOrEmpty(sceneCollectionName)) {
					// Only when there are no collections and no saved name. The handler is taken off
					// meanwhile, so the message text is not stored as sceneCollectionName.
					JavaFXUtils.setValueWithoutAction(valueCombobox, Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
				}
			}
		});

		valueContainer.getChildren().add(valueCombobox);

		line.getChildren().add(valueContainer);

		// Both parts get the caller's top and bottom margins so they stay level in the row.
		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}

}
