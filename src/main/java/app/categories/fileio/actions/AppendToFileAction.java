/*
 * Appends a stored text to a stored file when the action runs, and builds the editor row that
 * edits the text, the mode and the path. doAction resolves state tags in the path and stops if the
 * result is empty. It then resolves the text, adds a line separator in new-line mode when the file
 * already holds bytes, creates the parent folders and writes with CREATE and APPEND. isValid and
 * getInvalidMessage look at the stored path before any replacement.
 */
package app.categories.fileio.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.objects.IntString;
import app.frames.Messages;
import app.utils.StateStore;
import app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.layout.Pane;

/**
 * Adds a text to the end of a file, either on a new line or directly after the last character.
 * The file and its folders are created when missing. State tags are filled in first.
 */
public class AppendToFileAction extends BaseAction {

	public static final String TYPE = "APPEND_TO_FILE_ACTION";
	/**
	 * Mode values stored under KEY_MODE. doAction treats every value other than MODE_NEW_LINE as
	 * direct, while the editor shows every value other than MODE_DIRECT as new line.
	 */
	public static final int MODE_NEW_LINE = 1;
	public static final int MODE_DIRECT = 2;

	private static final String KEY_FILE = "kF";
	private static final String KEY_TEXT = "kT";
	private static final String KEY_MODE = "kM";

	public AppendToFileAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Append to File");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_FILE, "");
		addData(KEY_TEXT, "");
		addData(KEY_MODE, MODE_NEW_LINE);
	}

	/**
	 * In new-line mode a line separator goes before the text, except when the file is missing or
	 * empty, so the first line is not blank.
	 */
	@Override
	public void doAction() {
		// The empty check runs on the resolved path, not on the stored one.
		String path = StateStore.formatWithStateReplacement((String) getData(KEY_FILE));
		if (Tools.isNullOrEmpty(path)) {
			Logger.get().logError("Actions", "Cannot append to a file when no file has been set, skipping action");
			return;
		}
		String text = StateStore.formatWithStateReplacement((String) getData(KEY_TEXT));

		File file = new File(path);
		// File.length() is also 0 for a missing file, so both cases skip the separator: a file
		// holding "a" plus the text "b" gives "a", separator, "b", while an empty file gives just
		// "b". Casting through Number accepts any numeric type the stored mode comes back as.
		if (((Number) getData(KEY_MODE)).intValue() == MODE_NEW_LINE && file.length() > 0) {
			text = System.lineSeparator() + text;
		}
		try {
			// The absolute form gives a bare file name the working folder as its parent; if mkdirs
			// fails, Files.write throws and the error is logged.
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			Logger.get().logError("Actions", "Could not append to the file " + path + ": " + e.getMessage());
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<IntString> modes = new ArrayList<>();
		modes.add(new IntString(MODE_NEW_LINE, Messages.getString("AppendToFileAction.as_new_line")));
		modes.add(new IntString(MODE_DIRECT, Messages.getString("AppendToFileAction.directly")));
		// Index 1 is the direct entry and index 0 the new-line entry, so the order of the adds
		// above must stay.
		IntString current = ((Number) getData(KEY_MODE)).intValue() == MODE_DIRECT ? modes.get(1) : modes.get(0);

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("AppendToFileAction.append"));
		container.addText(2, (String) getData(KEY_TEXT), (newValue) -> {
			updateData(KEY_TEXT, (String) newValue);
		});
		container.addList(2, IntString.class, current, modes, (newValue) -> {
			updateData(KEY_MODE, ((IntString) newValue).getKey());
		});
		container.addLabel(2, Messages.getString("AppendToFileAction.to_file"));
		container.addFileValueEnabled(3, (String) getData(KEY_FILE), new ArrayList<>(Arrays.asList("*.txt", "*.*")), (newValue) -> {
			updateData(KEY_FILE, (String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return Messages.getString("AppendToFileAction.error_no_file");
		}
		return super.getInvalidMessage();
	}
}
