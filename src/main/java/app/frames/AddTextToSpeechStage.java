/*
 * Builds a form with a five-row wrapping text area for the speech and a one-line voice field. When
 * args carry a TextToSpeechAction, the fields are filled from it and confirming changes that same
 * object; otherwise confirming makes a new action. Either way EditActionFactory.finish hands the
 * result to the parent editor and closes the window.
 */
package app.frames;

import app.core.alert.MessageUtil;
import app.os.macos.TextToSpeechAction;
import app.utils.Tools;

import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Window that makes a text to speech action (macOS), or edits one (given as args[0] by
 * EditActionFactory). The voice may stay empty for the system voice.
 */
public class AddTextToSpeechStage extends TPStage {

	private final Stage parent;
	private final TextToSpeechAction editedAction;
	final TextArea textArea = new TextArea();
	final TextField voiceField = new TextField();

	public AddTextToSpeechStage(Stage parent, Object[] args) {
		this.parent = parent;
		// Null when args is null or args[0] is no TextToSpeechAction; this null selects the add
		// path in the constructor and in onConfirm.
		editedAction = EditActionFactory.getEditedAction(args, TextToSpeechAction.class);

		textArea.setPrefRowCount(5);
		textArea.setWrapText(true);
		voiceField.getStyleClass().add("StandardTextfield");
		if (editedAction != null) {
			textArea.setText(editedAction.getText());
			voiceField.setText(editedAction.getVoice());
		}

		Label textLabel = new Label(Messages.getString("AddTextToSpeechStage.text"));
		textLabel.getStyleClass().add("StandardLabel");
		Label voiceLabel = new Label(Messages.getString("AddTextToSpeechStage.voice"));
		voiceLabel.getStyleClass().add("StandardLabel");
		VBox content = new VBox(8, textLabel, textArea, voiceLabel, voiceField);
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_text_to_speech"), content, editedAction != null, (event) -> onConfirm());
	}

	private void onConfirm() {
		// The window stays open after the message, with what the user typed kept.
		if (Tools.isNullOrEmpty(textArea.getText())) {
			MessageUtil.showInfoMessage(Messages.getString("AddTextToSpeechStage.error_no_text"));
			return;
		}
		// Editing changes the existing object, so finish only makes the parent redraw it instead
		// of adding it again.
		TextToSpeechAction action = editedAction != null ? editedAction : new TextToSpeechAction();
		action.setSpeech(textArea.getText(), voiceField.getText().trim());
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
