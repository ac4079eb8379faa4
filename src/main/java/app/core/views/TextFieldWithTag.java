package app.core.views;

import app.core.dynamictext.DynamicTextCollection;
import app.utils.JavaFXUtils;
import app.utils.Tools;

import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

/**
 * Text field with a tag button on its right. The button opens the dynamic text menu, and the code
 * of the chosen tag is inserted at the caret of the field.
 */
public class TextFieldWithTag extends HBox {

	private TextField text = new TextField();
	private Button btnTag = new Button("+");
	private String color = "#aa4466";
	private String color2 = "#aa6688";

	public TextFieldWithTag() {
		setAlignment(Pos.CENTER_LEFT);

		// Consuming the request keeps the default text context menu from opening.
		text.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, (event) -> {
			event.consume();
		});

		// The field keeps its caret position while the button has the focus, so the code lands
		// where the user left the caret.
		btnTag.setOnAction((event) -> {
			ContextMenu menu = DynamicTextCollection.createStateContextMenu((code) -> {
				text.insertText(text.getCaretPosition(), code);
			});
			menu.show(btnTag, Side.BOTTOM, 0, 0);
		});

		getChildren().addAll(text, btnTag);
		update();
	}

	/**
	 * The first color fills the field and the button, the second draws the line between them.
	 */
	public void setColor(String hexColor, String hexColor2) {
		this.color = hexColor;
		this.color2 = hexColor2;
		update();
	}

	private void update() {
		text.setStyle("-fx-background-color: " + color + ";" +
				"-fx-background-radius: 10 0 0 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;");

		btnTag.setStyle("-fx-background-color: " + color + ";" +
				"-fx-pref-width: 24px;" +
				"-fx-padding: 0 0 0 0;" +
				"-fx-border-width: 0px 0px 0px 1px;" +
				"-fx-border-color: white white white " + color2 + ";" +
				"-fx-border-style: hidden hidden hidden solid;" +
				"-fx-background-radius: 0 10 10 0;" +
				"-fx-text-fill: #ffffff;");

		JavaFXUtils.setNodeExactHeight(text, 26);
		JavaFXUtils.setNodeExactHeight(btnTag, 26);
	}

	public TextField getTextFieldPart() {
		return text;
	}

	/**
	 * Sizes the field to its text.
	 */
	public void fit() {
		Tools.autoResizeTextField(text);
	}

	/**
	 * Listeners on the text part are notified as for typed text.
	 */
	public void setText(String value) {
		text.setText(value);
	}
}
