package app.core.views;

import app.utils.JavaFXUtils;
import app.utils.Tools;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

/**
 * Text field with a button on its right, for example "..." to pick a file. What the button does
 * is set by the owner through setButtonHandler.
 */
public class TextFieldWithButton extends HBox {

	protected TextField text = new TextField();
	protected Button button;
	protected String color = "#aa4466";
	protected String color2 = "#aa6688";

	public TextFieldWithButton(String buttonText) {
		button = new Button(buttonText);
		setAlignment(Pos.CENTER_LEFT);

		// Consuming the request keeps the default text context menu from opening.
		text.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, (event) -> {
			event.consume();
		});

		getChildren().addAll(text, button);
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

	protected void update() {
		text.setStyle("-fx-background-color: " + color + ";" +
				"-fx-background-radius: 10 0 0 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;");

		button.setStyle(getButtonStyle("0 10 10 0"));

		JavaFXUtils.setNodeExactHeight(text, 26);
		JavaFXUtils.setNodeExactHeight(button, 26);
	}

	/**
	 * Style of a button that sits right of the field, with the given background radius.
	 */
	protected String getButtonStyle(String radius) {
		return "-fx-background-color: " + color + ";" +
				"-fx-pref-width: 24px;" +
				"-fx-padding: 0 0 0 0;" +
				"-fx-border-width: 0px 0px 0px 1px;" +
				"-fx-border-color: white white white " + color2 + ";" +
				"-fx-border-style: hidden hidden hidden solid;" +
				"-fx-background-radius: " + radius + ";" +
				"-fx-text-fill: #ffffff;";
	}

	public void setButtonHandler(EventHandler<ActionEvent> handler) {
		button.setOnAction(handler);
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
