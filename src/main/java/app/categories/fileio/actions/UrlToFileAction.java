/*
 * Downloads a URL into a file when the action runs, and builds the editor row with a URL field and
 * a file chooser. doAction resolves state tags in both values, opens an HttpURLConnection with
 * timeouts and stops on an error status. It then creates the parent folders and copies the
 * response stream over the file. Any IOException or IllegalArgumentException along the way is
 * logged instead of thrown.
 */
package app.categories.fileio.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.StateStore;
import app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.layout.Pane;

/**
 * Downloads what a URL returns into a file, byte for byte, replacing the file. State tags in the
 * URL and the path are filled in first.
 */
public class UrlToFileAction extends BaseAction {

	public static final String TYPE = "URL_TO_FILE_ACTION";

	private static final String KEY_URL = "kU";
	private static final String KEY_FILE = "kF";

	public UrlToFileAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Url to File");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_URL, "");
		addData(KEY_FILE, "");
	}

	@Override
	public void doAction() {
		String url = StateStore.formatWithStateReplacement((String) getData(KEY_URL));
		String path = StateStore.formatWithStateReplacement((String) getData(KEY_FILE));
		// Both resolved values must be non-empty; one log message covers either case.
		if (Tools.isNullOrEmpty(url) || Tools.isNullOrEmpty(path)) {
			Logger.get().logError("Actions", "Cannot download a url to a file when no url or file has been set, skipping action");
			return;
		}

		File file = new File(path);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds to connect and thirty seconds for each read before a timeout exception
			// is logged.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.addRequestProperty("User-Agent", "button-pages-desktop");
			// getResponseCode sends the request; a status of 400 or more is logged and the file is
			// left untouched.
			if (connection.getResponseCode() >= 400) {
				Logger.get().logError("Actions", "Could not download " + url + ", the server answered " + connection.getResponseCode());
				connection.disconnect();
				return;
			}
			// Folders are created only after a usable answer, so a failed request leaves none
			// behind.
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			try (InputStream stream = connection.getInputStream()) {
				// REPLACE_EXISTING overwrites any file at the path; the try block closes the
				// stream when done.
				Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException | IllegalArgumentException e) {
			Logger.get().logError("Actions", "Could not download " + url + " to " + path + ": " + e.getMessage());
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("UrlToFileAction.download"));
		container.addText(2, (String) getData(KEY_URL), (newValue) -> {
			updateData(KEY_URL, (String) newValue);
		});
		container.addLabel(2, Messages.getString("UrlToFileAction.to_file"));
		container.addFileValueEnabled(3, (String) getData(KEY_FILE), new ArrayList<>(Arrays.asList("*.*")), (newValue) -> {
			updateData(KEY_FILE, (String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		// Checks the stored values before state replacement.
		if (Tools.isNullOrEmpty((String) getData(KEY_URL)) || Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		// The URL is checked first, so with both missing the URL message is shown.
		if (Tools.isNullOrEmpty((String) getData(KEY_URL))) {
			return Messages.getString("UrlToFileAction.error_no_url");
		}
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return Messages.getString("UrlToFileAction.error_no_file");
		}
		return super.getInvalidMessage();
	}
}
