package app.core.states.customstates;

import org.json.JSONObject;

/**
 * A state the user defined ("global state"): an id, a name, the value it starts with and the
 * colour of its card. The value itself lives in the StateAwarenessManager.
 */
public class CustomState {
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_DEFAULT = "default";
	private static final String KEY_COLOR = "color";

	private String id = "";
	private String prettyName = "";
	private String defaultValue = "";
	private String color = CustomStateManager.colorValues[0];

	/**
	 * Reads a state written by getJson. A text without an id throws.
	 */
	public static CustomState fromJsonString(String json) {
		JSONObject object = new JSONObject(json);
		CustomState state = new CustomState();
		state.setId(object.getString(KEY_ID));
		state.setPrettyName(object.optString(KEY_NAME, state.getId()));
		state.setDefaultValue(object.optString(KEY_DEFAULT, ""));
		state.setColor(object.optString(KEY_COLOR, state.getColor()));
		return state;
	}

	public JSONObject getJson() {
		JSONObject object = new JSONObject();
		object.put(KEY_ID, id);
		object.put(KEY_NAME, prettyName);
		object.put(KEY_DEFAULT, defaultValue);
		object.put(KEY_COLOR, color);
		return object;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrettyName() {
		return prettyName;
	}

	public void setPrettyName(String prettyName) {
		this.prettyName = prettyName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * A CSS colour, for example "#4a90d9".
	 */
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * Two states are the same state when their ids are equal, so a state read again from action
	 * data matches the one in the manager's list.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof CustomState && id.equals(((CustomState) other).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * The name, as lists show it.
	 */
	@Override
	public String toString() {
		return prettyName;
	}
}
