package app.core.views;

import app.core.dynamictext.DynamicTextCollection;
import app.utils.JavaFXUtils;

import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;

/**
 * Text field with a tag button and an owner-defined button on its right. The tag button opens the
 * dynamic text menu and inserts the chosen code at the caret of the field.
 */
public class TextFieldWithButtonAndTag extends TextFieldWithButton {

	private Button btnTag;

	public TextFieldWithButtonAndTag(String buttonText) {
		super(buttonText);

		btnTag = new Button("+");
		btnTag.setOnAction((event) -> {
			ContextMenu menu = DynamicTextCollection.createStateContextMenu((code) -> {
				text.insertText(text.getCaretPosition(), code);
			});
			menu.show(btnTag, Side.BOTTOM, 0, 0);
		});

		// Field, tag button, then the owner's button.
		getChildren().add(1, btnTag);
		update();
	}

	@Override
	protected void update() {
		super.update();
		// The superclass constructor runs this before the tag button exists.
		if (btnTag != null) {
			btnTag.setStyle(getButtonStyle("0 0 0 0"));
			JavaFXUtils.setNodeExactHeight(btnTag, 26);
		}
	}
}
