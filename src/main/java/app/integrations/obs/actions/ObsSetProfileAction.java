/*
 * Stores one OBS profile name and, when run, posts a RequestObsProfileChangeEvent with it on the
 * PubSub bus, deferred to the JavaFX thread. The name is loaded from JSON, saved to JSON and
 * edited through a combo box whose items come from DataStore's profile list. isValid and
 * getInvalidMessage apply the same two checks to the name: blank, or equal to the localized
 * no-profiles text. After each pick, the combo box's handler stores the value and re-evaluates the
 * caller's error label against those checks.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsProfileChangeEvent;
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

public class ObsSetProfileAction extends BaseAction {
	private static final long serialVersionUID = 2569383539295130466L;

	public static final String TYPE = "OBS_PROFILE_SELECTION_ACTION";
	private static final String PRETTY_TYPE = "OBS Set Profile";
	public static final int THEME_COLOR_INDEX = 9;

	private static final String KEY_PROFILE = "KEY_PROFILE";

	/**
	 * Starts empty, so a fresh action fails isValid until a profile is chosen or loaded.
	 */
	private String profileName = "";

	private ComboBox<String> valueCombobox;

	@Override
	public void doAction() {
		// The name is read when the queued task runs, so a change made between doAction and that
		// moment is what gets sent.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				PubSub.get().post(new RequestObsProfileChangeEvent(profileName));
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

		// A profile named Work is saved with KEY_TYPE set to OBS_PROFILE_SELECTION_ACTION and
		// KEY_PROFILE set to Work.
		jsonObject.put("KEY_TYPE", TYPE);
		jsonObject.put(KEY_PROFILE, profileName);

		return jsonObject;
	}

	@Override
	public void fromJsonString(String jsonString) {

		JSONObject jsonObject = new JSONObject(jsonString);

		// When the key is absent, the earlier name, empty by default, is kept.
		if (jsonObject.has(KEY_PROFILE)) {
			profileName = jsonObject.getString(KEY_PROFILE);
		}
	}

	@Override
	public String toDetailedString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(getTypeString()).append("] ").append(getUserDataString());
		return sb.toString();
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getProfileName() {
		return profileName;
	}

	@Override
	public String getTypeString() {
		return PRETTY_TYPE;
	}

	@Override
	public String getUserDataString() {
		return profileName;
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
		// Blank input and the localized no-profiles message, matched in any letter case, both
		// count as invalid; any other name is left to the base class to judge.
		if ((profileName == null) || profileName.trim().isEmpty()) {
			return false;
		} else if (profileName.equalsIgnoreCase(Messages.getString("ObsSetProfileAction.error_no_profiles_obs"))) {
			return false;
		} else {
			return super.isValid();
		}
	}

	@Override
	public String getInvalidMessage() {
		// The conditions must match isValid's, or the error label could show a message for an
		// action that passes. Both failing cases give the same missing-name text.
		if ((profileName == null) || profileName.trim().isEmpty()) {
			return Messages.getString("ObsSetProfileAction.no_profile_name");
		} else if (profileName.equalsIgnoreCase(Messages.getString("ObsSetProfileAction.error_no_profiles_obs"))) {
			return Messages.getString("ObsSetProfileAction.no_profile_name");
		} else {
			return super.getInvalidMessage();
		}
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
			int overrideRadiusLeftBottom, Hyperlink errorLabel, int level) {

		// Stores the nesting level on the base action before the row is built.
		setLevel(level);

		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

		HBox line = new HBox(0);

		Label ifPrefix = new Label(getTypeString());

		// The left corner radii come from the caller; the container's right corners are fixed at
		// 10.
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
		// Empty cells reset text and style because JavaFX reuses cell objects while scrolling.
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

		// Holds errorLabel from this call, so picks made in this row update that label.
		valueCombobox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				setProfileName(valueCombobox.getValue());
				// Do this to remove error if one was added
				reEvaluateErrorLabel(errorLabel);
			}
		});

		// Because the handler is already attached, this fires it once, which rewrites the same
		// name and re-checks the error label for the loaded value.
		valueCombobox.setValue(profileName);

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				// Runs after the layout is returned, so the saved name is shown before the list is
				// filled; names not in the list stay visible.
				valueCombobox.getItems().addAll(DataStore.getInstance().getObsProfiles());

				// USED TO SPAWN SOME ERROR MESSAGE
				if (valueCombobox.getItems().size() < 1 && Tools.isNullOrEmpty(profileName)) {
					// Only when there are no profiles and no saved name. The handler is taken off
					// meanwhile, so the message text is not stored as profileName.
					JavaFXUtils.setValueWithoutAction(valueCombobox, Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
				}
			}
		});

		valueContainer.getChildren().add(valueCombobox);

		line.getChildren().add(valueContainer);

		// Equal top and bottom margins on both parts keep the label and the box aligned in the
		// row.
		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}

}
