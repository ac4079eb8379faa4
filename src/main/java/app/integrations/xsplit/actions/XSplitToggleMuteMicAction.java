/*
 * Posts a toggle-mic-mute command with an empty body on PubSub each time it runs. It keeps no
 * action data, so there is nothing to configure.
 */
package app.integrations.xsplit.actions;

import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.xsplit.XSplitServerThreadManager;
import app.integrations.xsplit.msg.XSplitCommandMessage;
import app.utils.PubSub;

/**
 * Mutes XSplit's microphone when it is heard, and unmutes it when it is muted.
 */
public class XSplitToggleMuteMicAction extends BaseAction {

	private static final long serialVersionUID = -3350760931416373208L;

	public static final String TYPE = "XSPLIT_TOGGLE_MUTE_MIC_ACTION";

	public XSplitToggleMuteMicAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("TouchObjectFrame.MenuItem_xsplit_mute_microphone"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
	}

	@Override
	public void doAction() {
		PubSub.get().post(new XSplitCommandMessage(XSplitServerThreadManager.CMD_TOGGLE_MIC_MUTE, ""));
	}

	@Override
	public String getTypeString() {
		// The type shown is only the XSplit category text, while NAME holds the menu item text.
		return Messages.getString("ActionCat.xsplit");
	}
}
