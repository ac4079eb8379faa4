/*
 * Abstract base for an action that subclasses run through doAction and describe through two
 * string-keyed maps. info holds metadata that only subclasses write, such as name, action type,
 * colour index and the event, editable and on-hold flags; data holds the values that are
 * serialized. toJson writes the ACTION_TYPE info under KEY_TYPE plus every data entry, and
 * fromJsonString copies every JSON key back into data. getActionLayout builds a two-label pill
 * coloured from the current theme by COLOR_INDEX. isValid and reEvaluateErrorLabel use the level
 * and event-usage state to show or hide an error link.
 */
package app.core.api.actions;

import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.utils.ColorUtil;
import app.utils.JavaFXUtils;
import app.utils.PubSub;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public abstract class BaseAction implements Serializable {

	private static final long serialVersionUID = -153402152790292121L;

	public static final String KEY_TYPE = "KEY_TYPE";
	/**
	 * Static and not final, so one value is shared by every instance; getActionType returns it
	 * unless a subclass overrides that method.
	 */
	public static String TYPE = "BASE_ACTION";

	/**
	 * Filled by the seven-argument getActionLayout; the five-argument form leaves it untouched.
	 */
	public Hyperlink errorLabel;

	/**
	 * Nesting level read by isValid; level 0 together with isUsedInEvent makes a non-event action
	 * invalid.
	 */
	private int level;

	public String getActionType() {
		return TYPE;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	private boolean isUsedInEvent = false;

	public void setIsUsedInEvent(boolean isUsedInEvent) {
		this.isUsedInEvent = isUsedInEvent;
	}

	private boolean isSelected = false;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Stores the label and level first, so later isValid and reEvaluateErrorLabel calls see the
	 * level of this rendering.
	 */
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom, Hyperlink errorLabel, int level) {
		this.errorLabel = errorLabel;
		this.level = level;
		return getActionLayout(radius, topMargin, bottomMargin, overrideRadiusLeftTop, overrideRadiusLeftBottom);
	}

	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {

		// Both colours come from the current theme's entry for COLOR_INDEX; the getters return
		// null when no index was set.
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

		HBox line = new HBox(0);

		Label actionType = new Label(getTypeString());
		// The type label is rounded only on the left and the values label only on the right, so
		// side by side in a zero-spacing HBox they read as one pill.
		actionType.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: 10 0 0 10;" +
				"    -fx-pref-height: 36px;" + "-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");

		Label values = new Label(getUserDataString());
		values.setStyle("-fx-background-color: " + colorSecond + ";" + "-fx-background-radius: 0 10 10 0;" +
				"    -fx-pref-height: 36px;" + "-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");

		line.getChildren().addAll(new Node[] { actionType, values });

		// Identical top and bottom margins on both labels keep the two halves vertically aligned.
		HBox.setMargin(actionType, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(values, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}

	public Pane getHoldLayout() {
		return null;
	}

	/**
	 * Example: an action used in an event at level 0 whose IS_EVENT info is absent or false is
	 * invalid; the same action at level 1, or with IS_EVENT true, is valid.
	 */
	public boolean isValid() {
		if (isUsedInEvent && level == 0 && !isEvent()) {
			return false;
		}
		return true;
	}

	public String getInvalidMessage() {
		// Same condition as isValid, so the message always matches the validity result.
		if (isUsedInEvent && level == 0 && !isEvent()) {
			return Messages.getString("Action.msg_action_does_not_have_parent_event");
		}
		return "Nothing wrong with this action";
	}

	public void unregister() {
		PubSub.get().unregister(this);
	}

	public abstract void doAction();

	public void reEvaluateErrorLabel(Hyperlink errorLabel) {
		if (errorLabel == null) {
			return;
		}
		if (isValid()) {
			errorLabel.setVisible(false);
			// Zero width while hidden keeps the invisible link from taking space in the row; 50
			// gives it room when shown.
			JavaFXUtils.setNodeExactWidth(errorLabel, 0);
		} else {
			errorLabel.setVisible(true);
			JavaFXUtils.setNodeExactWidth(errorLabel, 50);
		}
	}

	public void doButtonDown() {

	}
	
	public void doButtonUp() {

	}

	/**
	 * The two colours are passed as custom style properties on the actionCheckbox style class
	 * rather than as direct fills.
	 */
	public static CheckBox createCheckBox(String text, String color, String colorSecond) {
		CheckBox cb = new CheckBox(text);
		cb.getStyleClass().add("actionCheckbox");
		cb.setStyle("color1: " + color + ";color2: " + colorSecond + ";");
		return cb;
	}

	/**
	 * Boxed Integer codes for where an action may be placed; nothing in this class reads them.
	 */
	protected final static Integer ALLOWED_IN_ONPRESS = 0;
	protected final static Integer ALLOWED_IN_ONEVENT = 1;
	protected final static Integer ALLOWED_IN_ONHOLD = 2;
	protected final static Integer ALLOWED_IN_ONLY_EVENTS = 3;
	protected final static Integer ALLOWED_IN_FLOW_TEMPLATES = 4;
	protected final static Integer ALLOWED_IN_GLOBAL_EVENTS = 5;

	public static final String COLOR_INDEX = "kColorIndex";
	protected static final String NAME = "kName";
	protected static final String ACTION_TYPE = "kActionType";

	protected static final String IS_EVENT = "kIsEvent";
	protected static final String IS_EDITABLE = "kIsEdit";
	protected static final String IS_ONHOLD = "kIsOnHoldReady";

	/**
	 * info is metadata written only by subclasses through setInfo; data is the user-editable state
	 * that toJson writes and fromJsonString fills.
	 */
	private HashMap<String, Object> info = new HashMap<String, Object>();
	private HashMap<String, Object> data = new HashMap<String, Object>();

	protected void setInfo(String key, Object val) {
		info.put(key, val);
	}

	public Object getInfo(String key) {
		return info.get(key);
	}

	protected void addData(String key, Object val) {
		data.put(key, val);
	}

	public Object getData(String key) {
		return data.get(key);
	}

	/**
	 * Same effect as addData but public, so outside code can change values that are then
	 * serialized.
	 */
	public void updateData(String key, Object val) {
		data.put(key, val);
	}

	public static final int DESCRIPTION_SHORT = 0;
	public static final int DESCRIPTION_LONG = 1;

	public Pane getActionLayout(ActionRendererInfo renderInfo) {
		return null;
	}

	public boolean isEditable() {
		// The stored value must be a Boolean; any other type makes the cast throw, and a stored
		// null throws on unboxing.
		if (info.containsKey(IS_EDITABLE)) {
			return (Boolean) info.get(IS_EDITABLE);
		}
		return false;
	}

	public boolean isEvent() {
		if (info.containsKey(IS_EVENT)) {
			return (Boolean) info.get(IS_EVENT);
		}
		return false;
	}

	public boolean isOnHoldReady() {
		if (info.containsKey(IS_ONHOLD)) {
			return (Boolean) info.get(IS_ONHOLD);
		}
		return false;
	}

	/**
	 * Serialize
	 * 
	 * @return a JSONObject holding the action type and the action data
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		// Data entries are written after KEY_TYPE, so a data key named "KEY_TYPE", for example one
		// left by fromJsonString, replaces the info value.
		jsonObject.put(KEY_TYPE, getInfo(ACTION_TYPE));
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			jsonObject.put(entry.getKey(), entry.getValue());
		}
		return jsonObject;
	}

	/**
	 * Load from json
	 */
	public void fromJsonString(String jsonString) {
		// Merges into data without clearing it: keys missing from the JSON keep their old values,
		// and KEY_TYPE itself is copied into data.
		JSONObject jsonObject = new JSONObject(jsonString);
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object val = jsonObject.get(key);
			data.put(key, val);
		}
	}

	public String toJsonString() {
		return toJson().toString();
	}

	public Color getColorPrimary() {
		if (info.containsKey(COLOR_INDEX)) {
			// COLOR_INDEX must hold an Integer, or the cast throws.
			return ThemeUtil.currentTheme.getPrimaryColor((Integer) getInfo(COLOR_INDEX));
		}
		return null;
	}

	public Color getColorPrimaryDark() {
		if (info.containsKey(COLOR_INDEX)) {
			return ThemeUtil.currentTheme.getDarkColor((Integer) getInfo(COLOR_INDEX));
		}
		return null;
	}

	public String getDescription(int type) {
		// Both branches append the NAME info, so short and long descriptions are equal; without
		// NAME the result is the empty string.
		String result = "";
		if (type == DESCRIPTION_SHORT) {
			if (info.containsKey(NAME)) {
				result += info.get(NAME);
			}
		} else {
			if (info.containsKey(NAME)) {
				result += info.get(NAME);
			}
		}
		return result;
	}

	@Deprecated
	public String toDetailedString() {
		return getDescription(DESCRIPTION_LONG);
	}

	public String getTypeString() {
		return null;
	}

	public String getUserDataString() {
		if (info.containsKey(NAME)) {
			// NAME must hold a String here, or the cast throws.
			return (String) getInfo(NAME);
		}
		return null;
	}

	/**
	 * Empty by default; subclasses that hold resources can override it.
	 */
	public void cleanUp() {

	}

}
