/*
 * Defines an action that asks the OBS integration to switch to a chosen scene by posting
 * RequestObsSceneChangeEvent with the stored scene name through PubSub on the JavaFX thread. The
 * scene name is the only state. It is persisted under its own JSON key, shown as the detail text,
 * edited through a combo box filled from the scene names DataStore holds, and checked by isValid
 * and getInvalidMessage. The combo box handler writes each choice back and refreshes the supplied
 * error label, so the validity shown to the user follows the current name.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsSceneChangeEvent;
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

public class ObsSceneSelectionAction extends BaseAction {

	private static final long serialVersionUID= 2563983539885130466L;

	public static final String TYPE= "OBS_SCENE_SELECTION_ACTION";

	private static final String PRETTY_TYPE= "OBS Scene Selection";

	private static final String KEY_SCENE_VALUE= "KEY_SCENE_VALUE";

	public static final int THEME_COLOR_INDEX= 9;

	/**
	 * Kept non-null by this default and by setSceneName; an empty string means no scene is chosen
	 * and makes the action invalid.
	 */
	private String sceneName= "";


	/**
	 * Replaced on every getActionLayout call; its handler writes the selection back into
	 * sceneName.
	 */
	private ComboBox<String> valueCombobox;

	/**
	 * Constructor.
	 */
	public ObsSceneSelectionAction() {
	}

	@java.lang.Override
	public void doAction() {

		// sceneName is read when the runnable runs, after doAction returns, so any change made in
		// between is what gets sent.
		Platform.runLater(new Runnable() {

			@java.lang.Override
			public void run() {
				PubSub.get().post(new RequestObsSceneChangeEvent(sceneName));

			}
		});
	}

	@java.lang.Override
	public String toJsonString() {
		return toJson().toString();
	}

	@java.lang.Override
	public JSONObject toJson() {
		JSONObject jsonObject= new JSONObject();
		jsonObject.put("KEY_TYPE", TYPE);
		jsonObject.put(KEY_SCENE_VALUE, sceneName);

		return jsonObject;
	}

	@java.lang.Override
	public void fromJsonString(String jsonString) {
		JSONObject jsonObject= new JSONObject(jsonString);

		// When the key is absent, the current name is kept, which starts out empty.
		if (jsonObject.has(KEY_SCENE_VALUE)) {
			this.sceneName= jsonObject.getString(KEY_SCENE_VALUE);
		}
	}

	@java.lang.Override
	public String toDetailedString() {
		return "[" + getTypeString() + "] " + getUserDataString();
	}

	public void setSceneName(String sceneName) {
		// Turns null into an empty string, so the JSON output and getInvalidMessage never see null
		// from this path.
		if (sceneName == null) {
			sceneName= "";
		}
		this.sceneName= sceneName;
	}

	public String getSceneName() {
		return sceneName;
	}

	@java.lang.Override
	public String getTypeString() {
		return PRETTY_TYPE;
	}

	@java.lang.Override
	public String getUserDataString() {
		return sceneName;
	}


	@java.lang.Override
	public Color getColorPrimary() {
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}

	@java.lang.Override
	public Color getColorPrimaryDark() {
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}

	@java.lang.Override
	public boolean isEditable() {
		return false;
	}


	@java.lang.Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom,
			Hyperlink errorLabel, int level) {
		// Stores the caller's level through the inherited setter before the row is built.
		setLevel(level);
		String color= ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond= ColorUtil.getHexStringFromColor(getColorPrimaryDark());
		final HBox line= new HBox(0);

		Label ifPrefix= new Label(getTypeString());
		// The left corners use the radii the caller supplies, and the right corners come from
		// valueContainer's 0 10 10 0, so the two pieces form one rounded row.
		ifPrefix.setStyle("-fx-background-color: " + color + ";" +
				"-fx-background-radius: " + overrideRadiusLeftTop + " 0 0 " + overrideRadiusLeftBottom + ";" +
				" -fx-pref-height: 36px;" +
				"-fx-padding: 0 0 0 20;" +
				"-fx-text-fill: #ffffff;"
				);
		line.getChildren().add(ifPrefix);


		StackPane valueContainer= new StackPane();
		valueContainer.setStyle("-fx-background-color: " + color + ";" +
				"	-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 10 10 0;" +
				"-fx-text-fill: #ffffff;" );

		valueCombobox= new ComboBox<String>();
		valueCombobox.setStyle("-fx-background-color: " + colorSecond + ";" +
				"-fx-background-radius: 10 10 10 10;" +						
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;" );

		// Empty cells clear their text and style because ListCell instances are reused and would
		// otherwise keep stale content.
		valueCombobox.setCellFactory(listView -> new ListCell<String>() {
			@java.lang.Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (!empty && item != null) {
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				} else {
					setText(null);
					setStyle(null);
				}

			}
		});

		// A null value leaves sceneName unchanged; the error label is refreshed either way.
		valueCombobox.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				if (valueCombobox.getValue() != null) {
					setSceneName(valueCombobox.getValue());
				} 

				reEvaluateErrorLabel(errorLabel);
			}
		});

		// Set before the items are added, so a stored name still shows even if DataStore lists no
		// such scene. This also fires the handler above, which rewrites the same name and
		// refreshes the error label.
		valueCombobox.setValue(sceneName);
		valueCombobox.getItems().addAll(DataStore.getInstance().getObsScenesStrings());

		// No scenes known and none chosen: show the "not connected" hint instead
		if (valueCombobox.getItems().size() < 1 && Tools.isNullOrEmpty(sceneName)) {
			// A plain setValue would run the handler above and store the hint text as sceneName,
			// so this helper is used instead.
			JavaFXUtils.setValueWithoutAction(valueCombobox, Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
		}


		valueContainer.getChildren().add(valueCombobox);

		line.getChildren().add(valueContainer);

		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}


	@java.lang.Override
	public boolean isValid() {
		// The check trims the name, so a name of only spaces counts as missing; otherwise the base
		// class rules decide.
		if (sceneName == null || sceneName.trim().isEmpty()) {
			return false;
		}

		return super.isValid();
	}


	@java.lang.Override
	public String getInvalidMessage() {
		String scene= sceneName;
		// Uses the same trimmed-empty test as isValid, so the missing-scene message matches the
		// failure isValid reports.
		if (scene.trim().isEmpty()) {
			return Messages.getString("BadAction.obs_no_scene_selected");
		}
		return super.getInvalidMessage();

	}


}
