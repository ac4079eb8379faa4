/*
 * Button event whose actions run when an incoming chat line contains the stored text, with both
 * lowered to lower case before comparing. The editor row edits that text directly.
 */
package app.integrations.twitch.events;

import app.core.api.InlineActionContainer;
import app.frames.Messages;
import app.integrations.twitch.msg.TwitchChatMessage;
import app.integrations.twitch.msg.TwitchEventMessage;

import javafx.scene.layout.Pane;

/**
 * Runs when a chat line comes in that contains the set text, ignoring case. Without a text every
 * chat line runs it.
 */
public class OnNewTwitchChatMessageEvent extends TwitchEvent {

	private static final long serialVersionUID = 3290771804366712470L;

	/**
	 * Taking the chat message's event type lets TwitchEvent.matches pair this event with
	 * TwitchChatMessage.
	 */
	public static final String TYPE = TwitchChatMessage.EVENT_TYPE;

	private static final String KEY_TEXT = "kTxt";

	public OnNewTwitchChatMessageEvent() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_twitch_on_chat_message"));
		// Empty text is the start value, and every string contains the empty string, so a new
		// event matches every chat line that has text.
		addData(KEY_TEXT, "");
	}

	public String getText() {
		return (String) getData(KEY_TEXT);
	}

	public void setText(String text) {
		updateData(KEY_TEXT, text);
	}

	@Override
	protected boolean isMatching(TwitchEventMessage message) {
		String chatLine = ((TwitchChatMessage) message).getMessage().getMessage();
		// A line with no text never matches, even when the filter is empty. Lowering both sides
		// makes "GG" match "gg wp".
		return chatLine != null && chatLine.toLowerCase().contains(getText().toLowerCase());
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getUserDataString());
		container.addLabel(InlineActionContainer.SECTION_MIDDLE, Messages.getString("OnNewTwitchChatMessageEvent.label_containing"));
		container.addSimpleText(InlineActionContainer.SECTION_END, getText(), value -> setText((String) value));
		return container;
	}
}
