/*
 * Runs PowerShell code on Windows, either from a .ps1 file or from text stored with the action.
 * The mode under "kM" and the text under "kS" are set together by setScript. On a run, doAction
 * fills tags into the text, builds a powershell.exe command and starts it with
 * StartApplicationAction.startProcess without waiting, so the script's output and exit code are
 * never seen. On other systems it only logs an error.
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
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javafx.scene.layout.Pane;

/**
 * Runs a PowerShell script file, or a script typed by the user, on Windows. Made and edited by
 * AddRunPowershellScriptStage.
 */
public class RunPowershellScriptAction extends BaseAction {

	public static final String TYPE = "RUN_POWERSHELL_SCRIPT_ACTION";
	public static final int MODE_FILE = 1;
	public static final int MODE_SCRIPT = 2;

	private static final String KEY_MODE = "kM";
	private static final String KEY_SCRIPT = "kS";

	public RunPowershellScriptAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Run PowerShell Script");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", true);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_MODE, MODE_FILE);
		addData(KEY_SCRIPT, "");
	}

	/**
	 * @param mode MODE_FILE (script is a path to a .ps1 file) or MODE_SCRIPT (script is the code)
	 */
	public void setScript(int mode, String script) {
		updateData(KEY_MODE, mode);
		updateData(KEY_SCRIPT, script);
	}

	public int getMode() {
		// Read through Number, so any numeric type the stored value has yields an int.
		return ((Number) getData(KEY_MODE)).intValue();
	}

	public String getScript() {
		return (String) getData(KEY_SCRIPT);
	}

	/**
	 * A typed script is handed over as -EncodedCommand (Base64 of UTF-16LE), so quotes and line
	 * breaks in it need no escaping.
	 */
	@Override
	public void doAction() {
		// Checked before the script is read, so an empty script on another system logs only this
		// error.
		if (!OSUtils.isWindowsOs()) {
			Logger.get().logError("PowerShell", "PowerShell scripts can only be run on Windows.");
			return;
		}
		String script = StateStore.formatWithStateReplacement(getScript());
		if (Tools.isNullOrEmpty(script)) {
			Logger.get().logError("PowerShell", "Cannot run an empty PowerShell script, skipping action");
			return;
		}
		// Any mode other than MODE_FILE is run as typed code.
		if (getMode() == MODE_FILE) {
			// -NoProfile skips the user's profile script, and Bypass lifts the execution policy
			// for this process only. The working directory is the script's folder, so relative
			// paths inside the script resolve from there.
			StartApplicationAction.startProcess("PowerShell", Arrays.asList("powershell.exe", "-NoProfile", "-ExecutionPolicy", "Bypass", "-File", script),
				new File(script).getAbsoluteFile().getParentFile());
		} else {
			// Each UTF-16 unit takes two bytes: "ls" becomes 4 bytes and then 8 Base64 characters.
			String encoded = Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE));
			StartApplicationAction.startProcess("PowerShell", Arrays.asList("powershell.exe", "-NoProfile", "-ExecutionPolicy", "Bypass", "-EncodedCommand", encoded), null);
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		if (getMode() == MODE_FILE) {
			container.addLabel(1, Messages.getString("RunPowershellScriptAction.run_file"));
			container.addLabelDark(3, getScript());
		} else {
			// \R matches any kind of line break, and the limit of 2 stops splitting after the
			// first one. A 75-character first line is shown as its first 60 characters followed by
			// "...".
			String firstLine = getScript().split("\\R", 2)[0];
			container.addLabel(1, Messages.getString("RunPowershellScriptAction.run_script"));
			container.addLabelDark(3, firstLine.length() > 60 ? firstLine.substring(0, 60) + "..." : firstLine);
		}
		return container;
	}

	@Override
	public boolean isValid() {
		if (Tools.isNullOrEmpty(getScript())) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty(getScript())) {
			return Messages.getString("RunPowershellScriptAction.error_no_script");
		}
		return super.getInvalidMessage();
	}
}
