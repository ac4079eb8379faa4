/*
 * Builds or edits a KeyPressAction from four modifier check boxes and one recorded main key. An
 * edited action's keys are split back into ticked boxes and the recorder; on confirm the list is
 * rebuilt as the ticked modifiers in a fixed order followed by the recorded keys.
 */
package app.categories.input.stages;

import app.categories.input.RawKeyInfo;
import app.categories.input.actions.KeyPressAction;
import app.core.alert.MessageUtil;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.utils.OSUtils;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Window that makes a key press action from modifier check boxes and one recorded key, or edits
 * one (given as args[0] by EditActionFactory). The modifiers are pressed first, in the order of
 * the boxes.
 */
public class AddKeyPressActionStage extends TPStage {

	private final Stage parent;
	private final KeyPressAction editedAction;
	final CheckBox ctrlBox = new CheckBox("Ctrl");
	final CheckBox altBox = new CheckBox("Alt");
	final CheckBox shiftBox = new CheckBox("Shift");
	/**
	 * The one box stands for VK_META on macOS and VK_WINDOWS elsewhere, and its label follows.
	 */
	final CheckBox metaBox = new CheckBox(OSUtils.isMacOs() ? "Cmd" : "Windows");
	final KeyRecorder keyRecorder = new KeyRecorder(true);

	public AddKeyPressActionStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, KeyPressAction.class);

		// Each stored key either ticks its modifier box or becomes the main key.
		if (editedAction != null) {
			ArrayList<RawKeyInfo> mainKey = new ArrayList<>();
			for (RawKeyInfo key : editedAction.getKeys()) {
				CheckBox box = getModifierBox(key.getKeyCode());
				if (box != null) {
					box.setSelected(true);
				} else {
					// Clearing first keeps only the last non-modifier key: stored Ctrl, A, B ticks
					// Ctrl and puts only B in the recorder.
					mainKey.clear();
					mainKey.add(key);
				}
			}
			keyRecorder.setKeys(mainKey);
		}

		VBox content = new VBox(8);
		Label label = new Label(Messages.getString("AddKeyPressActionStage.modifiers"));
		label.getStyleClass().add("StandardLabel");
		Label keyLabel = new Label(Messages.getString("AddKeyPressActionStage.key"));
		keyLabel.getStyleClass().add("StandardLabel");
		content.getChildren().addAll(label, new HBox(10, ctrlBox, altBox, shiftBox, metaBox), keyLabel, keyRecorder.getView());

		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_key_press"), content, editedAction != null, (event) -> onConfirm());
	}

	/**
	 * VK_META and VK_WINDOWS share the meta box, so an action saved on one system and edited on
	 * another is saved again with this system's key.
	 */
	private CheckBox getModifierBox(int keyCode) {
		switch (keyCode) {
			case KeyEvent.VK_CONTROL:
				return ctrlBox;
			case KeyEvent.VK_ALT:
				return altBox;
			case KeyEvent.VK_SHIFT:
				return shiftBox;
			case KeyEvent.VK_META:
			case KeyEvent.VK_WINDOWS:
				return metaBox;
			default:
				return null;
		}
	}

	private void onConfirm() {
		// A main key is required; modifiers alone are refused.
		if (keyRecorder.getKeys().isEmpty()) {
			MessageUtil.showInfoMessage(Messages.getString("AddKeyPressActionStage.error_no_key"));
			return;
		}
		// The modifier order is fixed here whatever order was stored: stored Shift, Ctrl, A is
		// saved as Ctrl, Shift, A.
		ArrayList<RawKeyInfo> keys = new ArrayList<>();
		if (ctrlBox.isSelected()) {
			keys.add(new RawKeyInfo(KeyEvent.VK_CONTROL, "Ctrl"));
		}
		if (altBox.isSelected()) {
			keys.add(new RawKeyInfo(KeyEvent.VK_ALT, "Alt"));
		}
		if (shiftBox.isSelected()) {
			keys.add(new RawKeyInfo(KeyEvent.VK_SHIFT, "Shift"));
		}
		if (metaBox.isSelected()) {
			keys.add(OSUtils.isMacOs() ? new RawKeyInfo(KeyEvent.VK_META, "Cmd") : new RawKeyInfo(KeyEvent.VK_WINDOWS, "Windows"));
		}
		// Every key from the recorder is appended after the modifiers, so it is pressed last and
		// released first.
		keys.addAll(keyRecorder.getKeys());

		KeyPressAction action = editedAction != null ? editedAction : new KeyPressAction();
		// False marks the keys as built in this window rather than recorded as typed.
		action.setKeys(keys, false);
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
