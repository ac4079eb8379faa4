/*
 * Shows a combo box of the Apple functions and preselects the edited action's function, or else
 * the first one. On confirm, the chosen function id is written into the edited action or into a
 * new AppleSpecialAction, which then goes to EditActionFactory.finish. The combo item built at
 * index i carries i as its key, and onConfirm reads that key back as an index into
 * AppleSpecialAction.FUNCTION_IDS.
 */
package app.os.macos;

import app.core.objects.IntString;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Window that makes an Apple function action (media control of Music or Spotify, system volume),
 * or edits one (given as args[0] by EditActionFactory).
 */
public class AddAppleSpecialActionStage extends TPStage {

	private final Stage parent;
	private final AppleSpecialAction editedAction;
	final ComboBox<IntString> functionBox = new ComboBox<>();

	public AddAppleSpecialActionStage(Stage parent, Object[] args) {
		this.parent = parent;
		// Null when a new action is being made, and then the combo falls back to the first
		// function below.
		editedAction = EditActionFactory.getEditedAction(args, AppleSpecialAction.class);

		functionBox.getStyleClass().add("StandardComboBox");
		// Item i is built from FUNCTION_IDS[i] and keyed with i, so the list order follows the
		// array.
		for (int i = 0; i < AppleSpecialAction.FUNCTION_IDS.length; i++) {
			IntString item = new IntString(i, AppleSpecialAction.getFunctionName(AppleSpecialAction.FUNCTION_IDS[i]));
			functionBox.getItems().add(item);
			if (editedAction != null && AppleSpecialAction.FUNCTION_IDS[i].equals(editedAction.getFunction())) {
				functionBox.setValue(item);
			}
		}
		// Reached for a new action, or for an edited action whose id is not in FUNCTION_IDS, so
		// the box never stays empty and onConfirm always has a value to read.
		if (functionBox.getValue() == null) {
			functionBox.setValue(functionBox.getItems().get(0));
		}

		Label label = new Label(Messages.getString("AddAppleSpecialActionStage.function"));
		label.getStyleClass().add("StandardLabel");
		VBox content = new VBox(8, label, functionBox);
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_apple_functions"), content, editedAction != null, (event) -> onConfirm());
	}

	private void onConfirm() {
		// Editing changes the existing action in place instead of replacing it. The flag passed to
		// finish tells EditActionFactory which of the two cases it is.
		AppleSpecialAction action = editedAction != null ? editedAction : new AppleSpecialAction();
		action.setFunction(AppleSpecialAction.FUNCTION_IDS[functionBox.getValue().getKey()]);
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
