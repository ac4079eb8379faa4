/*
 * Deletes the file at a stored path when the action runs, and builds the editor row with a label
 * and a file chooser. The path's state tags are resolved before the empty check, while the editor
 * checks validity on the stored path.
 */
package app.categories.fileio.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.StateStore;
import app.utils.Tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javafx.scene.layout.Pane;

/**
 * Deletes a file. State tags in the path are filled in first. A missing file is only logged.
 */
public class DeleteFileAction extends BaseAction {

	public static final String TYPE = "DELETE_FILE_ACTION";

	private static final String KEY_FILE = "kF";

	public DeleteFileAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Delete File");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_FILE, "");
	}

	@Override
	public void doAction() {
		String path = StateStore.formatWithStateReplacement((String) getData(KEY_FILE));
		if (Tools.isNullOrEmpty(path)) {
			Logger.get().logError("Actions", "Cannot delete a file when no file has been set, skipping action");
			return;
		}
		try {
			// deleteIfExists returns false when nothing is at the path, which is only logged as
			// information; other failures, such as a non-empty folder, throw and are logged as
			// errors.
			if (!Files.deleteIfExists(Paths.get(path))) {
				Logger.get().log("Actions", "The file to delete does not exist: " + path);
			}
		} catch (IOException e) {
			Logger.get().logError("Actions", "Could not delete the file " + path + ": " + e.getMessage());
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("DeleteFileAction.delete_file"));
		container.addFile(3, (String) getData(KEY_FILE), (newValue) -> {
			updateData(KEY_FILE, (String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		// Checks the stored path before state replacement, unlike doAction.
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		// Same test as isValid, so the message matches why the action is invalid.
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return Messages.getString("DeleteFileAction.error_no_file");
		}
		return super.getInvalidMessage();
	}
}
