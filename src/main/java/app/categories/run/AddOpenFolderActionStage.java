/*
 * Dialog for an open folder action: a text field with a browse button. Confirming writes the
 * trimmed path into the action passed in for editing, or into a new one, and hands it to
 * EditActionFactory.finish. The browse dialog starts in the last folder remembered in Pref and
 * updates that memory with the folder picked.
 */
package app.categories.run;

import app.core.alert.MessageUtil;
import app.core.utilities.Pref;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.utils.Tools;

import java.io.File;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

/**
 * Window that makes an open folder action, or edits one (given as args[0] by EditActionFactory).
 */
public class AddOpenFolderActionStage extends TPStage {

	private final Stage parent;
	/**
	 * Null when the window makes a new action; its presence also tells setupWindow and finish that
	 * this is an edit.
	 */
	private final OpenFolderAction editedAction;
	final TextField folderField = new TextField();

	public AddOpenFolderActionStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, OpenFolderAction.class);

		folderField.getStyleClass().add("StandardTextfield");
		if (editedAction != null) {
			folderField.setText(editedAction.getFolder());
		}
		Button browseButton = new Button("...");
		browseButton.setOnAction((event) -> chooseFolder());
		HBox.setHgrow(folderField, Priority.ALWAYS);

		Label label = new Label(Messages.getString("AddOpenFolderActionStage.folder"));
		label.getStyleClass().add("StandardLabel");
		VBox content = new VBox(8, label, new HBox(8, folderField, browseButton));
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_open_folder"), content, editedAction != null, (event) -> onConfirm());
	}

	private void chooseFolder() {
		DirectoryChooser chooser = new DirectoryChooser();
		File lastPath = new File(Pref.get().getLastPathFileIo());
		// The remembered path is used only if it is still an existing folder; otherwise the
		// chooser falls back to its own default start.
		if (lastPath.isDirectory()) {
			chooser.setInitialDirectory(lastPath);
		}
		File chosen = chooser.showDialog(this);
		if (chosen != null) {
			folderField.setText(chosen.getAbsolutePath());
			// The chosen folder itself is remembered, not its parent, so the next browse opens
			// inside it.
			Pref.get().setLastPathFileIo(chosen.getAbsolutePath());
		}
	}

	private void onConfirm() {
		// An empty field stops here with a message, and the window stays open for another try.
		if (Tools.isNullOrEmpty(folderField.getText())) {
			MessageUtil.showInfoMessage(Messages.getString("AddOpenFolderActionStage.error_no_folder"));
			return;
		}
		// Editing writes into the same action object that was passed in, not a copy.
		OpenFolderAction action = editedAction != null ? editedAction : new OpenFolderAction();
		action.setFolder(folderField.getText().trim());
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
