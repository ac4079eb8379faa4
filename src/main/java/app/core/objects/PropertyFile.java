package app.core.objects;

import app.core.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Read-only key/value file (Java properties format, UTF-8), such as the info.txt of an icon pack.
 * A missing or unreadable file reads as empty.
 */
public class PropertyFile {

	private final Properties properties = new Properties();

	public PropertyFile(File file) {
		if (file == null || !file.isFile()) {
			return;
		}
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException | IllegalArgumentException e) {
			Logger.get().logError(Logger.TAG_FILESIO, "Could not read " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	/**
	 * @return the value stored under the key, or def when the key is absent
	 */
	public String getProperty(String key, String def) {
		return properties.getProperty(key, def);
	}
}
