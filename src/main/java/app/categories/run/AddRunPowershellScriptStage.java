/*
 * Dialog for a PowerShell action with two inputs: a .ps1 path with a browse button, or a
 * multi-line script typed in. Radio buttons in one toggle group pick the input, and bindings
 * disable the other input so only one is editable. Confirming stores the mode and the chosen text
 * through setScript, in the action being edited or a new one, then hands it to
 * EditActionFactory.finish.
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
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Window that makes a PowerShell action from a script file or a typed script, or edits one (given
 * as args[0] by EditActionFactory).
 */
public class AddRunPowershellScriptStage extends TPStage {

	private final Stage parent;
	/**
	 * Null when making a new action; non-null also marks the window as an edit for setupWindow and
	 * finish.
	 */
	private final RunPowershellScriptAction editedAction;
	/**
	 * Both options join one ToggleGroup in the constructor, so selecting one clears the other.
	 */
	final RadioButton fileOption = new RadioButton(Messages.getString("AddRunPowershellScriptStage.script_file"));
	final RadioButton scriptOption = new RadioButton(Messages.getString("AddRunPowershellScriptStage.script_text"));
	final TextField fileField = new TextField();
	final TextArea scriptArea = new TextArea();

	public AddRunPowershellScriptStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, RunPowershellScriptAction.class);

		ToggleGroup group = new ToggleGroup();
		fileOption.setToggleGroup(group);
		scriptOption.setToggleGroup(group);
		fileOption.setSelected(true);
		fileField.getStyleClass().add("StandardTextfield");
		scriptArea.setPrefRowCount(8);
		// Each input is disabled while the other option is selected. File mode is selected first,
		// so the script area starts disabled.
		fileField.disableProperty().bind(scriptOption.selectedProperty());
		scriptArea.disableProperty().bind(fileOption.selectedProperty());

		Button browseButton = new Button("...");
		// Bound like the path field, so a file cannot be browsed for while script mode is chosen.
		browseButton.disableProperty().bind(scriptOption.selectedProperty());
		browseButton.setOnAction((event) -> chooseFile());
		HBox.setHgrow(fileField, Priority.ALWAYS);

		// Both modes keep their text in the same script value, so the stored mode decides where it
		// goes. Any mode other than MODE_SCRIPT is shown as a file path, and the file option stays
		// selected.
		if (editedAction != null) {
			if (editedAction.getMode() == RunPowershellScriptAction.MODE_SCRIPT) {
				scriptOption.setSelected(true);
				scriptArea.setText(editedAction.getScript());
			} else {
				fileField.setText(editedAction.getScript());
			}
		}

		VBox content = new VBox(8, fileOption, new HBox(8, fileField, browseButton), scriptOption, scriptArea);
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_run_powershell_script"), content, editedAction != null, (event) -> onConfirm());
	}

	private void chooseFile() {
		FileChooser chooser = new FileChooser();
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PowerShell", "*.ps1"));
		File lastPath = new File(Pref.get().getLastPathFileIo());
		if (lastPath.isDirectory()) {
			chooser.setInitialDirectory(lastPath);
		}
		File chosen = chooser.showOpenDialog(this);
		if (chosen != null) {
			fileField.setText(chosen.getAbsolutePath());
			// A file with no parent path leaves the remembered folder unchanged.
			if (chosen.getParent() != null) {
				Pref.get().setLastPathFileIo(chosen.getParent());
			}
		}
	}

	private void onConfirm() {
		boolean isFile = fileOption.isSelected();
		// The path is trimmed, but the typed script is kept exactly as entered. The empty check
		// and its message follow the selected mode.
		String script = isFile ? fileField.getText().trim() : scriptArea.getText();
		if (Tools.isNullOrEmpty(script)) {
			MessageUtil.showInfoMessage(Messages.getString(isFile ? "AddRunPowershellScriptStage.error_no_file" : "AddRunPowershellScriptStage.error_no_script"));
			return;
		}
		RunPowershellScriptAction action = editedAction != null ? editedAction : new RunPowershellScriptAction();
		// Mode and text are written together, so switching an edited action from file to script
		// replaces its stored path with the script.
		action.setScript(isFile ? RunPowershellScriptAction.MODE_FILE : RunPowershellScriptAction.MODE_SCRIPT, script);
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
