package app.integrations.twitter;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.utils.StateStore;

import javafx.scene.layout.Pane;

/**
 * Posts a tweet. States and values in the text are filled in when the action runs.
 */
public class TwitterTweetAction extends BaseAction {

	private static final long serialVersionUID = -607722419522468734L;

	public static final String TYPE = "TWITTER_TWEET_ACTION";

	private static final String KEY_TEXT = "kT";

	public TwitterTweetAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("ActionCat.twitter") + ": " + Messages.getString("TouchObjectFrame.MenuItem_twitter_tweet"));
		setInfo(COLOR_INDEX, 13);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		addData(KEY_TEXT, "");
	}

	public void setText(String text) {
		updateData(KEY_TEXT, text);
	}

	public String getText() {
		return (String) getData(KEY_TEXT);
	}

	@Override
	public void doAction() {
		TwitterApi.tweet(StateStore.formatWithStateReplacement(getText()));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		container.addText(InlineActionContainer.SECTION_END, getText(), value -> {
			setText((String) value);
			reEvaluateErrorLabel(errorLabel);
		});
		return container;
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		return getText();
	}

	@Override
	public boolean isValid() {
		return !getText().trim().isEmpty() && super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getText().trim().isEmpty()) {
			return Messages.getString("TwitterAction.no_text");
		}
		return super.getInvalidMessage();
	}
}
