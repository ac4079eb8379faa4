package app.sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One value of a plugin action: its description from the plugin (id, type, label, default,
 * choices, range) and the value the user chose. Values are kept as text; a switch holds "On" or
 * "Off". The description keys of entry.tp are used to save it too.
 */
public class PluginActionValue {

	public static final String TYPE_TEXT = "text";
	public static final String TYPE_NUMBER = "number";
	public static final String TYPE_CHOICE = "choice";
	public static final String TYPE_SWITCH = "switch";
	public static final String TYPE_FILE = "file";
	public static final String TYPE_FOLDER = "folder";
	public static final String TYPE_COLOR = "color";

	private String id;
	private String type;
	private String label;
	private String defaultValue;
	private ArrayList<String> choices = new ArrayList<>();
	private double minValue = -Double.MAX_VALUE;
	private double maxValue = Double.MAX_VALUE;
	private String value;

	/**
	 * Reads a value as described in entry.tp ("data" items) or as saved by {@link #toJson()}.
	 */
	public static PluginActionValue fromJson(JSONObject json) {
		PluginActionValue result = new PluginActionValue();
		result.id = json.getString("id");
		result.type = json.optString("type", TYPE_TEXT);
		result.label = json.optString("label", "");
		result.defaultValue = json.optString("default", "");
		JSONArray array = json.optJSONArray("valueChoices");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				result.choices.add(array.getString(i));
			}
		}
		result.minValue = json.optDouble("minValue", result.minValue);
		result.maxValue = json.optDouble("maxValue", result.maxValue);
		result.value = json.optString("value", result.defaultValue);
		return result;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("type", type);
		json.put("label", label);
		json.put("default", defaultValue);
		json.put("valueChoices", new JSONArray(choices));
		if (minValue != -Double.MAX_VALUE) {
			json.put("minValue", minValue);
		}
		if (maxValue != Double.MAX_VALUE) {
			json.put("maxValue", maxValue);
		}
		json.put("value", value);
		return json;
	}

	/**
	 * @return a new value with the same description, holding the default value
	 */
	public PluginActionValue copyWithDefault() {
		PluginActionValue copy = fromJson(toJson());
		copy.value = defaultValue;
		return copy;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ArrayList<String> getChoices() {
		return choices;
	}

	public void setChoices(ArrayList<String> choices) {
		this.choices = new ArrayList<>(choices);
	}

	public double getMinValue() {
		return minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setRange(double minValue, double maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
}
