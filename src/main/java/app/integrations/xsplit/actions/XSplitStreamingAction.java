/*
 * Stores an output and a start/stop flag. When run, it posts the output on PubSub with either the
 * start-broadcast or the stop-broadcast command type. The editor shows a start/stop list and a
 * list of the eight outputs in OUTPUTS, and both write straight into the action data.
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

import javafx.scene.layout.Pane;

/**
 * Starts or stops an XSplit broadcast to the chosen output.
 */
public class XSplitStreamingAction extends BaseAction {

	private static final long serialVersionUID = 4402466283390870317L;

	public static final String TYPE = "XSPLIT_STREAMING_ACTION";

	private static final ArrayList<String> OUTPUTS = new ArrayList<>(Arrays.asList(XSplitServerThreadManager.OUTPUT_TWITCH,
			XSplitServerThreadManager.OUTPUT_YOUTUBE, XSplitServerThreadManager.OUTPUT_FACEBOOK, XSplitServerThreadManager.OUTPUT_YOUNOW,
			XSplitServerThreadManager.OUTPUT_USTREAM, XSplitServerThreadManager.OUTPUT_RESTREAM, XSplitServerThreadManager.OUTPUT_CUSTOM_RTMP,
			XSplitServerThreadManager.OUTPUT_PERISCOPE));

	private static final String KEY_OUTPUT = "kO";
	private static final String KEY_START = "kV";

	public XSplitStreamingAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("ActionCat.xsplit") + ": " + Messages.getString("TouchObjectFrame.MenuItem_xsplit_streaming_actions"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		// New actions default to OUTPUT_TWITCH with the start flag set.
		addData(KEY_OUTPUT, XSplitServerThreadManager.OUTPUT_TWITCH);
		addData(KEY_START, true);
	}

	public String getOutput() {
		return (String) getData(KEY_OUTPUT);
	}

	public boolean isStart() {
		// The flag is stored as a Boolean and unboxed here. The constructor always sets it, so it
		// is present from the start.
		return (Boolean) getData(KEY_START);
	}

	@Override
	public void doAction() {
		// A true flag picks the start-broadcast command and a false flag the stop-broadcast
		// command; the body is the output in both cases.
		PubSub.get().post(new XSplitCommandMessage(isStart() ? XSplitServerThreadManager.CMD_START_BROADCAST : XSplitServerThreadManager.CMD_STOP_BROADCAST,
				getOutput()));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> commands = new ArrayList<>(Arrays.asList(Messages.getString("General_start"), Messages.getString("General_stop")));
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		// Index 0 is the start text and index 1 the stop text. Only picking the stop text stores
		// false; any other value, null included, gives an indexOf other than 1 and stores true.
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, commands.get(isStart() ? 0 : 1), commands,
				value -> updateData(KEY_START, commands.indexOf(value) != 1));
		container.addList(InlineActionContainer.SECTION_END, String.class, getOutput(), OUTPUTS, value -> {
			// A null output selection keeps the stored output.
			if (value != null) {
				updateData(KEY_OUTPUT, value);
			}
		});
		return container;
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		// For example, a true flag gives the localized start text, a space, and the raw output
		// value.
		return Messages.getString(isStart() ? "General_start" : "General_stop") + " " + getOutput();
	}
}
