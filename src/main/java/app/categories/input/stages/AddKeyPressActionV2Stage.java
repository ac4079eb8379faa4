package app.categories.input.stages;

import app.categories.input.actions.KeyPressAction;
import app.core.alert.MessageUtil;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Window that makes a key press action from a key combination typed as it should be pressed
 * (e.g. Ctrl, then Shift, then Esc), or edits one (given as args[0] by EditActionFactory).
 */
public class AddKeyPressActionV2Stage extends TPStage {

	private final Stage parent;
	private final KeyPressAction editedAction;
	final KeyRecorder keyRecorder = new KeyRecorder(false);

	public AddKeyPressActionV2Stage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, KeyPressAction.class);
		if (editedAction != null) {
			keyRecorder.setKeys(editedAction.getKeys());
		}

		Label label = new Label(Messages.getString("AddKeyPressActionV2Stage.type_the_combination"));
		label.getStyleClass().add("StandardLabel");
		VBox content = new VBox(8, label, keyRecorder.getView());
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_key_press_v2"), content, editedAction != null, (event) -> onConfirm());
	}

	private void onConfirm() {
		if (keyRecorder.getKeys().isEmpty()) {
			MessageUtil.showInfoMessage(Messages.getString("AddKeyPressActionV2Stage.error_no_keys"));
			return;
		}
		KeyPressAction action = editedAction != null ? editedAction : new KeyPressAction();
		action.setKeys(keyRecorder.getKeys(), true);
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
