/*
 * Reads a file chosen in the editor and hands its whole text to StateAwarenessManager as the new
 * value of a chosen custom state. The state is kept as JSON text under KEY_STATE and rebuilt by
 * getState on each call, so doAction, getId, the editor and the checks all see the same stored
 * choice. When that rebuild throws, getState returns null, which makes the action invalid and
 * makes doAction log and stop.
 */
package app.categories.fileio.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;
import app.utils.StateStore;
import app.utils.Tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javafx.scene.layout.Pane;

/**
 * Reads a whole text file (UTF-8) into a custom state. The chosen state is stored as its JSON
 * text, as the other state actions do.
 */
public class FileContentsToStateAction extends BaseAction {

	public static final String TYPE = "FILE_CONTENTS_TO_STATE_ACTION";

	private static final String KEY_FILE = "kF";
	private static final String KEY_STATE = "kS";

	public FileContentsToStateAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "File Contents to State");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_FILE, "");
		addData(KEY_STATE, "");
	}

	@Override
	public void doAction() {
		// The state is checked before the path, so a run with neither set reports the missing
		// state.
		CustomState state = getState();
		if (state == null) {
			Logger.get().logError("State System", "Cannot write file contents to a not existing Global State");
			return;
		}
		String path = StateStore.formatWithStateReplacement((String) getData(KEY_FILE));
		if (Tools.isNullOrEmpty(path)) {
			Logger.get().logError("Actions", "Cannot read a file when no file has been set, skipping action");
			return;
		}
		try {
			// The whole file is read into memory and decoded as UTF-8; any IOException, including
			// a missing file, leaves the state unchanged.
			String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
			StateAwarenessManager.getInstance().updateState(state.getId(), text);
		} catch (IOException e) {
			Logger.get().logError("Actions", "Could not read the file " + path + ": " + e.getMessage());
		}
	}

	/**
	 * @return the id of the target custom state, or "" when none is chosen
	 */
	public String getId() {
		CustomState state = getState();
		return state == null ? "" : state.getId();
	}

	private CustomState getState() {
		try {
			// Any exception from parsing counts as no state chosen.
			return CustomState.fromJsonString((String) getData(KEY_STATE));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("FileContentsToStateAction.read_file"));
		container.addFile(2, (String) getData(KEY_FILE), (newValue) -> {
			updateData(KEY_FILE, (String) newValue);
		});
		container.addLabel(2, Messages.getString("FileContentsToStateAction.to_state"));
		container.addList(3, CustomState.class, getState(), CustomStateManager.getInstance().getStates(), (newValue) -> {
			// The choice is stored as the state's JSON so getState can rebuild it later.
			updateData(KEY_STATE, ((CustomState) newValue).getJson().toString());
		});
		return container;
	}

	@Override
	public boolean isValid() {
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE)) || getState() == null) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		// The file is checked first, so with both missing the file message is shown.
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return Messages.getString("FileContentsToStateAction.error_no_file");
		}
		if (getState() == null) {
			return Messages.getString("FileContentsToStateAction.error_no_state");
		}
		return super.getInvalidMessage();
	}
}
