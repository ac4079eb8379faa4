/*
 * Builds the fields for a mouse click action and fills them from the edited action, if there is
 * one. On confirm, it parses the screen position, writes position, button and click count into the
 * edited action or a new one, and hands the result to EditActionFactory.finish. A position that
 * does not parse keeps the window open with a message.
 */
package app.categories.input.stages;

import app.categories.input.actions.MouseClickAction;
import app.core.alert.MessageUtil;
import app.core.objects.IntString;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Window that makes a mouse click action (screen position, button, single or double click), or
 * edits one (given as args[0] by EditActionFactory).
 */
public class AddMouseClickActionStage extends TPStage {

	private final Stage parent;
	private final MouseClickAction editedAction;
	final TextField xField = new TextField();
	final TextField yField = new TextField();
	final ComboBox<IntString> buttonBox = new ComboBox<>();
	final CheckBox doubleClickBox = new CheckBox(Messages.getString("AddMouseClickActionStage.double_click"));

	public AddMouseClickActionStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, MouseClickAction.class);

		xField.getStyleClass().add("StandardTextfield");
		yField.getStyleClass().add("StandardTextfield");
		xField.setPromptText("x");
		yField.setPromptText("y");
		buttonBox.getStyleClass().add("StandardComboBox");
		buttonBox.getItems().add(new IntString(MouseClickAction.BUTTON_LEFT, Messages.getString("MouseClickAction.left_button")));
		buttonBox.getItems().add(new IntString(MouseClickAction.BUTTON_MIDDLE, Messages.getString("MouseClickAction.middle_button")));
		buttonBox.getItems().add(new IntString(MouseClickAction.BUTTON_RIGHT, Messages.getString("MouseClickAction.right_button")));
		// The first item (left button) is selected by default, so buttonBox.getValue() in
		// onConfirm is not null even when nothing was picked.
		buttonBox.setValue(buttonBox.getItems().get(0));

		if (editedAction != null) {
			xField.setText(editedAction.getX() + "");
			yField.setText(editedAction.getY() + "");
			// Selects the item whose key equals the stored button; if none matches, the left
			// button stays selected.
			for (IntString item : buttonBox.getItems()) {
				if (item.getKey() == editedAction.getButton()) {
					buttonBox.setValue(item);
				}
			}
			// Any count above 1 ticks the box, and saving writes a ticked box as 2 clicks, so a
			// stored count of 3 becomes 2 after confirming.
			doubleClickBox.setSelected(editedAction.getClicks() > 1);
		}

		Label positionLabel = new Label(Messages.getString("AddMouseClickActionStage.screen_position"));
		positionLabel.getStyleClass().add("StandardLabel");
		Label buttonLabel = new Label(Messages.getString("AddMouseClickActionStage.button"));
		buttonLabel.getStyleClass().add("StandardLabel");
		VBox content = new VBox(8, positionLabel, new HBox(8, xField, yField), buttonLabel, buttonBox, doubleClickBox);
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_mouse_click"), content, editedAction != null, (event) -> onConfirm());
	}

	private void onConfirm() {
		int x;
		int y;
		// Both values share one try, so a bad x or y (such as "12a" or an empty field) shows the
		// message. trim lets " 40 " parse as 40, and negative numbers such as "-5" are accepted.
		try {
			x = Integer.parseInt(xField.getText().trim());
			y = Integer.parseInt(yField.getText().trim());
		} catch (NumberFormatException e) {
			MessageUtil.showInfoMessage(Messages.getString("AddMouseClickActionStage.error_no_position"));
			return;
		}
		// The edited action is changed in place rather than replaced, and the same flag tells
		// finish which case applies.
		MouseClickAction action = editedAction != null ? editedAction : new MouseClickAction();
		action.setClick(x, y, buttonBox.getValue().getKey(), doubleClickBox.isSelected() ? 2 : 1);
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
