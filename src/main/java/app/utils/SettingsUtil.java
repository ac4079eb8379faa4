package app.utils;

import app.core.api.Api;
import app.core.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Key/value settings kept in settings.properties in the data folder, such as window sizes and the
 * network interface the server uses. Every change is written to the file at once.
 */
public class SettingsUtil {

	private static final String FILE_NAME = "settings.properties";

	private static SettingsUtil instance;

	private final File file;
	private final Properties values = new Properties();

	/**
	 * Reads the settings file of the current data folder. Does not log: Pref and Logger may be
	 * built while this runs.
	 */
	SettingsUtil() {
		file = new File(Api.getBaseDataDir(), FILE_NAME);
		if (file.isFile()) {
			try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
				values.load(reader);
			} catch (IOException | IllegalArgumentException e) {
				System.out.println("Could not read settings from " + file.getAbsolutePath() + ": " + e.getMessage());
			}
		}
	}

	public static synchronized SettingsUtil getInstance() {
		if (instance == null) {
			instance = new SettingsUtil();
		}
		return instance;
	}

	/**
	 * @return the stored text, or def when the key is not stored
	 */
	public synchronized String getSetting(String key, String def) {
		return values.getProperty(key, def);
	}

	/**
	 * @return the stored number, or def when the key is not stored or not a number
	 */
	public synchronized double getSetting(String key, double def) {
		String value = values.getProperty(key);
		if (value == null) {
			return def;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Stores a text and saves the settings file.
	 */
	public synchronized void setSetting(String key, String value) {
		values.setProperty(key, value);
		save();
	}

	/**
	 * Stores a number and saves the settings file.
	 */
	public synchronized void setSetting(String key, double value) {
		values.setProperty(key, String.valueOf(value));
		save();
	}

	private void save() {
		file.getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			values.store(writer, null);
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_SETTINGS, "Could not save settings to " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}
}
