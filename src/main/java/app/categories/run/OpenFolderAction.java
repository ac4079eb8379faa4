/*
 * Opens a chosen folder when the action runs, through the same OpenFileAction.openWithDesktop used
 * for files. The folder is stored under "kF" and changes only through setFolder, because the
 * action's line shows it as a dark label rather than a picker.
 */
package app.categories.run;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.StateStore;
import app.utils.Tools;

import java.io.File;

import javafx.scene.layout.Pane;

/**
 * Opens a folder in the system's file manager. Made and edited by AddOpenFolderActionStage.
 */
public class OpenFolderAction extends BaseAction {

	public static final String TYPE = "OPEN_FOLDER_ACTION";

	private static final String KEY_FOLDER = "kF";

	public OpenFolderAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Open Folder");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", true);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_FOLDER, "");
	}

	public String getFolder() {
		return (String) getData(KEY_FOLDER);
	}

	public void setFolder(String folder) {
		updateData(KEY_FOLDER, folder);
	}

	@Override
	public void doAction() {
		// Tags are filled in at run time and an empty result is logged and skipped; a folder that
		// does not exist is logged by openWithDesktop.
		String path = StateStore.formatWithStateReplacement(getFolder());
		if (Tools.isNullOrEmpty(path)) {
			Logger.get().logError("Actions", "Cannot open a folder when no folder has been set, skipping action");
			return;
		}
		OpenFileAction.openWithDesktop(new File(path));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("OpenFolderAction.open_folder"));
		container.addLabelDark(3, getFolder());
		return container;
	}

	@Override
	public boolean isValid() {
		// Looks at the stored value before tag replacement, so this check and doAction can
		// disagree when the tags produce an empty path.
		if (Tools.isNullOrEmpty(getFolder())) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty(getFolder())) {
			return Messages.getString("OpenFolderAction.error_no_folder");
		}
		return super.getInvalidMessage();
	}
}
