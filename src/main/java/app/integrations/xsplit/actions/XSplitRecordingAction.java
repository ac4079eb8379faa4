/*
 * Stores one of three commands (start, stop or toggle) and, when run, posts it on PubSub with the
 * recording command type. The command lives in the action data under KEY_COMMAND. The editor
 * layout shows it as a localized name from getCommandNames. Both directions map by list index, so
 * COMMANDS and getCommandNames must list their entries in the same order.
 */
package app.integrations.xsplit.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.xsplit.XSplitServerThreadManager;
import app.integrations.xsplit.msg.XSplitCommandMessage;
import app.utils.PubSub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

/**
 * Starts, stops or toggles XSplit's recording.
 */
public class XSplitRecordingAction extends BaseAction {

	private static final long serialVersionUID = -1790013584150787094L;

	public static final String TYPE = "XSPLIT_RECORDING_ACTION";

	public static final String START = "start";
	public static final String STOP = "stop";
	public static final String TOGGLE = "toggle";

	/**
	 * Index i here matches index i of getCommandNames; for example, index 1 is STOP and the
	 * localized stop text.
	 */
	private static final List<String> COMMANDS = Arrays.asList(START, STOP, TOGGLE);

	private static final String KEY_COMMAND = "kV";

	public XSplitRecordingAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("ActionCat.xsplit") + ": " + Messages.getString("TouchObjectFrame.MenuItem_xsplit_recording_actions"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		// A new action starts as START, so the index lookups have a known value before any edit.
		addData(KEY_COMMAND, START);
	}

	/**
	 * @param command "start", "stop" or "toggle"
	 */
	public void setCommand(String command) {
		updateData(KEY_COMMAND, command);
	}

	public String getCommand() {
		return (String) getData(KEY_COMMAND);
	}

	@Override
	public void doAction() {
		PubSub.get().post(new XSplitCommandMessage(XSplitServerThreadManager.CMD_RECORDING, getCommand()));
	}

	private static ArrayList<String> getCommandNames() {
		return new ArrayList<>(Arrays.asList(Messages.getString("General_start"), Messages.getString("General_stop"), Messages.getString("General_toggle")));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> names = getCommandNames();
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		// A command not in COMMANDS gives indexOf -1, which Math.max turns into 0, so the list
		// shows the start text. Picking a name maps back the same way: the stop text gives index 1
		// and stores STOP, while a value not among the names, null included, stores START.
		container.addList(InlineActionContainer.SECTION_END, String.class, names.get(Math.max(0, COMMANDS.indexOf(getCommand()))), names,
				value -> setCommand(COMMANDS.get(Math.max(0, names.indexOf(value)))));
		return container;
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		// Uses the same index mapping as the layout, so an unknown command is described as start.
		return getCommandNames().get(Math.max(0, COMMANDS.indexOf(getCommand())));
	}
}
