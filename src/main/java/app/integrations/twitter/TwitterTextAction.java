/*
 * Base for Twitter actions that keep one text in their data. The editor row edits that text.
 * isValid and getInvalidMessage reject blank text using the subclass's message key. doAction fills
 * in states in the text and then hands it to the subclass's send.
 */
package app.integrations.twitter;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.utils.StateStore;

import javafx.scene.layout.Pane;

/**
 * A Twitter action that sends one text. States and values in the text are filled in when the action
 * runs.
 */
public abstract class TwitterTextAction extends BaseAction {

	private static final long serialVersionUID = 5260838116542130367L;

	private static final String KEY_TEXT = "kT";

	/** The message key shown when the text is empty. */
	private final String emptyMessageKey;

	protected TwitterTextAction(String type, String nameKey, String emptyMessageKey) {
		this.emptyMessageKey = emptyMessageKey;
		setInfo(ACTION_TYPE, type);
		// The shown name is the Twitter category label, then a colon, then the subclass's menu
		// label.
		setInfo(NAME, Messages.getString("ActionCat.twitter") + ": " + Messages.getString(nameKey));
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
		// States are filled in each time the action runs, so the sent text holds the values
		// current at run time, not those at editing time.
		send(StateStore.formatWithStateReplacement(getText()));
	}

	/** Sends the filled-in text to Twitter. */
	protected abstract void send(String text);

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		container.addText(InlineActionContainer.SECTION_END, getText(), value -> {
			setText((String) value);
			// The error label is checked again after each edit, so it appears or clears as soon as
			// the text turns blank or filled.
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
		// Text made only of spaces counts as empty. The base class's checks run only once the text
		// passes this test.
		return !getText().trim().isEmpty() && super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		// This is the same blank test as isValid, so the subclass's empty-text message comes
		// before any message from the base class.
		if (getText().trim().isEmpty()) {
			return Messages.getString(emptyMessageKey);
		}
		return super.getInvalidMessage();
	}
}
