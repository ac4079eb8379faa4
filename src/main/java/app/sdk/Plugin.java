/*
 * Built once per plugin folder. The constructor parses entry.tp into id, name, version, start
 * command, colours, setting defaults and categories, and then overlays any values saved in
 * settings.json. Each declared action or event becomes an ActionInfo for PluginAction or
 * PluginEvent with a fixed-order argument array. updateSetting and getSettingsJson lock the
 * settings map. Each change rewrites settings.json with the whole map and, when the user made the
 * change, posts the settings to the plugin over PubSub. The process and the runtime dynamic texts
 * are set from outside this class.
 */
package app.sdk;

import app.core.api.actions.ActionInfo;
import app.core.dynamictext.DynamicText;
import app.core.logging.Logger;
import app.core.states.StateInfo;
import app.sdk.localmessages.PluginSettingsUpdated;
import app.utils.PubSub;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An installed plugin: what its description file (entry.tp in its folder) declares, its settings
 * (saved in settings.json in its folder), the dynamic texts it created while running and its
 * process.
 */
public class Plugin {

	public static final String DESCRIPTION_FILE = "entry.tp";
	public static final String SETTINGS_FILE = "settings.json";

	private final File folder;
	private final String id;
	private final String name;
	private final int version;
	private final String startCmd;
	private final Color colorLight;
	private final Color colorDark;
	private final ArrayList<PluginCategory> categories = new ArrayList<>();
	private final LinkedHashMap<String, String> settings = new LinkedHashMap<>();
	/**
	 * Copy-on-write, so readers can iterate without locking while the connection thread adds
	 * entries.
	 */
	private final CopyOnWriteArrayList<DynamicText> dynamicCreatedVariables = new CopyOnWriteArrayList<>();
	/**
	 * Volatile so that a process set by one thread is seen by others calling getProcess.
	 */
	private volatile Process process;

	/**
	 * Reads the description file of the plugin in this folder, and its saved settings.
	 *
	 * @param nextCatId gives the editor category number of each category
	 * @throws IOException when the description is missing, no JSON, or lacks a required key
	 */
	public Plugin(File folder, IntSupplier nextCatId) throws IOException {
		this.folder = folder;
		File descriptionFile = new File(folder, DESCRIPTION_FILE);
		try {
			// A missing or unreadable file throws IOException directly. JSON and colour errors are
			// rewrapped by the catch below.
			JSONObject json = new JSONObject(new String(Files.readAllBytes(descriptionFile.toPath()), StandardCharsets.UTF_8));
			id = json.getString("id");
			name = json.getString("name");
			// Optional keys get defaults: version 1, an empty start command and fixed default
			// colours.
			version = json.optInt("version", 1);
			startCmd = json.optString("startCmd", "");
			// Color.decode throws NumberFormatException, which is an IllegalArgumentException, on
			// a malformed colour string. The catch below turns it into an IOException.
			colorLight = Color.decode(json.optString("colorLight", "#3d62ad"));
			colorDark = Color.decode(json.optString("colorDark", "#2b4680"));

			JSONArray settingsArray = json.optJSONArray("settings");
			// The null check sits in the loop condition, so a description without settings simply
			// skips the loop.
			for (int i = 0; settingsArray != null && i < settingsArray.length(); i++) {
				JSONObject setting = settingsArray.getJSONObject(i);
				// Only the default is stored here, and readSavedSettings later replaces it for the
				// same id. A duplicate id keeps its first position but the last default.
				settings.put(setting.getString("id"), setting.optString("default", ""));
			}

			JSONArray categoriesArray = json.optJSONArray("categories");
			for (int i = 0; categoriesArray != null && i < categoriesArray.length(); i++) {
				// nextCatId is called exactly once per category, in file order.
				categories.add(readCategory(categoriesArray.getJSONObject(i), nextCatId.getAsInt()));
			}
		} catch (JSONException | IllegalArgumentException e) {
			// Rewrapped so that callers handle one exception type. The message names the plugin
			// folder.
			throw new IOException(DESCRIPTION_FILE + " of " + folder.getName() + " is broken: " + e.getMessage());
		}
		// Runs after the defaults are filled so saved values win. Ids in settings.json that the
		// description does not declare are added too.
		readSavedSettings();
	}

	private PluginCategory readCategory(JSONObject json, int catId) {
		String catName = json.getString("name");
		String imagePath = json.optString("imagepath", "");
		// An empty or missing imagepath gives no image file. Otherwise the path is taken relative
		// to the plugin folder.
		PluginCategory category = new PluginCategory(json.getString("id"), catName, catId, imagePath.isEmpty() ? null : new File(folder, imagePath));

		JSONArray states = json.optJSONArray("states");
		for (int i = 0; states != null && i < states.length(); i++) {
			JSONObject state = states.getJSONObject(i);
			String stateId = state.getString("id");
			// A state without desc is shown by its id.
			String desc = state.optString("desc", stateId);
			StateInfo info;
			// Any type other than "choice" (compared ignoring case), including a missing type,
			// becomes a text state.
			if (state.optString("type", "text").equalsIgnoreCase("choice")) {
				ArrayList<String> options = new ArrayList<>();
				JSONArray choices = state.optJSONArray("valueChoices");
				for (int j = 0; choices != null && j < choices.length(); j++) {
					options.add(choices.getString(j));
				}
				info = new StateInfo(stateId, desc, options);
			} else {
				info = new StateInfo(stateId, desc);
				info.type = StateInfo.STATE_TYPE_TEXT;
			}
			// Each state starts at its declared default, or at an empty string if none is given.
			category.getStates().put(info, state.optString("default", ""));
		}

		JSONArray actions = json.optJSONArray("actions");
		for (int i = 0; actions != null && i < actions.length(); i++) {
			JSONObject action = actions.getJSONObject(i);
			ArrayList<PluginActionValue> data = new ArrayList<>();
			JSONArray dataArray = action.optJSONArray("data");
			for (int j = 0; dataArray != null && j < dataArray.length(); j++) {
				data.add(PluginActionValue.fromJson(dataArray.getJSONObject(j)));
			}
			ActionInfo info = new ActionInfo(action.getString("name"), catId, catName, PluginAction.class, false);
			// Fixed order: action id, plugin id, name, prefix (the category name if absent), type,
			// command, light and dark colour, execution type, hold flag, format, value
			// descriptions, a null slot and description.
			info.setArguments(new Object[] { action.getString("id"), id, action.getString("name"), action.optString("prefix", catName),
					(Integer) action.optInt("type", PluginAction.TYPE_PLAIN), action.optString("cmd", ""), colorLight, colorDark,
					(Integer) action.optInt("executionType", PluginAction.EXECUTION_TYPE_COMMUNICATE), (Boolean) action.optBoolean("hasHoldFunctionality", false),
					action.optString("format", ""), data, null, action.optString("description", "") });
			category.getActions().add(info);
		}

		JSONArray events = json.optJSONArray("events");
		for (int i = 0; events != null && i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			ArrayList<String> choices = new ArrayList<>();
			JSONArray choicesArray = event.optJSONArray("valueChoices");
			for (int j = 0; choicesArray != null && j < choicesArray.length(); j++) {
				choices.add(choicesArray.getString(j));
			}
			ActionInfo info = new ActionInfo(event.getString("name"), catId, catName, PluginEvent.class, true);
			// Events get a shorter array: id, name, type (1 if absent), format, value type (text
			// if absent), choices and valueStateId. valueStateId is required, so without it
			// getString throws and the whole description counts as broken.
			info.setArguments(new Object[] { event.getString("id"), event.getString("name"), (Integer) event.optInt("type", 1), event.optString("format", ""),
					event.optString("valueType", PluginActionValue.TYPE_TEXT), choices, event.getString("valueStateId") });
			category.getEvents().add(info);
		}
		return category;
	}

	private void readSavedSettings() {
		File file = new File(folder, SETTINGS_FILE);
		// With no saved file, the declared defaults stay.
		if (!file.exists()) {
			return;
		}
		try {
			JSONArray values = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("values");
			for (int i = 0; i < values.length(); i++) {
				// Each entry needs both id and value. A bad entry stops the loop, so entries
				// before it are applied and those after it keep their defaults.
				settings.put(values.getJSONObject(i).getString("id"), values.getJSONObject(i).getString("value"));
			}
		} catch (IOException | JSONException e) {
			Logger.get().logError(Logger.TAG_PLUGIN, "Could not read the saved settings of plugin " + id + ", using the defaults: " + e.getMessage());
		}
	}

	/**
	 * Stores and saves a setting value. A change made by the user (not by the plugin) is sent to
	 * the plugin as well.
	 */
	public void updateSetting(String id, String value, boolean fromPlugin) {
		// Holding the lock across the write keeps the file in step with the map when two threads
		// update at once. A failed write leaves the new value in memory only.
		synchronized (settings) {
			settings.put(id, value);
			try {
				Files.write(new File(folder, SETTINGS_FILE).toPath(), getSettingsJson().toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				Logger.get().logError(Logger.TAG_PLUGIN, "Could not save the settings of plugin " + this.id + ": " + e.getMessage());
			}
		}
		if (!fromPlugin) {
			// The plugin gets the full settings list tagged with type "settings", not just the
			// changed entry. It is built again outside the lock, so it may already include a later
			// concurrent change.
			JSONObject json = getSettingsJson();
			json.put("type", "settings");
			PubSub.get().post(new PluginSettingsUpdated(this.id, json.toString()));
		}
	}

	/**
	 * @return {"values":[{"id":..,"value":..},..]}
	 */
	public JSONObject getSettingsJson() {
		JSONArray values = new JSONArray();
		synchronized (settings) {
			for (Map.Entry<String, String> entry : settings.entrySet()) {
				values.put(new JSONObject().put("id", entry.getKey()).put("value", entry.getValue()));
			}
		}
		return new JSONObject().put("values", values);
	}

	public boolean hasSettings() {
		// True when the description declared settings or settings.json added some.
		return !settings.isEmpty();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public File getFolder() {
		return folder;
	}

	public String getStartCmd() {
		return startCmd;
	}

	public ArrayList<PluginCategory> getCategories() {
		return categories;
	}

	/**
	 * @return the dynamic texts the plugin created while running; changed by its connection
	 *         thread while the editors read it
	 */
	public List<DynamicText> getDynamicCreatedVariables() {
		return dynamicCreatedVariables;
	}

	public int getDynamicTextCount() {
		// Adds each category's own dynamic texts to the ones created at run time.
		int count = dynamicCreatedVariables.size();
		for (PluginCategory category : categories) {
			count += category.getDynamicTexts().size();
		}
		return count;
	}

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}
}
