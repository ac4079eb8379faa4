/*
 * Holds an action event addressed to one plugin and turns it into the JSON that the connection
 * threads write to the socket. toJson builds an object with type, pluginId, actionId and a data
 * array of id/value pairs. Text and number values go through state replacement before being sent.
 */
package app.sdk;

import app.utils.StateStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginOutgoingMessage {

    private String pluginId;
    private String actionId;
    private ArrayList<PluginActionValue> data = new ArrayList<>();
    /**
     * Defaults to "action"; setTypeButtonDown and setTypeButtonUp switch it to "down" or "up".
     */
    private String type = "action";

    public PluginOutgoingMessage(){

    }

    public String toJsonString(){
        return toJson().toString();
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("pluginId", pluginId);
        json.put("actionId", actionId);

        JSONArray array = new JSONArray();
        for (PluginActionValue pluginActionValue : data) {
            JSONObject dataItem = new JSONObject();
            dataItem.put("id", pluginActionValue.getId());


            // For "text" or "number" types the value is cast to String and formatted with current
            // state values. All other types are put as they are.
            if(pluginActionValue.getType().equalsIgnoreCase("text") || pluginActionValue.getType().equalsIgnoreCase("number")){
                dataItem.put("value", StateStore.formatWithStateReplacement((String)pluginActionValue.getValue()));
            }else{
                dataItem.put("value", pluginActionValue.getValue());
            }
            array.put(dataItem);
        }

        json.put("data", array);
        return json;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public void setActionId(String id){
        this.actionId = id;
    }

    public void setValues(ArrayList<PluginActionValue> values) {
        // Stores the given list itself in place of the current data.
        data = values;
    }

    public void setTypeButtonDown(){
        this.type = "down";
    }

    public void setTypeButtonUp(){
        this.type = "up";
    }


}
