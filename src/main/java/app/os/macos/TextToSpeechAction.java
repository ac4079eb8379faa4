/*
 * Keeps a text and an optional voice name as action data. When run, it fills state tags into the
 * text with StateStore, skips the run with a log entry if the result is empty, and starts "say"
 * through StartApplicationAction.startProcess. The voice flag is added only when a voice is set.
 * isValid and getInvalidMessage reject an action whose stored text is empty.
 */
package app.os.macos;

import app.categories.run.StartApplicationAction;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.StateStore;
import app.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.layout.Pane;

/**
 * Speaks a text aloud with the macOS "say" command, in the system voice or a chosen one. State
 * tags are filled in first. Made and edited by AddTextToSpeechStage.
 */
public class TextToSpeechAction extends BaseAction {

	public static final String TYPE = "TEXT_TO_SPEECH_ACTION";

	private static final String KEY_TEXT = "kT";
	private static final String KEY_VOICE = "kV";

	public TextToSpeechAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Text to Speech");
		setInfo("kColorIndex", 7);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", true);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_TEXT, "");
		addData(KEY_VOICE, "");
	}

	/**
	 * @param voice a voice name known to "say", or "" for the system voice
	 */
	public void setSpeech(String text, String voice) {
		updateData(KEY_TEXT, text);
		updateData(KEY_VOICE, voice);
	}

	public String getText() {
		return (String) getData(KEY_TEXT);
	}

	public String getVoice() {
		return (String) getData(KEY_VOICE);
	}

	@Override
	public void doAction() {
		// Replacement happens at run time, so the spoken text follows the current state values.
		// The emptiness check below looks at this replaced result, not at the stored text that
		// isValid checks.
		String text = StateStore.formatWithStateReplacement(getText());
		if (Tools.isNullOrEmpty(text)) {
			Logger.get().logError("Actions", "Cannot speak an empty text, skipping action");
			return;
		}
		ArrayList<String> command = new ArrayList<>(Arrays.asList("say"));
		// An empty or null voice leaves out -v entirely rather than passing an empty name.
		if (!Tools.isNullOrEmpty(getVoice())) {
			command.addAll(Arrays.asList("-v", getVoice()));
		}
		// "--" ends the options, so a text that starts with a dash, such as "-5 degrees", is
		// spoken instead of being read as a flag.
		command.addAll(Arrays.asList("--", text));
		StartApplicationAction.startProcess("Actions", command, null);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("TextToSpeechAction.say"));
		container.addLabelDark(3, getText());
		return container;
	}

	@Override
	public boolean isValid() {
		// Only the text is required. An empty voice is allowed and means the system voice.
		if (Tools.isNullOrEmpty(getText())) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty(getText())) {
			return Messages.getString("TextToSpeechAction.error_no_text");
		}
		return super.getInvalidMessage();
	}
}
