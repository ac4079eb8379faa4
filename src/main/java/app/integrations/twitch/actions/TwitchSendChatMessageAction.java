/*
 * Sends one chat line to the user's own channel by opening a new TwitchWebSocket on each run,
 * which logs in, joins, sends the line and closes itself. The text stays in the action's data
 * under KEY_TEXT with its placeholders, and the inline text field writes each edit back through
 * setText.
 */
package app.integrations.twitch.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.twitch.TwitchApi;
import app.integrations.twitch.TwitchWebSocket;
import app.utils.StateStore;

import javafx.scene.layout.Pane;

import javax.websocket.DeploymentException;

/**
 * Sends a chat message to the user's own channel. State placeholders in the text are replaced when
 * the action runs.
 */
public class TwitchSendChatMessageAction extends BaseAction {

	private static final long serialVersionUID = -4707237380415815296L;

	public static final String TYPE = "KEY_TWITCH_SEND_CHAT_MESSAGE";

	public static final int THEME_COLOR_INDEX = 10;

	private static final String KEY_TEXT = "kTxt";

	public TwitchSendChatMessageAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("TouchObjectFrame.MenuItem_twitch_chat_message"));
		setInfo(COLOR_INDEX, THEME_COLOR_INDEX);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		setInfo(IS_ONHOLD, false);
		addData(KEY_TEXT, "");
	}

	public String getText() {
		return (String) getData(KEY_TEXT);
	}

	public void setText(String text) {
		updateData(KEY_TEXT, text);
	}

	@Override
	public void doAction() {
		try {
			// The line is built as "PRIVMSG #" plus the login name TwitchApi confirmed, then " :"
			// and the text after state replacement. For login "someuser" and the text "hello",
			// that gives "PRIVMSG #someuser :hello". Until the token is confirmed the login name
			// is empty.
			new TwitchWebSocket("PRIVMSG #" + TwitchApi.getLoginName() + " :" + StateStore.formatWithStateReplacement(getText()));
		} catch (DeploymentException e) {
			// When the connection cannot be made, the error is printed and no line is sent.
			// TwitchWebSocket has already logged it.
			e.printStackTrace();
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("TwitchSendChatMessageAction.prefix"));
		container.addText(InlineActionContainer.SECTION_END, getText(), value -> setText((String) value));
		return container;
	}
}
