/*
 * Writes a stored text to a stored file when the action runs, replacing its contents, and builds
 * the editor row with a text field and a file chooser. doAction resolves state tags in the path
 * and stops if it is empty. It then resolves the text, creates the parent folders and writes the
 * text as UTF-8.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.layout.Pane;

/**
 * Writes a text to a file and replaces what the file held. State tags in the text and in the path
 * are filled in first. Missing folders are created.
 */
public class WriteToFileAction extends BaseAction {

	public static final String TYPE = "WRITE_TO_FILE_ACTION";

	private static final String KEY_FILE = "kF";
	private static final String KEY_TEXT = "kT";

	public WriteToFileAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Write to File");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_FILE, "");
		addData(KEY_TEXT, "");
	}

	@Override
	public void doAction() {
		String path = StateStore.formatWithStateReplacement((String) getData(KEY_FILE));
		if (Tools.isNullOrEmpty(path)) {
			Logger.get().logError("Actions", "Cannot write to a file when no file has been set, skipping action");
			return;
		}
		// The text is resolved only once the path has passed its check.
		String text = StateStore.formatWithStateReplacement((String) getData(KEY_TEXT));

		File file = new File(path);
		try {
			// The absolute form gives a bare file name the working folder as its parent; a failing
			// mkdirs shows up as an IOException from Files.write.
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			// Without open options Files.write creates the file or truncates it first, so an empty
			// text leaves an empty file.
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Logger.get().logError("Actions", "Could not write to the file " + path + ": " + e.getMessage());
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("WriteToFileAction.write"));
		container.addText(2, (String) getData(KEY_TEXT), (newValue) -> {
			updateData(KEY_TEXT, (String) newValue);
		});
		container.addLabel(2, Messages.getString("WriteToFileAction.to_file"));
		container.addFileValueEnabled(3, (String) getData(KEY_FILE), new ArrayList<>(Arrays.asList("*.txt", "*.*")), (newValue) -> {
			updateData(KEY_FILE, (String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		// Checks the stored path, before state replacement.
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			// Same test as isValid, so the message names the same cause.
			return Messages.getString("WriteToFileAction.error_no_file");
		}
		return super.getInvalidMessage();
	}
}
