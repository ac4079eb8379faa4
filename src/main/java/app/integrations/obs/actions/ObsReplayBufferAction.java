/*
 * Defines a configurable action that asks the OBS integration to start, stop, toggle or save the
 * replay buffer. The chosen operation is held as one of four int codes. doAction posts the
 * matching request event through PubSub on the JavaFX thread, and toJson and fromJsonString store
 * the code under a short key. getActionLayout builds a combo box whose localized labels map back
 * to codes. idToTypeString and typeStringToId convert between codes and the same Messages strings,
 * which keeps the combo entries, the detail text and the stored code tied to the same four values.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestSaveReplayBufferEvent;
import app.integrations.obs.msg.RequestStartReplayBufferEvent;
import app.integrations.obs.msg.RequestStopReplayBufferEvent;
import app.integrations.obs.msg.RequestToggleReplayBufferEvent;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsReplayBufferAction extends BaseAction {

	/**
	 * Operation codes kept in replayBufferType and written to JSON as plain ints, so saved actions
	 * depend on these exact values.
	 */
	public static final int TYPE_START= 1;
	public static final int TYPE_STOP= 2;
	public static final int TYPE_TOGGLE= 3;
	public static final int TYPE_SAVE= 4;
	
	private static final long serialVersionUID= 2702733312738115846L;
	
	/**
	 * Type tag written under "KEY_TYPE" by toJson and shared by all four operations; the operation
	 * itself is stored under KEY_VALUE.
	 */
	public static final String TYPE= "OBS_START_REPLAY_BUFFER_ACTION";
	
	private static final String PRETTY_TYPE= Messages.getString("OBSActions.replay_buffer");
	
	/**
	 * Theme palette slot read by both color getters.
	 */
	public static final int THEME_COLOR_INDEX= 9;
	
	/**
	 * JSON key for the operation code, read back by fromJsonString.
	 */
	private static final String KEY_VALUE= "kV";
	
	/**
	 * Replaced on every getActionLayout call; its action handler writes the selection back into
	 * replayBufferType.
	 */
	private ComboBox<String> valueCombobox;
	
	/**
	 * Replay buffer operation, one of the TYPE_ constants.
	 */
	private int replayBufferType= TYPE_START;
	
	@java.lang.Override
	public void doAction() {
		// Deferred to the JavaFX application thread, so the event is posted after doAction
		// returns, and replayBufferType is read at that later time.
		Platform.runLater(new Runnable() {
			
			@java.lang.Override
			public void run() {
				// A code outside 1 to 4 matches no case, so nothing is posted.
				switch (replayBufferType) {
				case TYPE_START:
					PubSub.get().post(new RequestStartReplayBufferEvent());
					break;
				case TYPE_STOP:
					PubSub.get().post(new RequestStopReplayBufferEvent());
					break;
				case TYPE_TOGGLE:
					PubSub.get().post(new RequestToggleReplayBufferEvent());
					break;
				case TYPE_SAVE:
					PubSub.get().post(new RequestSaveReplayBufferEvent());
					break;
				}
				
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
		jsonObject.put(KEY_VALUE, replayBufferType);
		
		return jsonObject;
	}
	
	@java.lang.Override
	public void fromJsonString(String strJsonObject) {
		JSONObject jsonObject= new JSONObject(strJsonObject);
		// When the key is absent, the current value is kept, TYPE_START by default. The int is
		// stored as read, so a stored 7 later makes doAction post nothing and getUserDataString
		// return null.
		if (jsonObject.has(KEY_VALUE)) {
			replayBufferType= jsonObject.getInt(KEY_VALUE);
		}
		
	}
	
	@java.lang.Override
	public String toDetailedString() {
		return "[" + getTypeString() + "] " + getUserDataString();
	}
	
	@java.lang.Override
	public String getTypeString() {
		return PRETTY_TYPE;
	}
	
	@java.lang.Override
	public String getUserDataString() {
		return idToTypeString(replayBufferType);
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
	
	public int getReplayBufferType() {
		return replayBufferType;
	}
	
	public void setReplayBufferType(int replayBufferType) {
		this.replayBufferType= replayBufferType;
	}
	
	/**
	 * Maps a code to its localized label through Messages and returns null for any code other than
	 * the four constants.
	 */
	private String idToTypeString(int recType) {
		switch (recType) {
		case TYPE_START:
			return Messages.getString("General_start");
			
		case TYPE_STOP:
			return Messages.getString("General_stop");
			
		case TYPE_TOGGLE:
			return Messages.getString("General_toggle");
			
		case TYPE_SAVE:
			return Messages.getString("General_save");
			
		default:
			return null;
		}
	}
	
	/**
	 * Inverse of idToTypeString, compared case-insensitively against the same Messages keys. Text
	 * matching none of them, including null, yields TYPE_STOP.
	 */
	public int typeStringToId(String typeString) {
		if (Messages.getString("General_start").equalsIgnoreCase(typeString)) {
			return TYPE_START;
		} else if (Messages.getString("General_stop").equalsIgnoreCase(typeString)) {
			return TYPE_STOP;
		} else if (Messages.getString("General_toggle").equalsIgnoreCase(typeString)) {
			return TYPE_TOGGLE;
		} else if (Messages.getString("General_save").equalsIgnoreCase(typeString)) {
			return TYPE_SAVE;
		}
		return TYPE_STOP;
	}
	
	/**
	 * Returns a JavaFX HBox with a combo box to choose the replay buffer operation.
	 */
	@java.lang.Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
			int overrideRadiusLeftBottom) {
		String color= ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond= ColorUtil.getHexStringFromColor(getColorPrimaryDark());
		final HBox line= new HBox(0);
		
		StackPane valueContainer= new StackPane();
		valueContainer.setStyle("-fx-background-color: " + color + ";" +
								"	-fx-pref-height: 36px;" +
								"-fx-padding: 0 10 0 10;" +
								"-fx-background-radius: 10 0 0 10;" +
								"-fx-text-fill: #ffffff;" );
		
		// A new combo box replaces the field each time, so only the most recently built layout
		// feeds back into this action.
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
		
		// Runs on user selection and turns the shown label back into a code; for example, choosing
		// the "General_toggle" label stores 3.
		valueCombobox.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				setReplayBufferType(typeStringToId(valueCombobox.getValue()));
			}
		});
		
		// Items are listed in code order 1 to 4, but lookup goes by text, not by position.
		valueCombobox.getItems().add(Messages.getString("General_start"));
		valueCombobox.getItems().add(Messages.getString("General_stop"));
		valueCombobox.getItems().add(Messages.getString("General_toggle"));
		valueCombobox.getItems().add(Messages.getString("General_save"));
		
		// Setting the value fires the handler registered above. The label maps back to the same
		// code, so replayBufferType keeps its value.
		valueCombobox.setValue(idToTypeString(replayBufferType));
		
		valueContainer.getChildren().add(valueCombobox);
		
		line.getChildren().add(valueContainer);
		
		
		// Placed after the combo box. The corner radii 10 0 0 10 on the container and 0 10 10 0
		// here join the two pieces into one rounded row.
		Label ifPrefix= new Label(Messages.getString("ObsReplayBufferAction.postfix"));
		ifPrefix.setStyle("-fx-background-color: " + color + ";" +
				"-fx-background-radius: 0 10 10 0;" + 
				" -fx-pref-height: 36px;" +
				"-fx-padding: 0 20 0 0;" +
				"-fx-text-fill: #ffffff;"
				);
		line.getChildren().add(ifPrefix);
		
		
		// Both children get the same top and bottom margins, which keeps them aligned in the row.
		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));
		
		return line;
	}
	
}
