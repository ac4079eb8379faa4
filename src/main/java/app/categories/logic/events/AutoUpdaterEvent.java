/*
 * Represents an "Auto Updater" event whose only setting is a free text held in a field rather than
 * in the inherited data map, and running it does nothing. The text is written to and read from
 * JSON under kTxt alongside the type tag. getActionLayout builds an editor that keeps the field,
 * the prefix label's height and the error label in step as the user types. isValid and
 * getInvalidMessage both reject a null or blank text before deferring to the base checks.
 */
package app.categories.logic.events;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.core.views.TextAreaWithTag;
import app.frames.Messages;
import app.utils.ColorUtil;
import app.utils.JavaFXUtils;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class AutoUpdaterEvent extends BaseAction {

	private static final long serialVersionUID = -3815736215307417777L;
	public static final String TYPE = "AUTO_UPDATE_EVENT";
	public static final String PRETTY_TYPE = "Auto Updater";
	public static final int THEME_COLOR_INDEX = 0;
	private static final int HEIGHT_MARGIN = 6;

	private static final String KEY_TEXT = "kTxt";

	/**
	 * Created by getActionLayout; resizeHeight reads it and ifPrefix, so it must not run before a
	 * layout has been built.
	 */
	private TextAreaWithTag updaterTextField;
	private String updaterText = "";
	private Label ifPrefix;

	@Override
	public void doAction() {
		//nothing to do.
	}

	@Override
	public String getActionType() {
		return TYPE;
	}

	@Override
	public String toJsonString() {
		return toJson().toString();
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("KEY_TYPE", AutoUpdaterEvent.TYPE);
		jsonObject.put(KEY_TEXT, updaterText);
		return jsonObject;
	}

	@Override
	public void fromJsonString(String string) {
		JSONObject jsonObject = new JSONObject(string);
		// A missing kTxt key leaves the current text unchanged rather than clearing it.
		if (jsonObject.has(KEY_TEXT)) {
			updaterText = jsonObject.getString(KEY_TEXT);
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
		return updaterText;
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
	public boolean isEvent() {
		return true;
	}

	public String getUpdaterText() {
		return updaterText;
	}

	public void setUpdaterText(String updaterText) {
		this.updaterText = updaterText;
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin,
		int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		// The primary colour fills both backgrounds and the dark colour styles the text area, both
		// taken from the current theme at index 0.
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
		HBox line = new HBox(0);
		ifPrefix = new Label(Messages.getString("AutoUpdaterEvent.prefix"));
		// Only the left corners use the caller's override radii, while the value container rounds
		// the right side, so the two pieces join into one shape.
		ifPrefix.setStyle("-fx-background-color: " + color + ";"
			+ "-fx-background-radius: " + overrideRadiusLeftTop + " 0 0 " + overrideRadiusLeftBottom + ";"
			+ " -fx-pref-height: 36px;"
			+ "-fx-padding: 0 0 0 20;"
			+ "-fx-text-fill: #ffffff;");
		line.getChildren().add(ifPrefix);

		StackPane valueContainer = new StackPane();
		valueContainer.setStyle("-fx-background-color: " + color + ";"
			+ "	-fx-pref-height: 36px;"
			+ "-fx-padding: 0 10 0 10;"
			+ "-fx-background-radius: 0 10 10 0;"
			+ "-fx-text-fill: #ffffff;");
		updaterTextField = new TextAreaWithTag();
		updaterTextField.setColor(colorSecond, color);
		// Every real change updates the stored text, regrows the box and refreshes the error
		// label, so validity follows what is typed.
		updaterTextField.getTextAreaPart().textProperty().addListener((observable, oldValue, newValue) -> {
			if (!oldValue.equals(newValue)) {
				setUpdaterText(newValue);
				resizeHeight();
				reEvaluateErrorLabel(errorLabel);
			}
		});
		// The listener is attached before the stored text is loaded, so loading a differing text
		// goes through the same update path.
		updaterTextField.setText(getUpdaterText());

		resizeHeight();
		valueContainer.getChildren().add(updaterTextField);
		line.getChildren().add(valueContainer);

		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}

	private void resizeHeight() {
		updaterTextField.fit();
		// The prefix label is matched to the text area's height plus margins, e.g. a calculated
		// height of 24 gives 24 + 12 + 1 = 37.
		int height = updaterTextField.getCalculatedHeight() + HEIGHT_MARGIN * 2 + 1;
		JavaFXUtils.setNodeExactHeight(ifPrefix, height);
	}

	@Override
	public boolean isValid() {
		// Whitespace-only text such as "   " counts as empty and makes the event invalid.
		if (updaterText != null && !updaterText.trim().isEmpty()) {
			return super.isValid();
		}
		return false;
	}

	@Override
	public String getInvalidMessage() {
		if (updaterText != null && !updaterText.trim().isEmpty()) {
			return super.getInvalidMessage();
		}
		return Messages.getString("BadAction.no_text_to_update");
	}
}
