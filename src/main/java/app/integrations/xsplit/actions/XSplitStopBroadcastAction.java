package app.integrations.xsplit.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.xsplit.XSplitServerThreadManager;
import app.integrations.xsplit.msg.XSplitCommandMessage;
import app.utils.PubSub;

import javafx.scene.layout.Pane;

/**
 * Stops the XSplit broadcast to one output ("Twitch", "YouTube" or "Facebook"), set by the menu entry that created the action.
 */
public class XSplitStopBroadcastAction extends BaseAction {

	private static final long serialVersionUID = 8136620845418896314L;

	public static final String TYPE = "XSPLIT_STOP_BROADCAST_ACTION";

	private static final String KEY_OUTPUT = "kO";

	public XSplitStopBroadcastAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("ActionCat.xsplit"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		addData(KEY_OUTPUT, "");
	}

	/**
	 * @param stream the output, e.g. "Twitch"
	 */
	public void setBroadCastStream(String stream) {
		updateData(KEY_OUTPUT, stream);
	}

	public String getBroadCastStream() {
		return (String) getData(KEY_OUTPUT);
	}

	@Override
	public void doAction() {
		PubSub.get().post(new XSplitCommandMessage(XSplitServerThreadManager.CMD_STOP_BROADCAST, getBroadCastStream()));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		container.addLabelDark(InlineActionContainer.SECTION_END, getUserDataString());
		return container;
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		// Twitch, YouTube and Facebook have their own menu text; other outputs are named plainly.
		String text = Messages.getString("TouchObjectFrame.MenuItem_stop_" + getBroadCastStream().toLowerCase() + "_broadcast");
		return text.startsWith("!") ? Messages.getString("General_stop") + " " + getBroadCastStream() : text;
	}
}
