/*
 * Starts a program, batch file, shortcut or shell script chosen in a file picker, with arguments
 * typed in a text field. doAction fills tags into both, splits the arguments with splitArguments,
 * wraps the path in the launcher the stored run type needs, and hands the command to startProcess.
 * The other run actions here also use startProcess to launch processes without waiting. The run
 * type defaults to the current system's application type.
 */
package app.categories.run;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.OSUtils;
import app.utils.StateStore;
import app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

/**
 * Starts a program or a script without waiting for it. The run type is chosen by the menu entry
 * (setRunType) and stored with the action: 1 application, 2 batch file, 3 shortcut on Windows;
 * 11 application and 12 shell script on the other systems.
 */
public class StartApplicationAction extends BaseAction {

	public static final String TYPE = "START_APPLICATION_ACTION";
	public static final int RUN_TYPE_WIN_APPLICATION = 1;
	public static final int RUN_TYPE_WIN_BATCH = 2;
	public static final int RUN_TYPE_WIN_SHORTCUT = 3;
	public static final int RUN_TYPE_APPLICATION = 11;
	public static final int RUN_TYPE_SHELL_SCRIPT = 12;

	private static final String KEY_RUN_TYPE = "kR";
	private static final String KEY_FILE = "kF";
	private static final String KEY_ARGUMENTS = "kA";

	public StartApplicationAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Start Application");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_RUN_TYPE, OSUtils.isWindowsOs() ? RUN_TYPE_WIN_APPLICATION : RUN_TYPE_APPLICATION);
		addData(KEY_FILE, "");
		addData(KEY_ARGUMENTS, "");
	}

	public void setRunType(int runType) {
		updateData(KEY_RUN_TYPE, runType);
	}

	private int getRunType() {
		return ((Number) getData(KEY_RUN_TYPE)).intValue();
	}

	@Override
	public void doAction() {
		String path = StateStore.formatWithStateReplacement((String) getData(KEY_FILE));
		if (Tools.isNullOrEmpty(path)) {
			Logger.get().logError("Run Application", "Cannot start an application when no file has been set, skipping action");
			return;
		}
		// Arguments are tag-filled before splitting, so a tag whose value contains spaces turns
		// into several arguments unless the tag is wrapped in double quotes.
		List<String> arguments = splitArguments(StateStore.formatWithStateReplacement((String) getData(KEY_ARGUMENTS)));

		ArrayList<String> command = new ArrayList<>();
		switch (getRunType()) {
			case RUN_TYPE_WIN_BATCH:
				// cmd.exe /c runs the batch file; the arguments appended after the path reach the
				// batch file.
				command.addAll(Arrays.asList("cmd.exe", "/c", path));
				break;
			case RUN_TYPE_WIN_SHORTCUT:
				// start opens the shortcut as a double click would. The empty "" fills start's
				// window-title slot, which would otherwise take a quoted path as the title.
				command.addAll(Arrays.asList("cmd.exe", "/c", "start", "\"\"", path));
				break;
			case RUN_TYPE_SHELL_SCRIPT:
				command.addAll(Arrays.asList("sh", path));
				break;
			case RUN_TYPE_APPLICATION:
				// A macOS .app bundle is a folder, so it is started through open -a. "--args" is
				// added only when there are arguments, giving for example open -a
				// /Applications/X.app --args -v.
				if (OSUtils.isMacOs() && path.toLowerCase().endsWith(".app")) {
					command.addAll(Arrays.asList("open", "-a", path));
					if (!arguments.isEmpty()) {
						command.add("--args");
					}
				} else {
					command.add(path);
				}
				break;
			case RUN_TYPE_WIN_APPLICATION:
			default:
				command.add(path);
				break;
		}
		command.addAll(arguments);

		// The working directory is the file's folder; for a bare name such as "notepad" that is
		// the current directory.
		startProcess("Run Application", command, new File(path).getAbsoluteFile().getParentFile());
	}

	/**
	 * Starts a process without waiting for it; its output is discarded. Failures are logged.
	 *
	 * @param tag log tag
	 * @param command program and arguments
	 * @param workingDir working directory, or null for the current one
	 * @return the started process, or null when it could not start
	 */
	public static Process startProcess(String tag, List<String> command, File workingDir) {
		Logger.get().log(tag, "Starting: " + String.join(" ", command));
		try {
			ProcessBuilder builder = new ProcessBuilder(command);
			// A folder that does not exist is ignored, and the child inherits this process's
			// current directory instead of failing.
			if (workingDir != null && workingDir.isDirectory()) {
				builder.directory(workingDir);
			}
			// Discarding both streams means nothing has to read them, so a child that writes a lot
			// cannot stall on a full pipe; callers get no output to show.
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			builder.redirectError(ProcessBuilder.Redirect.DISCARD);
			return builder.start();
		} catch (IOException | SecurityException e) {
			// command must hold at least the program name, and every caller here passes one.
			Logger.get().logError(tag, "Could not start " + command.get(0) + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Splits an argument line at spaces; double quotes keep spaces inside one argument, e.g.
	 * {@code -a "my file.txt"} gives two arguments.
	 */
	static List<String> splitArguments(String line) {
		ArrayList<String> result = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		boolean inQuotes = false;
		boolean hasArgument = false;
		// Tracing a"b c"d e: quotes toggle the mode and are not kept, the space inside the quotes
		// is appended, and the unquoted space ends the argument, giving "ab cd" and "e".
		for (char c : line.toCharArray()) {
			if (c == '"') {
				inQuotes = !inQuotes;
				// Setting hasArgument on a quote lets "" produce an empty argument; an unclosed
				// quote keeps everything after it in one argument.
				hasArgument = true;
			} else if (Character.isWhitespace(c) && !inQuotes) {
				if (hasArgument) {
					result.add(current.toString());
					current.setLength(0);
					hasArgument = false;
				}
			} else {
				current.append(c);
				hasArgument = true;
			}
		}
		// The last argument has no trailing space to end it; an empty or all-blank line gives an
		// empty list.
		if (hasArgument) {
			result.add(current.toString());
		}
		return result;
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		String prefix;
		switch (getRunType()) {
			case RUN_TYPE_WIN_BATCH:
				prefix = Messages.getString("StartApplicationAction.run_batch");
				break;
			case RUN_TYPE_WIN_SHORTCUT:
				prefix = Messages.getString("StartApplicationAction.open_shortcut");
				break;
			case RUN_TYPE_SHELL_SCRIPT:
				prefix = Messages.getString("StartApplicationAction.run_script");
				break;
			default:
				prefix = Messages.getString("StartApplicationAction.start_application");
				break;
		}

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, prefix);
		container.addFile(2, (String) getData(KEY_FILE), (newValue) -> {
			updateData(KEY_FILE, (String) newValue);
		});
		container.addLabel(2, Messages.getString("StartApplicationAction.with_arguments"));
		container.addText(3, (String) getData(KEY_ARGUMENTS), (newValue) -> {
			updateData(KEY_ARGUMENTS, (String) newValue);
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
			return Messages.getString("StartApplicationAction.error_no_file");
		}
		return super.getInvalidMessage();
	}
}
