package app.categories.input;

import app.core.logging.Logger;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javafx.scene.input.KeyCode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One key of a key combination: the java.awt.event.KeyEvent key code (the JavaFX KeyCode codes are
 * the same numbers) and the name shown to the user. Lists of keys are stored in the actions as a
 * JSON array text.
 */
public class RawKeyInfo {

	private static final String KEY_CODE = "c";
	private static final String KEY_NAME = "n";

	private int keyCode;
	private String keyName;

	public RawKeyInfo(int keyCode, String keyName) {
		this.keyCode = keyCode;
		this.keyName = keyName == null ? "" : keyName;
	}

	/**
	 * The key of a JavaFX key event. JavaFX uses the AWT key code numbers, except for the macOS
	 * Command key, which becomes the AWT meta key.
	 */
	public static RawKeyInfo fromKeyCode(KeyCode code) {
		if (code == KeyCode.COMMAND) {
			return new RawKeyInfo(KeyEvent.VK_META, "Cmd");
		}
		return new RawKeyInfo(code.getCode(), code.getName());
	}

	public int getKeyCode() {
		return keyCode;
	}

	public String getKeyName() {
		return keyName;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(KEY_CODE, keyCode);
		json.put(KEY_NAME, keyName);
		return json;
	}

	public static RawKeyInfo fromJson(JSONObject json) {
		return new RawKeyInfo(json.getInt(KEY_CODE), json.optString(KEY_NAME, ""));
	}

	/**
	 * Writes the keys as a JSON array text, in the order they are pressed.
	 */
	public static String toJsonString(ArrayList<RawKeyInfo> keys) {
		JSONArray array = new JSONArray();
		for (RawKeyInfo key : keys) {
			array.put(key.toJson());
		}
		return array.toString();
	}

	/**
	 * Reads keys written by toJsonString. Text that does not parse gives an empty list.
	 */
	public static ArrayList<RawKeyInfo> fromJsonString(String json) {
		ArrayList<RawKeyInfo> keys = new ArrayList<>();
		if (json == null || json.trim().isEmpty()) {
			return keys;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				keys.add(fromJson(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			Logger.get().logError("Actions", "Could not read the stored keys: " + e.getMessage());
		}
		return keys;
	}

	/**
	 * Names joined with " + ", e.g. "Ctrl + Shift + A".
	 */
	public static String describe(ArrayList<RawKeyInfo> keys) {
		StringBuilder text = new StringBuilder();
		for (RawKeyInfo key : keys) {
			if (text.length() > 0) {
				text.append(" + ");
			}
			text.append(key.getKeyName());
		}
		return text.toString();
	}

	/**
	 * Presses the keys down in list order through java.awt.Robot. They stay down until
	 * releaseKeys is called.
	 */
	public static void pressKeys(ArrayList<RawKeyInfo> keys) {
		Robot robot = createRobot();
		if (robot == null) {
			return;
		}
		for (RawKeyInfo key : keys) {
			try {
				robot.keyPress(key.getKeyCode());
			} catch (IllegalArgumentException e) {
				Logger.get().logError("Actions", "The key " + key.getKeyName() + " cannot be pressed on this system.");
			}
		}
	}

	/**
	 * Releases the keys in reverse list order, so a modifier pressed first is released last.
	 */
	public static void releaseKeys(ArrayList<RawKeyInfo> keys) {
		Robot robot = createRobot();
		if (robot == null) {
			return;
		}
		for (int i = keys.size() - 1; i >= 0; i--) {
			try {
				robot.keyRelease(keys.get(i).getKeyCode());
			} catch (IllegalArgumentException e) {
				Logger.get().logError("Actions", "The key " + keys.get(i).getKeyName() + " cannot be released on this system.");
			}
		}
	}

	/**
	 * @return a Robot, or null (logged) when this system allows no input simulation
	 */
	public static Robot createRobot() {
		try {
			Robot robot = new Robot();
			robot.setAutoDelay(10);
			return robot;
		} catch (AWTException | SecurityException e) {
			Logger.get().logError("Actions", "Keyboard and mouse input cannot be simulated on this system: " + e.getMessage());
			return null;
		}
	}

	@Override
	public String toString() {
		return keyName;
	}
}
