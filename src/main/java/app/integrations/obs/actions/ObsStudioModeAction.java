/*
 * Holds an enable, disable or toggle choice in studioModeType and, when run, posts the matching
 * studio-mode request event on the PubSub bus from the JavaFX application thread. The choice goes
 * to JSON under "kV" beside the TYPE tag and fromJsonString restores it into the same field.
 * getActionLayout shows the three localized choices in a combo box whose selection writes straight
 * back into studioModeType. idToTypeString and typeStringToId convert between ids and labels and
 * must stay in step with the items added to the box.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsDisableStudioModeEvent;
import app.integrations.obs.msg.RequestObsEnableStudioModeEvent;
import app.integrations.obs.msg.RequestObsToggleStudioModeEvent;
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

public class ObsStudioModeAction extends BaseAction {

	private static final long serialVersionUID = 2702752582738115846L;
    /**
     * Written under "KEY_TYPE" by toJson and used to match saved JSON back to this class.
     */
    public static final String TYPE = "OBS_ENABLE_STUDIO_MODE_ACTION";
    private static final String PRETTY_TYPE = Messages.getString("OBSActions.studio_mode");
    public static final int THEME_COLOR_INDEX = 9;
    /**
     * Ids kept in studioModeType and JSON; any other value makes doAction post nothing.
     */
    public static final int TYPE_ENABLE = 1;
    public static final int TYPE_DISABLE = 2;
    public static final int TYPE_TOGGLE = 3;
    
    private static final String KEY_VALUE = "kV";

    /**
     * Replaced on every getActionLayout call, so it points only at the latest combo box.
     */
    private ComboBox<String> valueCombobox;

    /**
     * A new instance enables studio mode until a stored value or a selection replaces it.
     */
    private int studioModeType = TYPE_ENABLE;
    
    @Override
    public void doAction() {
        // Queued on the JavaFX application thread, so the event is posted after doAction returns.
        Platform.runLater(new Runnable() {
    		@Override
    		public void run() {
    			// Each id maps to exactly one event; an unknown id such as 0 reaches default and
    			// nothing is posted.
    			switch (studioModeType) {
    			case TYPE_ENABLE: {
        			PubSub.get().post(new RequestObsEnableStudioModeEvent());
        			break;
        		}
        		case TYPE_DISABLE: {
        			PubSub.get().post(new RequestObsDisableStudioModeEvent());
        			break;
        		}
        		case TYPE_TOGGLE: {
        			PubSub.get().post(new RequestObsToggleStudioModeEvent());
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
        jsonObject.put(KEY_VALUE, studioModeType);
        return jsonObject;
    }

    @Override
    public void fromJsonString(String json) {
        JSONObject jsonObject = new JSONObject(json);

        // A missing "kV" keeps the current value; a non-integer one makes getInt throw a
        // JSONException.
        if (jsonObject.has(KEY_VALUE)) {
        	studioModeType = jsonObject.getInt(KEY_VALUE);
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
        // Reuses the combo box labels; for an unknown id this is null and toDetailedString then
        // shows "null" after the type.
        return idToTypeString(studioModeType);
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

    public int getStudioModeType() {
		return studioModeType;
	}

	public void setStudioModeType(int studioModeType) {
		this.studioModeType = studioModeType;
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

    	// Empty cells clear text and style because ListCell objects are reused across rows.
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
        
        // The selection is turned into an id immediately, so no separate save step is needed.
        valueCombobox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	setStudioModeType(typeStringToId((String) valueCombobox.getValue()));
            }
        });

        // Item order and texts must match the keys that idToTypeString and typeStringToId look up.
        valueCombobox.getItems().add(Messages.getString("General_enable"));
        valueCombobox.getItems().add(Messages.getString("General_disable"));
        valueCombobox.getItems().add(Messages.getString("General_toggle"));

        // Set after the items exist so it matches one; an unknown id yields null and leaves
        // nothing selected.
        valueCombobox.setValue(idToTypeString(studioModeType));
        valueContainer.getChildren().add(valueCombobox);
        line.getChildren().add(valueContainer);

        Label ifPrefix = new Label(Messages.getString("ObsStudioModeAction.postfix"));
        ifPrefix.setStyle(
                "-fx-background-color: " + color + ";" +
                "-fx-background-radius: 0 10 10 0;" +
                " -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 0;" +
                "-fx-text-fill: #ffffff;");
    	
        line.getChildren().add(ifPrefix);
        HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
        // Both halves share the same vertical margins so they line up as one strip.
        HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));
        
        return line;
	}
    
    /**
     * Returns null for any id outside the three constants.
     */
    private String idToTypeString(int recType) {
		switch (recType) {
		case ObsStudioModeAction.TYPE_ENABLE:
			return Messages.getString("General_enable");
		case ObsStudioModeAction.TYPE_DISABLE:
			return Messages.getString("General_disable");
		case ObsStudioModeAction.TYPE_TOGGLE:
			return Messages.getString("General_toggle");
		}
		return null;
	}

	public int typeStringToId(String typeString) {
		// Matching ignores case and uses the current localized labels.
		if (Messages.getString("General_enable").equalsIgnoreCase(typeString)) {
			return ObsStudioModeAction.TYPE_ENABLE;
		} else if (Messages.getString("General_disable").equalsIgnoreCase(typeString)) {
			return ObsStudioModeAction.TYPE_DISABLE;
		} else if (Messages.getString("General_toggle").equalsIgnoreCase(typeString)) {
			return ObsStudioModeAction.TYPE_TOGGLE;
		}
		// Unmatched text, including null, becomes TYPE_DISABLE, not the field's TYPE_ENABLE
		// default.
		return ObsStudioModeAction.TYPE_DISABLE;
	}
}
