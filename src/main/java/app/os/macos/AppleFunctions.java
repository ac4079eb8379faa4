package app.os.macos;

import app.core.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * AppleScript on macOS, through the osascript command.
 */
public class AppleFunctions {

	/**
	 * Runs a (multi-line) AppleScript and waits until it ends. The script goes through a temporary
	 * file, so it needs no quoting.
	 *
	 * @return true when osascript ran the script without an error
	 */
	public static boolean runAppleScript(String script) {
		File scriptFile = null;
		try {
			scriptFile = File.createTempFile("tp-script", ".applescript");
			Files.write(scriptFile.toPath(), script.getBytes(StandardCharsets.UTF_8));

			Process process = new ProcessBuilder("osascript", scriptFile.getAbsolutePath()).redirectErrorStream(true).start();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				in.transferTo(output);
			}
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				Logger.get().logError("Apple Script", "The script failed (" + exitCode + "): " + output.toString(StandardCharsets.UTF_8).trim());
				return false;
			}
			return true;
		} catch (IOException e) {
			Logger.get().logError("Apple Script", "Could not run osascript: " + e.getMessage());
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} finally {
			if (scriptFile != null) {
				scriptFile.delete();
			}
		}
	}
}
