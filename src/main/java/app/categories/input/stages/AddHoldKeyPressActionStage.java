package app.categories.input.stages;

import app.categories.input.RawKeyInfo;
import app.categories.input.actions.HoldKeyPressAction;
import app.categories.input.actions.HoldKeyPressEndAction;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.frames.EditActionFactory;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.frames.TPStage;
import app.frames.TouchButtonStage;

import java.util.ArrayList;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Window that makes a hold-keys block: a HoldKeyPressAction that presses the typed keys and a
 * HoldKeyPressEndAction with the same id that releases them; the actions placed between them run
 * while the keys are down. Given a HoldKeyPressAction as args[0] (EditActionFactory) it changes
 * the keys of that action and of its end action.
 */
public class AddHoldKeyPressActionStage extends TPStage {

	private final Stage parent;
	private final HoldKeyPressAction editedAction;
	final KeyRecorder keyRecorder = new KeyRecorder(false);

	public AddHoldKeyPressActionStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, HoldKeyPressAction.class);
		if (editedAction != null) {
			keyRecorder.setKeys(editedAction.getKeysToPress());
		}

		Label label = new Label(Messages.getString("AddHoldKeyPressActionStage.type_the_keys"));
		label.getStyleClass().add("StandardLabel");
		VBox content = new VBox(8, label, keyRecorder.getView());
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_hold_key_press"), content, editedAction != null, (event) -> onConfirm());
	}

	private void onConfirm() {
		ArrayList<RawKeyInfo> keys = keyRecorder.getKeys();
		if (keys.isEmpty()) {
			MessageUtil.showInfoMessage(Messages.getString("AddHoldKeyPressActionStage.error_no_keys"));
			return;
		}

		if (editedAction != null) {
			editedAction.getKeysToPress().clear();
			for (RawKeyInfo key : keys) {
				editedAction.addKeyValue(key);
			}
			if (parent instanceof TouchButtonStage) {
				((TouchButtonStage) parent).updateHoldPressEndWithId(editedAction.getId(), keys);
			} else if (parent instanceof FlowEditorStage) {
				((FlowEditorStage) parent).updateHoldPressEndWithId(editedAction.getId(), keys);
			}
			EditActionFactory.finish(this, parent, editedAction, true);
			return;
		}

		String id = Api.getUniqueId();
		EditActionFactory.addToEditor(parent, new HoldKeyPressAction(id, keys));
		EditActionFactory.finish(this, parent, new HoldKeyPressEndAction(id, keys), false);
	}
}
