package app.upgrades;

import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One look of a graphics upgrade together with the settings the user can change for it. Number
 * settings stay between their minimum and maximum; colour settings are "#rrggbbaa" strings.
 */
public class UpgradeOption {

	public static final int SETTING_NUMBER = 0;
	public static final int SETTING_COLOR = 1;

	private final int id;
	private final String titleKey;
	private final boolean forPages;
	private final ArrayList<Setting> settings = new ArrayList<>();
	private final HashMap<String, Object> values = new HashMap<>();

	/**
	 * @param id the id of the option within its upgrade, stored in the upgrade data
	 * @param titleKey message key of the option's name
	 * @param forPages true when pages can use the option as well as buttons
	 */
	public UpgradeOption(int id, String titleKey, boolean forPages) {
		this.id = id;
		this.titleKey = titleKey;
		this.forPages = forPages;
	}

	/**
	 * Adds a whole number setting, set to its default.
	 */
	public UpgradeOption addNumberSetting(String key, String labelKey, int min, int max, int def) {
		settings.add(new Setting(key, labelKey, SETTING_NUMBER, min, max, def));
		values.put(key, def);
		return this;
	}

	/**
	 * Adds a colour setting, set to its default "#rrggbbaa" colour.
	 */
	public UpgradeOption addColorSetting(String key, String labelKey, String def) {
		settings.add(new Setting(key, labelKey, SETTING_COLOR, 0, 0, def));
		values.put(key, def);
		return this;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return Messages.getString(titleKey);
	}

	/**
	 * @param type 1 for a button, 2 for a page
	 */
	public boolean isForType(int type) {
		return type != BaseUpgradeModel.TYPE_PAGE || forPages;
	}

	public List<Setting> getSettings() {
		return settings;
	}

	/**
	 * @return the number stored under the key, or def when the option has no such number
	 */
	public int getSettingsValue(String key, int def) {
		Object value = values.get(key);
		return value instanceof Integer ? (Integer) value : def;
	}

	/**
	 * @return the text stored under the key, or def when the option has no such text
	 */
	public String getSettingsValue(String key, String def) {
		Object value = values.get(key);
		return value instanceof String ? (String) value : def;
	}

	/**
	 * Changes a setting of this option. Keys the option does not have, and values of the wrong
	 * kind, are ignored; numbers are kept within the setting's range.
	 */
	public void setSettingsValue(String key, Object value) {
		Setting setting = getSetting(key);
		if (setting == null) {
			return;
		}
		if (setting.getKind() == SETTING_NUMBER && value instanceof Number) {
			int number = ((Number) value).intValue();
			values.put(key, Math.max(setting.getMin(), Math.min(setting.getMax(), number)));
		} else if (setting.getKind() == SETTING_COLOR && value instanceof String) {
			values.put(key, value);
		}
	}

	/**
	 * Sets every setting back to its default.
	 */
	public void resetSettings() {
		for (Setting setting : settings) {
			values.put(setting.getKey(), setting.getDefault());
		}
	}

	public JSONObject settingsToJson() {
		JSONObject json = new JSONObject();
		for (Setting setting : settings) {
			json.put(setting.getKey(), values.get(setting.getKey()));
		}
		return json;
	}

	/**
	 * Sets the settings to the defaults, then takes the values the JSON holds for them.
	 */
	public void loadSettings(JSONObject json) {
		resetSettings();
		if (json == null) {
			return;
		}
		for (Setting setting : settings) {
			if (json.has(setting.getKey())) {
				setSettingsValue(setting.getKey(), json.get(setting.getKey()));
			}
		}
	}

	private Setting getSetting(String key) {
		for (Setting setting : settings) {
			if (setting.getKey().equals(key)) {
				return setting;
			}
		}
		return null;
	}

	/**
	 * What one setting is: its key in the upgrade data, its label, its kind and its range.
	 */
	public static final class Setting {
		private final String key;
		private final String labelKey;
		private final int kind;
		private final int min;
		private final int max;
		private final Object def;

		Setting(String key, String labelKey, int kind, int min, int max, Object def) {
			this.key = key;
			this.labelKey = labelKey;
			this.kind = kind;
			this.min = min;
			this.max = max;
			this.def = def;
		}

		public String getKey() {
			return key;
		}

		public String getLabel() {
			return Messages.getString(labelKey);
		}

		public int getKind() {
			return kind;
		}

		public int getMin() {
			return min;
		}

		public int getMax() {
			return max;
		}

		public Object getDefault() {
			return def;
		}
	}
}
