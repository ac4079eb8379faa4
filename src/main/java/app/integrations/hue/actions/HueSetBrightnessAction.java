/*
 * Holds the settings for one brightness command and, when run, sends it to a bridge. doAction
 * looks the bridge up by its stored IP, or takes the first known bridge if none matches. It turns
 * the stored percentage into a "bri" value and sends it as a PUT to either the light URL or the
 * group URL. toJson and fromJsonString save and restore the same fields under fixed keys.
 * getActionLayout builds a row of JavaFX controls whose handlers write back into those fields: the
 * type box sets sourceType and reloads the source list through refillSource, the source box
 * resolves a name to an id through saveSource, and the spinner sets change. refillSource and
 * saveSource read the combo box fields, so getActionLayout has to run before them.
 */
package app.integrations.hue.actions;

import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.themes.ThemeUtil;
import app.core.views.ValueSpinner;
import app.frames.Messages;
import app.integrations.hue.HueSource;
import app.integrations.hue.PhilipsHueApi;
import app.integrations.hue.PhilipsHueBridge;
import app.utils.ColorUtil;
import app.utils.HttpUtils;

import java.awt.Color;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * Keeps one brightness target as plain fields: bridge IP, source type, source id, display name and
 * percentage. Every method here reads or writes those same fields, so the saved state, the editor
 * row and the request sent all agree.
 */
public class HueSetBrightnessAction extends BaseAction {

    /**
     * Serializable ID of this class for JAVA.
     */
    private static final long serialVersionUID = 2523933532885120116L;
    /**
     * Type identifier for this class for JSON.
     */
    public static final String TYPE = "HUE_LIGHT_SET_BRIGHTNESS_ACTION";
    /**
     * Human readable representation of the type.
     */
    private static final String PRETTY_TYPE = "Set Brightness for";
    /**
     * Custom color theme index.
     */
    public static final int THEME_COLOR_INDEX = 12;

    // ##########################################################################
    // ############################# PRIVATE KEYS ###############################
    // ##########################################################################
    //Keys for JSON generation
    private static final String KEY_LIGHT_NAME_VALUE = "KEY_LIGHT_NAME_VALUE";
    private static final String KEY_BRIGHTNESS_CHANGE_VALUE = "KEY_BRIGHTNESS_CHANGE_VALUE";
    private static final String KEY_LIGHT_ID_VALUE = "KEY_LIGHT_ID_VALUE";
    private static final String KEY_LIGHT_SOURCE_TYPE_VALUE = "KEY_LIGHT_SOURCE_TYPE_VALUE";
    /**
     * The bridge key is short, unlike the others. Changing any of these strings means settings
     * saved under the old key are no longer read back, because fromJsonString only applies the
     * keys it finds.
     */
    private static final String KEY_BRIDGE = "kB";

    // ##########################################################################
    // ####################### PRIVATE MEMBER VARIABLES  ########################
    // ##########################################################################
    //Current action's settings
    private String lightName = "";
    /**
     * The id of the chosen light or group on the bridge. It goes into the request URL, while
     * lightName is only shown and used to look the id up.
     */
    private String sourceId = "";
    /**
     * A percentage. The default 50 turns into bri 127 in doAction.
     */
    private int change = 50;
    /**
     * The IP of the chosen bridge. When it is empty, doAction falls back to the first bridge and
     * refillSource lists nothing.
     */
    private String bridge = "";
    /**
     * 1 is light, 2 is room, 3 is zone, matching the branches in doAction, getTypeString,
     * refillSource and saveSource. Any other value makes doAction send no request.
     */
    private int sourceType = 1;

    //User interface
    private ComboBox<String> bridgeCombobox;
    /**
     * These controls are created again on every getActionLayout call, and the helper methods use
     * whichever ones were built last.
     */
    private ComboBox<String> typeCombobox;
    private ComboBox<String> sourceCombobox;
    private ValueSpinner brightnessControl;

    @Override
    public void doAction() {
        //If this action has no selected bridge check if there is a bridge discovered
        PhilipsHueBridge caller = PhilipsHueApi.getBridgeForIp(bridge);
        if (caller == null) {
            caller = PhilipsHueApi.getFirstBridge();
        }
        // Reached only when getBridgeForIp found nothing and no first bridge exists either, so the
        // action logs an error and does nothing.
        if (caller == null) {
            Logger.get().logError("Philips Hue","Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
            return;
        }

        //Prepare the data we want to send to hue bridge
        JSONObject data = new JSONObject();
        // Scales the percentage to the bridge range. For example, change 50 gives 0.5 × 254 =
        // 127.0, sent as 127, and change 100 gives 254. The int cast truncates, so change 33 gives
        // 83.82, which is sent as 83.
        float brightness = (((float) change / 100.0f) * 254.0f);
        data.put("bri", (int) brightness);

        // Source types: 1 = light, 2 = room, 3 = zone
        if (sourceType == 1) {
            HttpUtils.doPutRequest(PhilipsHueApi.getSetLightStateUrl(caller,sourceId),data.toString());
        } else if (sourceType == 2) {
            // Rooms and zones both use the group state URL with the same body. Only lights use the
            // light state URL.
            HttpUtils.doPutRequest(PhilipsHueApi.getSetGroupStateUrl(caller,sourceId),data.toString());
        } else if (sourceType == 3) {
            HttpUtils.doPutRequest(PhilipsHueApi.getSetGroupStateUrl(caller,sourceId),data.toString());
        }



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
        // {KEY_TYPE:HUE_LIGHT_SET_BRIGHTNESS_ACTION,
        //  KEY_LIGHT_NAME_VALUE:lightName,
        //  KEY_BRIGHTNESS_CHANGE_VALUE:change,
        //  KEY_LIGHT_ID_VALUE:sourceId,
        //  KEY_LIGHT_SOURCE_TYPE_VALUE:sourceType,
        //  kB:bridgeip}
        JSONObject jsonObject = new JSONObject();
        // KEY_TYPE is written next to the settings, but fromJsonString never reads it back.
        jsonObject.put("KEY_TYPE", TYPE);
        jsonObject.put(KEY_LIGHT_NAME_VALUE, lightName);
        jsonObject.put(KEY_BRIGHTNESS_CHANGE_VALUE, change);
        jsonObject.put(KEY_LIGHT_ID_VALUE, sourceId);
        jsonObject.put(KEY_LIGHT_SOURCE_TYPE_VALUE, sourceType);
        jsonObject.put(KEY_BRIDGE, bridge);
        return jsonObject;
    }

    /**
     * Applies only the keys that are present, so any missing key keeps the field's current value,
     * which is its default on a new object. The typed getters throw a JSONException if a present
     * value cannot be read as that type, and the JSONObject constructor throws on text that is not
     * valid JSON.
     */
    @Override
    public void fromJsonString(String json) {
        //Get the JSONObject from JSON String
        JSONObject jsonObject = new JSONObject(json);

        //Read only the keys that are present
        if (jsonObject.has(KEY_LIGHT_NAME_VALUE)) {
            lightName = jsonObject.getString(KEY_LIGHT_NAME_VALUE);
        }
        if (jsonObject.has(KEY_BRIGHTNESS_CHANGE_VALUE)) {
            change = jsonObject.getInt(KEY_BRIGHTNESS_CHANGE_VALUE);
        }
        if (jsonObject.has(KEY_LIGHT_ID_VALUE)) {
            sourceId = jsonObject.getString(KEY_LIGHT_ID_VALUE);
        }
        if (jsonObject.has(KEY_LIGHT_SOURCE_TYPE_VALUE)) {
            sourceType = jsonObject.getInt(KEY_LIGHT_SOURCE_TYPE_VALUE);
        }
        if (jsonObject.has(KEY_BRIDGE)) {
            bridge = jsonObject.getString(KEY_BRIDGE);
        }
    }

    @Override
    public String toDetailedString() {

        // For example, a light named Desk at 40 gives "[" plus the localized light type text, then
        // "] Desk with 40%".
        return new StringBuilder().append("[").append(getTypeString()).append("] ").append(getUserDataString()).toString();
    }

    public void setBridge(String bridge) {
        this.bridge = bridge;
    }

    public String getBridge() {
        return bridge;
    }

    public String getLightName() {
        return lightName;
    }

    public void setLightName(String lightName) {
        this.lightName = lightName;
    }

    public int getChangeValue() {
        return change;
    }

    /**
     * This is also what the brightness spinner's listener calls, so every spinner change lands
     * here.
     */
    public void setChangeValue(int change) {
        this.change = change;
    }

    public String getLightId() {
        return sourceId;
    }

    /**
     * Despite the name, this writes sourceId, which may hold a room or zone id as well as a light
     * id.
     */
    public void setLightId(String lightId) {
        this.sourceId = lightId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Joins the localized prefix with the localized type name for types 1 to 3. Any other
     * sourceType falls back to the fixed English PRETTY_TYPE. The same text is the first label of
     * the layout row.
     */
    @Override
    public String getTypeString() {
        if (sourceType == 1) {
            return new StringBuilder().append(Messages.getString("Action.Hue_set_brightness_prefix")).append(" ").append(Messages.getString("Option.Hue_type_light")).toString();
        } else if (sourceType == 2) {
            return new StringBuilder().append(Messages.getString("Action.Hue_set_brightness_prefix")).append(" ").append(Messages.getString("Option.Hue_type_room")).toString();
        } else if (sourceType == 3) {
            return new StringBuilder().append(Messages.getString("Action.Hue_set_brightness_prefix")).append(" ").append(Messages.getString("Option.Hue_type_zone")).toString();
        }
        return PRETTY_TYPE;
    }

    @Override
    public String getUserDataString() {
        // Uses the stored display name, not the id. For example, "Desk with 50%".
        return new StringBuilder().append(lightName).append(" with ").append(change).append("%").toString();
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

    /**
     * Builds one row: type label, bridge box, type box, source box, brightness spinner and percent
     * label. The handlers of these controls write straight into this action's fields, so editing
     * the row edits the action.
     */
    @Override
    public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        //Get the required colors....
        String color = ColorUtil.getHexStringFromColor(getColorPrimary());
        String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

        //Hold all required elements
        HBox line = new HBox(0);

        Label ifPrefix = new Label(getTypeString());
        // Only the left corners use the override radii. The percent label at the end rounds the
        // right side, so the segments read as one rounded bar.
        ifPrefix.setStyle(new StringBuilder()   .append("-fx-background-color: ").append(color).append(";")
                .append("-fx-background-radius: ").append(overrideRadiusLeftTop).append(" 0 0 ").append(overrideRadiusLeftBottom).append(";")
                .append(" -fx-pref-height: 36px;")
                .append("-fx-padding: 0 0 0 20;")
                .append("-fx-text-fill: #ffffff;").toString());
        line.getChildren().add(ifPrefix);

        // Option pane for bridge
        StackPane bridgeContainer =new StackPane();
        bridgeContainer.setStyle(new StringBuilder()   .append("-fx-background-color: ").append(color).append(";")
                .append("\t-fx-pref-height: 36px;")
                .append("-fx-padding: 0 10 0 10;")
                .append("-fx-background-radius: 0 0 0 0;")
                .append("-fx-text-fill: #ffffff;").toString());

        //Generate the combo box for selecting the bridge
        bridgeCombobox = new ComboBox<>();
        bridgeCombobox.setStyle(new StringBuilder()   .append("-fx-background-color: ").append(colorSecond).append(";")
                .append("-fx-background-radius: 10 10 10 10;")
                .append("-fx-border-width: 0px;")
                .append("-fx-text-fill: #ffffff;")
                .append("-fx-padding: 0 0 0 10;").toString());
        // Empty cells clear their text and style so that a reused list cell does not keep an old
        // bridge's text or colour.
        bridgeCombobox.setCellFactory(lv -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setGraphic(new ImageView(PhilipsHueApi.iconBridge));
                    setStyle(new StringBuilder()  .append("-fx-background-color: ").append(colorSecond).append(";").toString());
                }
            }
        });
        // The button cell needs its own renderer, because the cell factory only affects the cells
        // in the drop-down list.
        bridgeCombobox.setButtonCell(new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setGraphic(new ImageView(PhilipsHueApi.iconBridge));
                    setStyle(new StringBuilder()  .append("-fx-background-color: ").append(colorSecond).append(";").toString());
                }
            }
        });
        bridgeCombobox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

            }
        });
        // Shows the stored IP before fillBridges adds the items. If it is empty, fillBridges later
        // picks the first bridge.
        bridgeCombobox.setValue(bridge);
        bridgeContainer.getChildren().add(bridgeCombobox);

        line.getChildren().add(bridgeContainer);

        // Option pane for source type
        StackPane typeContainer = new StackPane();
        typeContainer.setStyle(new StringBuilder()   .append("-fx-background-color: ").append(color).append(";")
                .append("\t-fx-pref-height: 36px;")
                .append("-fx-padding: 0 10 0 10;")
                .append("-fx-background-radius: 0 0 0 0;")
                .append("-fx-text-fill: #ffffff;").toString());
        //Generate the combo box for selecting the sourceType
        typeCombobox = new ComboBox<>();
        typeCombobox.setStyle(new StringBuilder()   .append("-fx-background-color: ").append(colorSecond).append(";")
                .append("-fx-background-radius: 10 10 10 10;")
                .append("-fx-border-width: 0px;")
                .append("-fx-text-fill: #ffffff;").toString());
        typeCombobox.setCellFactory(lv -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle(new StringBuilder()  .append("-fx-background-color: ").append(colorSecond).append(";").toString());
                }
            }
        });
        typeCombobox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // HueSource turns the localized type name back into 1, 2 or 3. The source list is
                // then reloaded so it only offers entries of the new type.
                sourceType = HueSource.getSourceTypeByString(typeCombobox.getValue());
                refillSource();
            }
        });
        typeCombobox.getItems().add(Messages.getString("Option.Hue_type_light"));
        typeCombobox.getItems().add(Messages.getString("Option.Hue_type_room"));
        typeCombobox.getItems().add(Messages.getString("Option.Hue_type_zone"));
        // getSourceTypeName turns the stored number into its displayed name. If the result is null
        // or empty, the light type is selected instead.
        typeCombobox.setValue(HueSource.getSourceTypeName(sourceType));
        if (typeCombobox.getValue() == null || typeCombobox.getValue().isEmpty()) {
            //Set default value
            typeCombobox.setValue(Messages.getString("Option.Hue_type_light"));
        }
        typeContainer.getChildren().add(typeCombobox);

        //Add it to the line
        line.getChildren().add(typeContainer);


        // Option pane for source
        StackPane sourceContainer = new StackPane();
        sourceContainer.setStyle(new StringBuilder()   .append("-fx-background-color: ").append(color).append(";")
                .append("\t-fx-pref-height: 36px;")
                .append("-fx-padding: 0 10 0 10;")
                .append("-fx-background-radius: 0 0 0 0;")
                .append("-fx-text-fill: #ffffff;").toString());
        //Generate the combo box for selecting the source
        sourceCombobox = new ComboBox<>();
        sourceCombobox.setStyle(new StringBuilder()   .append("-fx-background-color: ").append(colorSecond).append(";")
                .append("-fx-background-radius: 10 10 10 10;")
                .append("-fx-border-width: 0px;")
                .append("-fx-text-fill: #ffffff;").toString());
        sourceCombobox.setCellFactory(lv -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle(new StringBuilder()  .append("-fx-background-color: ").append(colorSecond).append(";").toString());
                }
            }
        });
        sourceCombobox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Stores the chosen name, then saveSource finds its id on the bridge so that
                // doAction has an id to send.
                lightName = sourceCombobox.getValue();
                saveSource(lightName);
            }
        });
        sourceCombobox.setValue(lightName);
        sourceContainer.getChildren().add(sourceCombobox);

        //Add it to the line
        line.getChildren().add(sourceContainer);

        // Option pane for brightness
        StackPane brightnessContainer = new StackPane();
        brightnessContainer.setStyle(new StringBuilder()   .append("-fx-background-color: ").append(color).append(";")
                .append("\t-fx-pref-height: 36px;")
                .append("-fx-padding: 0 10 0 10;")
                .append("-fx-background-radius: 0 0 0 0;")
                .append("-fx-text-fill: #ffffff;").toString());
        //Add a spinner for the number
        brightnessControl = new ValueSpinner();
        // The spinner reports each new value here. It is cast to int and stored in change.
        brightnessControl.setListener((value)->{
            setChangeValue((int) value);
        });
        brightnessControl.setColor(colorSecond,color);
        brightnessControl.setValue(change);
        brightnessContainer.getChildren().add(brightnessControl);
        //Add it to the line
        line.getChildren().add(brightnessContainer);


        //Add the percentage sign
        Label percentage = new Label("%");
        // The right corners are rounded, closing the row that ifPrefix opens on the left.
        percentage.setStyle(new StringBuilder()   .append("-fx-background-color: ").append(color).append(";")
                .append("-fx-background-radius: 0 10 10 0;")
                .append("-fx-pref-height: 36px;")
                .append("-fx-padding: 0 10 0 0;")
                .append("-fx-text-fill: #ffffff;").toString());
        line.getChildren().add(percentage);

        //Apply margins
        HBox.setMargin(ifPrefix, new Insets(topMargin,0,bottomMargin,0));
        HBox.setMargin(percentage, new Insets(topMargin,0,bottomMargin,0));
        HBox.setMargin(bridgeContainer, new Insets(topMargin,0,bottomMargin,0));
        HBox.setMargin(typeContainer, new Insets(topMargin,0,bottomMargin,0));
        HBox.setMargin(sourceContainer, new Insets(topMargin,0,bottomMargin,0));
        HBox.setMargin(brightnessContainer, new Insets(topMargin,0,bottomMargin,0));


        //Refill the bridges and return
        fillBridges();
        refillSource();
        return line;
    }

    /**
     * Adds the IPs of all known bridges to the bridge combo box and selects the first one if none is set
     */
    private void fillBridges() {
        //Clear the fill box
        bridgeCombobox.getItems().clear();
        //And now add all the bridges IP's
        for (PhilipsHueBridge bridge : PhilipsHueApi.bridges) {
            // The items are IP strings. The selected IP is stored in bridge and later looked up
            // with getBridgeForIp.
            bridgeCombobox.getItems().add(bridge.getIp());
        }

        //If there is no value, just set first one
        if ((bridgeCombobox.getValue() == null || bridgeCombobox.getValue().isEmpty()) && bridgeCombobox.getItems().size() > 0) {
            // Set default value
            bridgeCombobox.setValue(bridgeCombobox.getItems().get(0));
            setBridge(bridgeCombobox.getItems().get(0));
        }
    }

    /**
     * Sets the available sources to the combobox
     */
    private void refillSource() {
        sourceCombobox.getItems().clear();
        // An empty bridge gives an empty list, even though doAction would still fall back to the
        // first bridge.
        if (bridge.isEmpty()) {
            return;
        }
        PhilipsHueBridge caller = PhilipsHueApi.getBridgeForIp(bridge);
        if (caller == null) {
            caller = PhilipsHueApi.getFirstBridge();
        }

        if (caller == null) {
            return;
        }
        // Only names are listed, and saveSource maps the chosen name back to an id. A sourceType
        // outside 1 to 3 matches no case and leaves the list empty.
        switch (sourceType) {
            case 1:
                for (HueSource lightName : caller.getLights()) {
                    sourceCombobox.getItems().add(lightName.name);
                }
                break;
            case 2:
                for (HueSource roomName : caller.getRooms()) {
                    sourceCombobox.getItems().add(roomName.name);
                }
                break;
            case 3:
                for (HueSource zoneName : caller.getZones()) {
                    sourceCombobox.getItems().add(zoneName.name);
                }
                break;
        }
    }

    /**
     * Saves the id and type of the source matching the chosen name
     */
    private void saveSource(String value) {
        // Uses the same fallback as doAction, so the id is looked up on the bridge the action will
        // actually send to.
        PhilipsHueBridge caller = PhilipsHueApi.getBridgeForIp(bridge);
        if (caller == null) {
            caller = PhilipsHueApi.getFirstBridge();
        }
        if (caller == null) {
            return;
        }
        //Get the selected type
        if (typeCombobox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
            //So we must search through lights
            for (HueSource light : caller.getLights()) {
                if (light.name.equalsIgnoreCase(value)) {
                    // The id and type are written together and the method returns at once, so both
                    // fields always describe the same entry.
                    sourceId = light.id;
                    sourceType = 1;
                    return;
                }
            }
        } else if (typeCombobox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
            //So we must search through rooms
            for (HueSource room : caller.getRooms()) {
                if (room.name.equalsIgnoreCase(value)) {
                    sourceId = room.id;
                    sourceType = 2;
                    return;
                }
            }
        } else if (typeCombobox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
            //So we must search through zones
            for (HueSource zone : caller.getZones()) {
                if (zone.name.equalsIgnoreCase(value)) {
                    sourceId = zone.id;
                    sourceType = 3;
                    return;
                }
            }
        }
    }
}
