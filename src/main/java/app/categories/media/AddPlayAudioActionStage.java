/*
 * Dialog for a play audio action: a path field with a browse button, and a volume slider from 0 to
 * 100. When editing, both controls start from the action's stored path and volume. Confirming
 * rounds the slider, writes both values through setAudio into that action or a new one, and passes
 * it to EditActionFactory.finish. The browse dialog opens in the last folder kept in Pref and
 * remembers the parent folder of the file picked.
 */
package app.categories.media;

import app.categories.media.actions.PlayAudioAction;
import app.core.alert.MessageUtil;
import app.core.utilities.Pref;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.utils.Tools;

import java.io.File;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Window that makes a play audio action from an audio file (or an http(s) URL) and a volume, or
 * edits one (given as args[0] by EditActionFactory).
 */
public class AddPlayAudioActionStage extends TPStage {

	private final Stage parent;
	/**
	 * Null when the window makes a new action; its presence also tells setupWindow and finish that
	 * this is an edit.
	 */
	private final PlayAudioAction editedAction;
	final TextField fileField = new TextField();
	/**
	 * The range 0 to 100 and the default of 100 match the volume percentage PlayAudioAction
	 * stores; a major tick unit of 25 gives labels at 0, 25, 50, 75 and 100.
	 */
	final Slider volumeSlider = new Slider(0, 100, 100);

	public AddPlayAudioActionStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, PlayAudioAction.class);

		fileField.getStyleClass().add("StandardTextfield");
		Button browseButton = new Button("...");
		browseButton.setOnAction((event) -> chooseFile());
		HBox.setHgrow(fileField, Priority.ALWAYS);

		volumeSlider.setShowTickLabels(true);
		volumeSlider.setMajorTickUnit(25);

		if (editedAction != null) {
			// Filled before the layout is built, so the window opens showing the stored values.
			fileField.setText(editedAction.getAudioFile());
			volumeSlider.setValue(editedAction.getVolumePercentage());
		}

		Label fileLabel = new Label(Messages.getString("AddPlayAudioActionStage.audio_file_or_url"));
		fileLabel.getStyleClass().add("StandardLabel");
		Label volumeLabel = new Label(Messages.getString("AddPlayAudioActionStage.volume"));
		volumeLabel.getStyleClass().add("StandardLabel");
		VBox content = new VBox(8, fileLabel, new HBox(8, fileField, browseButton), volumeLabel, volumeSlider);
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_play_audio"), content, editedAction != null, (event) -> onConfirm());
	}

	private void chooseFile() {
		FileChooser chooser = new FileChooser();
		// Only these audio extensions are offered, so a URL cannot be picked here and has to be
		// typed into the field.
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(Messages.getString("AddPlayAudioActionStage.audio_files"), "*.mp3", "*.wav", "*.aac", "*.m4a", "*.aiff"));
		File lastPath = new File(Pref.get().getLastPathFileIo());
		// The remembered path is used only if it still names an existing folder; otherwise the
		// chooser keeps its own starting place.
		if (lastPath.isDirectory()) {
			chooser.setInitialDirectory(lastPath);
		}
		File chosen = chooser.showOpenDialog(this);
		if (chosen != null) {
			fileField.setText(chosen.getAbsolutePath());
			// getParent is null for a file with no parent path, and then the remembered folder is
			// left as it was.
			if (chosen.getParent() != null) {
				Pref.get().setLastPathFileIo(chosen.getParent());
			}
		}
	}

	private void onConfirm() {
		if (Tools.isNullOrEmpty(fileField.getText())) {
			MessageUtil.showInfoMessage(Messages.getString("AddPlayAudioActionStage.error_no_file"));
			return;
		}
		PlayAudioAction action = editedAction != null ? editedAction : new PlayAudioAction();
		// The slider is continuous, so its value is rounded to a whole percent, for example 62.6
		// becomes 63. The path is trimmed of surrounding spaces.
		action.setAudio(fileField.getText().trim(), (int) Math.round(volumeSlider.getValue()));
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
