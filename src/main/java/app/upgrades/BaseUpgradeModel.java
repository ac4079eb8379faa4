package app.upgrades;

import app.frames.Messages;
import app.upgrades.msg.SaveGraphicsUpgradeSettingsMessage;
import app.utils.PubSub;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An upgrade bought in the mobile app. A graphics upgrade offers options (looks), each with its
 * own settings; the chosen option and its settings are kept as JSON in the button or page
 * ("GUdata") and sent to the device as "gudata", in the form
 * {"option":&lt;option id&gt;,"settings":{&lt;key&gt;:&lt;value&gt;,...}}.
 */
public abstract class BaseUpgradeModel {

	public static final int TYPE_BUTTON = 1;
	public static final int TYPE_PAGE = 2;

	private static final String KEY_OPTION = "option";
	private static final String KEY_SETTINGS = "settings";

	private final ArrayList<UpgradeOption> options = new ArrayList<>();
	private UpgradeOption currentOption;

	private int type = TYPE_BUTTON;
	private ComboBox<String> optionBox;
	private VBox settingsBox;
	private boolean isUpdatingVisuals = false;

	/**
	 * The id the device reports the upgrade under.
	 */
	public abstract int getId();

	/**
	 * The name shown in the upgrade lists.
	 */
	public abstract String getTitle();

	/**
	 * What the upgrade popup tells about this upgrade.
	 */
	public abstract UpgradeWarningInfo getUpgradeWarningInfo();

	/**
	 * Adds an option to the list the user chooses from.
	 */
	protected void addOption(UpgradeOption option) {
		options.add(option);
	}

	/**
	 * @return the chosen option, null while none is chosen
	 */
	public UpgradeOption getCurrentOption() {
		return currentOption;
	}

	/**
	 * Sets the settings of every option back to their defaults and leaves no option chosen.
	 */
	public void clearSettings() {
		for (UpgradeOption option : options) {
			option.resetSettings();
		}
		currentOption = null;
	}

	/**
	 * Takes the option and settings from stored upgrade data. Empty or unreadable data, or an
	 * option this upgrade does not have, leaves no option chosen.
	 */
	public void loadData(String json) {
		clearSettings();
		if (json == null || json.trim().isEmpty()) {
			return;
		}
		try {
			JSONObject data = new JSONObject(json);
			UpgradeOption option = getOption(data.optInt(KEY_OPTION, -1));
			if (option != null) {
				option.loadSettings(data.optJSONObject(KEY_SETTINGS));
				currentOption = option;
			}
		} catch (JSONException e) {
			// Data of another upgrade or a damaged file: no option is chosen.
		}
	}

	/**
	 * @return the data of the chosen option, "" while none is chosen
	 */
	public String toJsonString() {
		if (currentOption == null) {
			return "";
		}
		JSONObject data = new JSONObject();
		data.put(KEY_OPTION, currentOption.getId());
		data.put(KEY_SETTINGS, currentOption.settingsToJson());
		return data.toString();
	}

	/**
	 * Replaces the content of the container with the controls of this upgrade: the option list
	 * and the settings of the chosen option. Every change the user makes posts a
	 * SaveGraphicsUpgradeSettingsMessage of the given type.
	 *
	 * @param type 1 for a button, 2 for a page; a page lists only the options made for pages
	 */
	public void createSettingsVisuals(Pane container, int type) {
		this.type = type;
		container.getChildren().clear();

		Label optionLabel = new Label(Messages.getString("BaseUpgradeModel.label_option"));
		optionLabel.getStyleClass().add("StandardLabel");
		VBox.setMargin(optionLabel, new Insets(10, 0, 0, 10));

		optionBox = new ComboBox<>();
		optionBox.getStyleClass().add("StandardComboBox");
		optionBox.setPrefWidth(160);
		for (UpgradeOption option : options) {
			if (option.isForType(type)) {
				optionBox.getItems().add(option.getTitle());
			}
		}
		optionBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> onOptionChosen(newValue));
		VBox.setMargin(optionBox, new Insets(0, 0, 0, 10));

		settingsBox = new VBox(5);
		VBox.setMargin(settingsBox, new Insets(0, 0, 0, 10));

		container.getChildren().addAll(optionLabel, optionBox, settingsBox);
		updateVisuals();
	}

	/**
	 * Shows the chosen option and its settings in the controls made by createSettingsVisuals,
	 * without posting a save.
	 */
	public void updateVisuals() {
		if (optionBox == null) {
			return;
		}
		isUpdatingVisuals = true;
		try {
			optionBox.setValue(currentOption == null ? null : currentOption.getTitle());
			fillSettings();
		} finally {
			isUpdatingVisuals = false;
		}
	}

	private void onOptionChosen(String title) {
		if (isUpdatingVisuals || title == null) {
			return;
		}
		for (UpgradeOption option : options) {
			if (option.isForType(type) && option.getTitle().equals(title)) {
				currentOption = option;
			}
		}
		fillSettings();
		postSave();
	}

	private void fillSettings() {
		settingsBox.getChildren().clear();
		if (currentOption == null) {
			return;
		}
		UpgradeOption option = currentOption;
		for (UpgradeOption.Setting setting : option.getSettings()) {
			Label label = new Label(setting.getLabel());
			label.getStyleClass().add("StandardLabel");
			settingsBox.getChildren().add(label);

			if (setting.getKind() == UpgradeOption.SETTING_NUMBER) {
				Spinner<Integer> spinner = new Spinner<>(setting.getMin(), setting.getMax(),
						option.getSettingsValue(setting.getKey(), (Integer) setting.getDefault()));
				spinner.setPrefWidth(160);
				spinner.valueProperty().addListener((observable, oldValue, newValue) -> {
					option.setSettingsValue(setting.getKey(), newValue);
					postSave();
				});
				settingsBox.getChildren().add(spinner);
			} else {
				ColorPicker picker = new ColorPicker(toColor(option.getSettingsValue(setting.getKey(), (String) setting.getDefault())));
				picker.setPrefWidth(160);
				picker.setOnAction(event -> {
					option.setSettingsValue(setting.getKey(), toRgbaHex(picker.getValue()));
					postSave();
				});
				settingsBox.getChildren().add(picker);
			}
		}
	}

	private void postSave() {
		if (!isUpdatingVisuals) {
			PubSub.get().post(new SaveGraphicsUpgradeSettingsMessage(type));
		}
	}

	private UpgradeOption getOption(int optionId) {
		for (UpgradeOption option : options) {
			if (option.getId() == optionId) {
				return option;
			}
		}
		return null;
	}

	/**
	 * Reads a "#rrggbbaa" colour; black for text that is no colour.
	 */
	private static Color toColor(String rgba) {
		try {
			return Color.web(rgba);
		} catch (IllegalArgumentException | NullPointerException e) {
			return Color.BLACK;
		}
	}

	private static String toRgbaHex(Color color) {
		return String.format("#%02x%02x%02x%02x", (int) Math.round(color.getRed() * 255), (int) Math.round(color.getGreen() * 255),
				(int) Math.round(color.getBlue() * 255), (int) Math.round(color.getOpacity() * 255));
	}
}
