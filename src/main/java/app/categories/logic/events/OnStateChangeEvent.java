/*
 * Defines an event that matches when a named state takes, or does not take, a chosen value. Three
 * fields, the state id, the value and a negation flag, are saved to and loaded from JSON and drive
 * both the labels and the editor. The state id picks a localized title in getTypeString and the
 * value choices in reloadLists; the three recognised ids for recording, streaming and scene
 * changes are compared without regard to case. getActionLayout builds the combo boxes whose
 * handlers write back into the fields, and it must run before reloadLists, which fills the value
 * box it creates.
 */
package app.categories.logic.events;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.utils.ColorUtil;

import java.awt.Color;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class OnStateChangeEvent extends BaseAction {
	
	private static final long serialVersionUID = -3815736215307417777L;
	public static final String TYPE = "ON_STATE_CHANGE";
	public static final String PRETTY_TYPE = "On state changes to";
	public static final int THEME_COLOR_INDEX = 0;
	private static final String KEY_STATE = "KEY_STATE";
	private static final String KEY_STATE_ID = "KEY_STATE_ID";
	private static final String KEY_IS_NOT_EQUAL = "KEY_IS_NOT_EQUAL";

	/**
	 * The value compared against the state named by stateId; empty until set or loaded.
	 */
	private String state = "";
	private String stateId = "";
	/**
	 * When true the match is inverted, shown as "is not" in the editor.
	 */
	private boolean doesNotEqual = false;
	private ComboBox<String> isorisnotCombobox;
	private ComboBox<String> valueCombobox;

	@Override
	public void doAction() {
		//nothing to do. stateId is used to identify this event.
	}

	@Override
	public String toJsonString() {
		return toJson().toString();
	}

	@Override
	public String getActionType() {
		return TYPE;
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("KEY_TYPE", OnStateChangeEvent.TYPE);
		jsonObject.put(KEY_STATE, state);
		jsonObject.put(KEY_IS_NOT_EQUAL, doesNotEqual);
		jsonObject.put(KEY_STATE_ID, stateId);
		return jsonObject;
	}

	@Override
	public void fromJsonString(String string) {
		// Keys absent from the JSON keep their current values, so partial input only overwrites
		// what it contains.
		JSONObject jsonObject = new JSONObject(string);
		if (jsonObject.has(KEY_STATE)) {
			state = jsonObject.getString(KEY_STATE);
		}
		if (jsonObject.has(KEY_STATE_ID)) {
			stateId = jsonObject.getString(KEY_STATE_ID);
		}
		if (jsonObject.has(KEY_IS_NOT_EQUAL)) {
			doesNotEqual = jsonObject.getBoolean(KEY_IS_NOT_EQUAL);
		}

	}

	@Override
	public String toDetailedString() {
		return "[" + getTypeString() + "] " + getUserDataString();
	}

	@Override
	public String getTypeString() {
		// Any id other than the three recognised ones, including an empty one, falls back to the
		// generic PRETTY_TYPE text.
		if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_RECORDING_STATE")) {
			return Messages.getString("OnStateChangeEvent.on_obs_recording");
		} else if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_STREAMING_STATE")) {
			return Messages.getString("OnStateChangeEvent.on_obs_streaming");
		} else if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED")) {
			return Messages.getString("OnStateChangeEvent.on_obs_scene_change");
		} else {
			return PRETTY_TYPE;
		}
	}

	@Override
	public String getUserDataString() {
		// With negation the text starts with a space, so state "stopped" yields " IS NOT stopped"
		// and toDetailedString then shows two spaces after the bracket.
		if (doesNotEqual) {
			return " IS NOT " + state;
		}
		return state == null ? "" : state;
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
	public boolean isEvent() {
		return true;
	}

	public String getStateValue() {
		return state;
	}

	public void setStateValue(String stateValue) {
		this.state = stateValue;
	}

	public boolean isDoesNotEqual() {
		return doesNotEqual;
	}

	public void setDoesNotEqual(boolean doesNotEqual) {
		this.doesNotEqual = doesNotEqual;
	}

	public String getStateId() {
		return stateId;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin,
		int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
		HBox line = new HBox(0);

		// The prefix shows the same title as getTypeString, so it changes with stateId.
		Label ifPrefix = new Label(getTypeString());
		ifPrefix.setStyle("-fx-background-color: " + color + ";"
			+ "-fx-background-radius: 10 0 0 0;"
			+ " -fx-pref-height: 36px;"
			+ "-fx-padding: 0 0 0 20;"
			+ "-fx-text-fill: #ffffff;");
		line.getChildren().add(ifPrefix);

		StackPane isorisnotContainer = new StackPane();
		isorisnotContainer.setStyle("-fx-background-color: " + color + ";"
			+ "	-fx-pref-height: 36px;"
			+ "-fx-padding: 0 10 0 10;"
			+ "-fx-background-radius: 0 0 0 0;"
			+ "-fx-text-fill: #ffffff;");
		isorisnotCombobox = new ComboBox<>();
		isorisnotCombobox.setStyle("-fx-background-color: " + colorSecond + ";"
			+ "-fx-background-radius: 10 10 10 10;"
			+ "-fx-border-width: 0px;"
			+ "-fx-text-fill: #ffffff;");
		// Empty or null cells clear both text and style because list cells are reused, and a
		// reused cell would otherwise keep the old entry's colour.
		isorisnotCombobox.setCellFactory(listView -> new ListCell<String>() {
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
		isorisnotCombobox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The flag is derived from the selected text, so only the exact string "is not"
				// sets negation.
				setDoesNotEqual(isorisnotCombobox.getValue().equals("is not"));
			}
		});
		// Setting the value after the handler is attached fires it once, which writes the current
		// flag back unchanged.
		isorisnotCombobox.setValue(doesNotEqual ? "is not" : "is");
		isorisnotCombobox.getItems().add("is");
		isorisnotCombobox.getItems().add("is not");
		isorisnotContainer.getChildren().add(isorisnotCombobox);
		line.getChildren().add(isorisnotContainer);
		
		// Scene-change events get an extra label between the two combo boxes, while other ids show
		// the value box right after the is/is not box.
		if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED")) {
			Label changeTo = new Label(Messages.getString("OnStateChangeEvent.scene_changed_to"));
			changeTo.setStyle("-fx-background-color: " + color + ";"
				+ "-fx-background-radius: 0 0 0 0;"
				+ " -fx-pref-height: 36px;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");
			line.getChildren().add(changeTo);		
			
			HBox.setMargin(changeTo, new Insets(topMargin, 0, bottomMargin, 0));			
		}

		StackPane valueContainer = new StackPane();
		// The outer pieces round only their top corners, top-left on the prefix and top-right
		// here, while middle pieces stay square.
		valueContainer.setStyle("-fx-background-color: " + color + ";"
			+ "	-fx-pref-height: 36px;"
			+ "-fx-padding: 0 10 0 10;"
			+ "-fx-background-radius: 0 10 0 0;"
			+ "-fx-text-fill: #ffffff;");
		valueCombobox = new ComboBox<>();
		valueCombobox.setStyle("-fx-background-color: " + colorSecond + ";"
			+ "-fx-background-radius: 10 10 10 10;"
			+ "-fx-border-width: 0px;"
			+ "-fx-text-fill: #ffffff;");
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
			public void handle(ActionEvent event) {
				// A null selection is ignored, so clearing the box does not erase the stored
				// value.
				if (valueCombobox.getValue() != null) {
					setStateValue(valueCombobox.getValue());
				}
			}
		});
		valueCombobox.setValue(getStateValue());
		valueContainer.getChildren().add(valueCombobox);
		line.getChildren().add(valueContainer);

		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(isorisnotContainer, new Insets(topMargin, 0, bottomMargin, 0));
		// Lists are filled last, after valueCombobox exists, because reloadLists clears and
		// refills it.
		reloadLists();
		return line;
	}
	
	/**
	 * Rebuilds the value choices for the current stateId: six recording states, four streaming
	 * states, or the scene strings from DataStore; an unrecognised id leaves the list empty.
	 */
	private void reloadLists() {
		valueCombobox.getItems().clear();
		if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_RECORDING_STATE")) {
			valueCombobox.getItems().addAll("starting", "started", "stopping", "stopped", "paused", "resumed");
		} else if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_STREAMING_STATE")) {
			valueCombobox.getItems().addAll("starting", "started", "stopping", "stopped");
		} else if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED")) {
			valueCombobox.getItems().addAll(DataStore.getInstance().getObsScenesStrings());
		}
	}
}
