package app.utils;

import app.core.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * File reading and writing helpers.
 */
public class FileUtil {

	/**
	 * How many bytes of the end of a file sanitizeFile keeps.
	 */
	private static final int SANITIZE_KEEP_BYTES = 200000;

	/**
	 * Reads a whole file as text.
	 *
	 * @param path path of the file
	 * @param encoding charset of the file
	 * @return the content of the file
	 * @throws IOException when the file cannot be read
	 */
	public static String readFile(String path, Charset encoding) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), encoding);
	}

	/**
	 * Reads a stream to its end as UTF-8 text and closes it. A null stream or a read error gives
	 * an empty text.
	 */
	public static String readFromInputStream(InputStream inputStream) {
		if (inputStream == null) {
			return "";
		}
		try (InputStream in = inputStream) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_FILESIO, "Could not read stream: " + e.getMessage());
			return "";
		}
	}

	/**
	 * Returns the content of a file as a Base64 text, or an empty text when it cannot be read.
	 */
	public static String fileToBase64String(File file) {
		try {
			return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_FILESIO, "Could not read file " + file.getAbsolutePath() + ": " + e.getMessage());
			return "";
		}
	}

	/**
	 * Deletes a file.
	 *
	 * @return true when the file was deleted
	 */
	public static boolean removeFile(File file) {
		try {
			return Files.deleteIfExists(file.toPath());
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_FILESIO, "Could not remove file " + file.getAbsolutePath() + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Shortens a text file in place to its last lines. The kept part starts at a line boundary and
	 * is preceded by a line that tells the file was shortened. Used for the log file, so it must
	 * not log itself.
	 */
	public static void sanitizeFile(String path) throws IOException {
		Path file = Paths.get(path);
		byte[] content = Files.readAllBytes(file);
		if (content.length <= SANITIZE_KEEP_BYTES) {
			return;
		}

		int start = content.length - SANITIZE_KEEP_BYTES;
		while (start < content.length && content[start - 1] != '\n') {
			start++;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length - start + 64);
		out.write(("--- Log shortened, older lines removed ---" + System.lineSeparator()).getBytes());
		out.write(content, start, content.length - start);
		Files.write(file, out.toByteArray());
	}
}
