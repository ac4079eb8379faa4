/*
 * Stores one function id in the action data. When run, it finds that id in FUNCTION_IDS and runs
 * the AppleScript at the same index in SCRIPTS through AppleFunctions.runAppleScript, which waits
 * for osascript to end. The two arrays are matched only by position, so an id added to one needs
 * its script at the same index in the other. The layout shows the function's localized name.
 */
package app.os.macos;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/**
 * One of the macOS functions of AddAppleSpecialActionStage: media control of the Music app or
 * Spotify, and the system volume. Each runs a short AppleScript.
 */
public class AppleSpecialAction extends BaseAction {

	public static final String TYPE = "APPLE_SPECIAL_ACTION";

	/**
	 * Function ids, stored with the action, with their messages keys and scripts, by index.
	 */
	public static final String[] FUNCTION_IDS = { "music_play_pause", "music_next", "music_previous", "music_stop",
		"spotify_play_pause", "spotify_next", "spotify_previous", "volume_up", "volume_down", "volume_mute" };
	/**
	 * Same length and order as FUNCTION_IDS. The volume scripts read the current output volume and
	 * add or subtract 6. The mute script flips the muted flag, so running it twice restores the
	 * first state.
	 */
	private static final String[] SCRIPTS = {
		"tell application \"Music\" to playpause",
		"tell application \"Music\" to next track",
		"tell application \"Music\" to previous track",
		"tell application \"Music\" to stop",
		"tell application \"Spotify\" to playpause",
		"tell application \"Spotify\" to next track",
		"tell application \"Spotify\" to previous track",
		"set volume output volume ((output volume of (get volume settings)) + 6)",
		"set volume output volume ((output volume of (get volume settings)) - 6)",
		"set volume output muted (not (output muted of (get volume settings)))" };

	private static final String KEY_FUNCTION = "kF";

	public AppleSpecialAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Apple Function");
		setInfo("kColorIndex", 7);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", true);
		setInfo("kIsOnHoldReady", false);
		// A new action starts with the first function, music_play_pause.
		addData(KEY_FUNCTION, FUNCTION_IDS[0]);
	}

	public void setFunction(String functionId) {
		updateData(KEY_FUNCTION, functionId);
	}

	public String getFunction() {
		return (String) getData(KEY_FUNCTION);
	}

	/**
	 * @return the shown name of a function id
	 */
	public static String getFunctionName(String functionId) {
		// The key is built from the id, so each id in FUNCTION_IDS needs a matching messages
		// entry, for example "AppleSpecialAction.volume_up".
		return Messages.getString("AppleSpecialAction." + functionId);
	}

	@Override
	public void doAction() {
		// A linear search over the ids. The result of runAppleScript is not used here because that
		// method logs its own failures.
		for (int i = 0; i < FUNCTION_IDS.length; i++) {
			if (FUNCTION_IDS[i].equals(getFunction())) {
				AppleFunctions.runAppleScript(SCRIPTS[i]);
				return;
			}
		}
		// Only reached when the stored id matches none of FUNCTION_IDS, as can happen with loaded
		// data; nothing runs then.
		Logger.get().logError("Apple Script", "Unknown Apple function: " + getFunction());
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("AppleSpecialAction.apple_function"));
		container.addLabelDark(3, getFunctionName(getFunction()));
		return container;
	}
}
