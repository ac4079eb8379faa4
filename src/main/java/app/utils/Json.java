package app.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values from a JSON object text, with defaults for missing keys.
 */
public class Json {

	private final JSONObject object;

	/**
	 * @throws JSONException when the text is not a JSON object
	 */
	public Json(String jsonString) throws JSONException {
		object = new JSONObject(jsonString);
	}

	public boolean has(String key) {
		return object.has(key);
	}

	/**
	 * @throws JSONException when the key is missing
	 */
	public String getString(String key) {
		return object.getString(key);
	}

	public String getString(String key, String def) {
		return object.optString(key, def);
	}

	/**
	 * @throws JSONException when the key is missing or not a number
	 */
	public int getInt(String key) {
		return object.getInt(key);
	}

	public int getInt(String key, int def) {
		return object.optInt(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return object.optBoolean(key, def);
	}

	public double getDouble(String key, double def) {
		return object.optDouble(key, def);
	}
}
