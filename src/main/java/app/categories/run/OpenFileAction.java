/*
 * Opens a chosen file with the application the system associates with it. The path is stored under
 * "kF" and edited through the file picker in the action's line. On each run, doAction fills state
 * tags into the path and passes it to openWithDesktop, which OpenFolderAction also calls. Opening
 * goes through java.awt.Desktop first and falls back to a system command started by
 * StartApplicationAction.startProcess, so nothing waits for the opened program.
 */
package app.categories.run;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.OSUtils;
import app.utils.StateStore;
import app.utils.Tools;

import java.awt.Desktop;
import java.io.File;
import java.util.Arrays;

import javafx.scene.layout.Pane;

/**
 * Opens a file with the application the system uses for its type.
 */
public class OpenFileAction extends BaseAction {

	public static final String TYPE = "OPEN_FILE_ACTION";

	private static final String KEY_FILE = "kF";

	public OpenFileAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Open File");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_FILE, "");
	}

	@Override
	public void doAction() {
		// Tags are replaced on every run, so the opened path can differ between runs while the
		// stored value stays the same.
		String path = StateStore.formatWithStateReplacement((String) getData(KEY_FILE));
		if (Tools.isNullOrEmpty(path)) {
			Logger.get().logError("Actions", "Cannot open a file when no file has been set, skipping action");
			return;
		}
		openWithDesktop(new File(path));
	}

	/**
	 * Opens a file or folder like a double click in the system's file manager would: through
	 * java.awt.Desktop, or else through explorer (Windows), open (macOS) or xdg-open.
	 */
	public static void openWithDesktop(File target) {
		// A missing target stops here with a logged error, before either way of opening is tried.
		if (!target.exists()) {
			Logger.get().logError("Actions", "Cannot open " + target.getAbsolutePath() + ", it does not exist.");
			return;
		}
		Logger.get().log("Actions", "Opening " + target.getAbsolutePath());
		try {
			// A headless or unsupported desktop skips straight to the system command. If
			// Desktop.open throws, for example when no application is associated with the file
			// type, the error is only logged and the system command is tried.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(target);
				return;
			}
		} catch (Exception e) {
			Logger.get().log("Actions", "The desktop could not open " + target.getAbsolutePath() + " (" + e.getMessage() + "), trying the system command");
		}

		// The command's result is not checked: its output is discarded and nothing waits for it to
		// end.
		String opener = OSUtils.isWindowsOs() ? "explorer.exe" : OSUtils.isMacOs() ? "open" : "xdg-open";
		StartApplicationAction.startProcess("Actions", Arrays.asList(opener, target.getAbsolutePath()), null);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("OpenFileAction.open_file"));
		container.addFile(3, (String) getData(KEY_FILE), (newValue) -> {
			updateData(KEY_FILE, (String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		// Checks the stored text before tag replacement, so a value whose replacement comes out
		// empty passes here and is then logged and skipped by doAction.
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return Messages.getString("OpenFileAction.error_no_file");
		}
		return super.getInvalidMessage();
	}
}
