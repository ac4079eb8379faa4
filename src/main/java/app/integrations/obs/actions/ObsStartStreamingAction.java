/*
 * Holds a start-or-stop choice in streamingType and, when run, posts the matching streaming
 * request event on the PubSub bus from the JavaFX application thread. The choice is saved to JSON
 * under the short key "kV" next to the TYPE tag, and fromJsonString reads it back into the same
 * field. getActionLayout builds a combo box whose selection writes straight back into
 * streamingType. idToTypeString and typeStringToId convert between the numeric ids and the
 * localized "General_start"/"General_stop" labels shown in that box, so both directions rely on
 * the same message keys.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsStartStreamingEvent;
import app.integrations.obs.msg.RequestObsStopStreamingEvent;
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
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsStartStreamingAction extends BaseAction {

	private static final long serialVersionUID = -3146260340280491240L;
    /**
     * Written under "KEY_TYPE" by toJson, so a stored JSON object can be matched back to this
     * action class.
     */
    public static final String TYPE = "OBS_START_STREAMING_ACTION";
    private static final String PRETTY_TYPE = "OBS Streaming";
    /**
     * One index selects both the primary and the dark colour from the current theme.
     */
    public static final int THEME_COLOR_INDEX = 9;
    /**
     * Ids kept in streamingType and in JSON; doAction posts nothing for any other value.
     */
    public static final int TYPE_START = 1;
    public static final int TYPE_STOP = 2;
    
    private static final String KEY_VALUE = "kV";

    /**
     * Reassigned on every getActionLayout call, so it refers only to the most recently built combo
     * box.
     */
    private ComboBox<String> valueCombobox;

    private int streamingType = TYPE_START;
    
    @Override
    public void doAction() {
        // The post is queued on the JavaFX application thread and happens after doAction has
        // returned, not inside it.
        Platform.runLater(new Runnable() {
    		@Override
    		public void run() {
    			// Any id other than TYPE_START or TYPE_STOP, for example a stray number read from
    			// JSON, reaches default and posts no event.
    			switch (streamingType) {
    			case TYPE_START: {
        			PubSub.get().post(new RequestObsStartStreamingEvent());
        			break;
        		}
        		case TYPE_STOP: {
        			PubSub.get().post(new RequestObsStopStreamingEvent());
        			break;
        		}
        		default:
        			break;
        		}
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
        jsonObject.put("KEY_TYPE", TYPE);
        jsonObject.put(KEY_VALUE, streamingType);
        return jsonObject;
    }

    @Override
    public void fromJsonString(String jsonString) {
        JSONObject jsonObject = new JSONObject(jsonString);

        // A missing "kV" keeps the current value, which is TYPE_START on a new instance; a
        // non-integer value makes getInt throw a JSONException.
        if (jsonObject.has(KEY_VALUE)) {
        	streamingType = jsonObject.getInt(KEY_VALUE);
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
        // Every value other than TYPE_STOP, unknown ids included, is described as starting.
        return streamingType == TYPE_STOP ? "Stop Streaming" : "Start Streaming";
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

    public int getStreamingType() {
		return streamingType;
	}

	public void setStreamingType(int streamingType) {
		this.streamingType = streamingType;
	}

	@Override
    public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        String color = ColorUtil.getHexStringFromColor(getColorPrimary());
        String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
    	
        HBox line = new HBox(0);

        StackPane valueContainer = new StackPane();
        valueContainer.setStyle(
                "-fx-background-color: " + color + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 10 0 0 10;" +
                "-fx-text-fill: #ffffff;"
        );
    	
		valueCombobox = new ComboBox<String>();
        valueCombobox.setStyle(
                "-fx-background-color: " + colorSecond + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;"
        );

    	// Drop-down cells get the dark colour; empty cells clear both text and style because
    	// ListCell objects are reused for different rows.
    	valueCombobox.setCellFactory(listView -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle(
                            "-fx-background-color: " + colorSecond + ";"
                    );
                }
            }
        });
        
        // Each selection is converted back to an id at once, so streamingType follows the combo
        // box without a separate save step.
        valueCombobox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	setStreamingType(typeStringToId((String) valueCombobox.getValue()));
            }
        });

        valueCombobox.getItems().add(Messages.getString("General_start"));
        valueCombobox.getItems().add(Messages.getString("General_stop"));

        // Runs after the items exist so the preselected text matches one of them; for an unknown
        // id idToTypeString returns null and no item is selected.
        valueCombobox.setValue(idToTypeString(streamingType));
        valueContainer.getChildren().add(valueCombobox);
        line.getChildren().add(valueContainer);

        Label ifPrefix = new Label(Messages.getString("ObsStartStreamingAction.postfix"));
        ifPrefix.setStyle(
                "-fx-background-color: " + color + ";" +
                "-fx-background-radius: 0 10 10 0;" +
                " -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 0;" +
                "-fx-text-fill: #ffffff;");
    	
        line.getChildren().add(ifPrefix);
        // Both halves get the same top and bottom margins, so with zero HBox spacing they line up
        // as one rounded strip.
        HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));
        
        return line;
	}
    
    /**
     * Reverse of typeStringToId; returns null for ids outside the two constants.
     */
    private String idToTypeString(int recType) {
		switch (recType) {
		case ObsStartStreamingAction.TYPE_START:
			return Messages.getString("General_start");
		case ObsStartStreamingAction.TYPE_STOP:
			return Messages.getString("General_stop");
		}
		return null;
	}

	public int typeStringToId(String typeString) {
		// Compares against the current localized labels, ignoring case, so matching depends on the
		// same Messages lookups used to fill the box.
		if (Messages.getString("General_start").equalsIgnoreCase(typeString)) {
			return ObsStartStreamingAction.TYPE_START;
		} else if (Messages.getString("General_stop").equalsIgnoreCase(typeString)) {
			return ObsStartStreamingAction.TYPE_STOP;
		}
		// Text that matches neither label, including null, maps to TYPE_STOP rather than to the
		// field's TYPE_START default.
		return ObsStartStreamingAction.TYPE_STOP;
	}
}
