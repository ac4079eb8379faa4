/*
 * Parses one plugin line on its own thread and turns it into at most one listener call, plus a log
 * entry on failure. The pairing state is fixed when the thread is built, so run takes either the
 * pairing path or the message path, never both. After pairing, the "type" field picks which
 * callback gets the message's keys.
 */
package app.sdk;

import app.core.logging.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one line a plugin sent and tells the listener what it asks for. Before pairing only a
 * "pair" with the id of a loaded plugin is accepted; anything else fails the pairing. After
 * pairing, lines that are no JSON or of an unknown type are logged and ignored.
 */
public class handleIncomingPluginCommunicationThread extends Thread {

	public interface CallBackListener {
		void OnPairingFailed();

		void OnPairSuccess(String id);

		void OnSetState(String id, String value);

		void OnChoiceChange(String id, ArrayList<String> choices, String currentValue);

		void OnCreateState(String id, String prettyName, String defaultValue);

		void OnRemoveState(String id);

		void OnActionDataChange(String actionId, String id, double minValue, double maxValue);

		void OnSettingChange(String id, String value);
	}

	private final String line;
	/**
	 * Copied at construction, so a pairing that succeeds while this thread runs does not switch it
	 * to the message path.
	 */
	private final boolean isPaired;
	private final CallBackListener listener;

	public handleIncomingPluginCommunicationThread(String line, boolean isPaired, CallBackListener listener) {
		this.line = line;
		this.isPaired = isPaired;
		this.listener = listener;
	}

	@Override
	public void run() {
		JSONObject json;
		try {
			json = new JSONObject(line);
		} catch (JSONException e) {
			Logger.get().logError(Logger.TAG_PLUGIN_INSTANCE, "Ignoring a line that is no JSON: " + e.getMessage());
			// An unreadable line while unpaired still reports a failure, so every unpaired line
			// ends in exactly one pairing callback.
			if (!isPaired) {
				listener.OnPairingFailed();
			}
			return;
		}

		// optString yields an empty string when "type" is absent, so such a line either fails
		// pairing or lands in the default branch.
		String type = json.optString("type");
		if (!isPaired) {
			String id = json.optString("id");
			// Both the type and a known plugin id are needed: {"type":"pair","id":"x"} succeeds
			// only while the SDK can find plugin x by that id.
			if (type.equals("pair") && Sdk.get().getPluginById(id) != null) {
				listener.OnPairSuccess(id);
			} else {
				Logger.get().logError(Logger.TAG_PLUGIN_INSTANCE, "A plugin must pair with the id of an installed plugin first, got: " + line);
				listener.OnPairingFailed();
			}
			return;
		}

		try {
			switch (type) {
			case "setState":
				listener.OnSetState(json.getString("id"), json.getString("value"));
				break;
			case "choiceChange":
				ArrayList<String> choices = new ArrayList<>();
				JSONArray array = json.getJSONArray("choices");
				for (int i = 0; i < array.length(); i++) {
					choices.add(array.getString(i));
				}
				listener.OnChoiceChange(json.getString("id"), choices, json.optString("currentValue", ""));
				break;
			case "createState":
				listener.OnCreateState(json.getString("id"), json.getString("prettyName"), json.optString("defaultValue", ""));
				break;
			case "removeState":
				listener.OnRemoveState(json.getString("id"));
				break;
			case "actionDataChange":
				listener.OnActionDataChange(json.getString("actionId"), json.getString("id"), json.getDouble("minValue"), json.getDouble("maxValue"));
				break;
			case "settingChange":
				listener.OnSettingChange(json.getString("id"), json.getString("value"));
				break;
			default:
				Logger.get().logError(Logger.TAG_PLUGIN_INSTANCE, "Ignoring a message of unknown type: " + type);
			}
		} catch (JSONException e) {
			// The required keys are read as call arguments before the listener runs, so a message
			// missing one is dropped whole and no callback is made. Only currentValue and
			// defaultValue may be absent.
			Logger.get().logError(Logger.TAG_PLUGIN_INSTANCE, "Ignoring a " + type + " message with missing keys: " + e.getMessage());
		}
	}
}
