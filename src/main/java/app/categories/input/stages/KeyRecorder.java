package app.categories.input.stages;

import app.categories.input.RawKeyInfo;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * A field that records the keys typed into it, shown as "Ctrl + Shift + A", with a button to clear
 * them. In single-key mode it keeps only the last key that is not a modifier; otherwise it keeps
 * every key in the order it was first pressed.
 */
class KeyRecorder {

	final TextField field = new TextField();
	private final HBox view = new HBox(8);
	private final boolean isSingleKey;
	private final ArrayList<RawKeyInfo> keys = new ArrayList<>();

	KeyRecorder(boolean isSingleKey) {
		this.isSingleKey = isSingleKey;
		field.setEditable(false);
		field.getStyleClass().add("StandardTextfield");
		field.setPromptText(Messages.getString("KeyRecorder.press_keys_here"));
		field.addEventFilter(KeyEvent.KEY_PRESSED, (event) -> {
			event.consume();
			record(event);
		});
		// Typed characters must not reach the field: it only shows the recorded keys.
		field.addEventFilter(KeyEvent.KEY_TYPED, (event) -> event.consume());

		Button clearButton = new Button(Messages.getString("KeyRecorder.clear"));
		clearButton.setFocusTraversable(false);
		clearButton.setOnAction((event) -> {
			keys.clear();
			update();
			field.requestFocus();
		});
		HBox.setHgrow(field, Priority.ALWAYS);
		view.getChildren().addAll(field, clearButton);
	}

	private void record(KeyEvent event) {
		RawKeyInfo key = RawKeyInfo.fromKeyCode(event.getCode());
		if (isSingleKey) {
			if (event.getCode().isModifierKey()) {
				return;
			}
			keys.clear();
			keys.add(key);
		} else {
			for (RawKeyInfo known : keys) {
				if (known.getKeyCode() == key.getKeyCode()) {
					return;
				}
			}
			keys.add(key);
		}
		update();
	}

	private void update() {
		field.setText(RawKeyInfo.describe(keys));
	}

	HBox getView() {
		return view;
	}

	ArrayList<RawKeyInfo> getKeys() {
		return new ArrayList<>(keys);
	}

	void setKeys(ArrayList<RawKeyInfo> newKeys) {
		keys.clear();
		keys.addAll(newKeys);
		update();
	}
}
