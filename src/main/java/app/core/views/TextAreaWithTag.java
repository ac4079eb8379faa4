package app.core.views;

import app.core.dynamictext.DynamicTextCollection;
import app.utils.JavaFXUtils;

import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextArea;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

/**
 * Multi-line text area with a tag button on its right. The button opens the dynamic text menu and
 * inserts the chosen code at the caret. fit() grows the area to show every line.
 */
public class TextAreaWithTag extends HBox {
	// Room the area's borders and inner padding take above and below the lines.
	private static final int VERTICAL_PADDING = 14;

	private TextArea textArea = new TextArea();
	private Button btnTag = new Button("+");
	private String color = "#aa4466";
	private String color2 = "#aa6688";
	private boolean fixedSizedFont = false;
	private int calculatedHeight = 26;

	public TextAreaWithTag() {
		setAlignment(Pos.TOP_LEFT);

		// Consuming the request keeps the default text context menu from opening.
		textArea.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, (event) -> {
			event.consume();
		});

		btnTag.setOnAction((event) -> {
			ContextMenu menu = DynamicTextCollection.createStateContextMenu((code) -> {
				textArea.insertText(textArea.getCaretPosition(), code);
			});
			menu.show(btnTag, Side.BOTTOM, 0, 0);
		});

		getChildren().addAll(textArea, btnTag);
		update();
		fit();
	}

	/**
	 * The first color fills the area and the button, the second draws the line between them.
	 */
	public void setColor(String hexColor, String hexColor2) {
		this.color = hexColor;
		this.color2 = hexColor2;
		update();
	}

	/**
	 * Switches the area to a monospaced font, for scripts and other code.
	 */
	public void setFixedSizedFont() {
		fixedSizedFont = true;
		update();
	}

	private void update() {
		String css = "-fx-control-inner-background: " + color + ";" +
				"-fx-background-color: " + color + ";" +
				"-fx-background-radius: 10 0 0 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;";
		if (fixedSizedFont) {
			css += "-fx-font-family: monospace;";
		}
		textArea.setStyle(css);

		btnTag.setStyle("-fx-background-color: " + color + ";" +
				"-fx-pref-width: 24px;" +
				"-fx-padding: 0 0 0 0;" +
				"-fx-border-width: 0px 0px 0px 1px;" +
				"-fx-border-color: white white white " + color2 + ";" +
				"-fx-border-style: hidden hidden hidden solid;" +
				"-fx-background-radius: 0 10 10 0;" +
				"-fx-text-fill: #ffffff;");
		JavaFXUtils.setNodeExactHeight(btnTag, 26);
	}

	public TextArea getTextAreaPart() {
		return textArea;
	}

	/**
	 * Listeners on the text part are notified as for typed text.
	 */
	public void setText(String value) {
		textArea.setText(value);
	}

	/**
	 * Sets the height to the number of lines in the text. For example three lines of 16 pixels
	 * give 3 * 16 + 14 = 62 pixels.
	 */
	public void fit() {
		String value = textArea.getText();
		int lines = 1;
		if (value != null) {
			lines = Math.max(1, value.split("\n", -1).length);
		}

		Text measure = new Text("Xg");
		measure.setFont(textArea.getFont());
		double lineHeight = measure.getLayoutBounds().getHeight();

		calculatedHeight = (int) Math.ceil(lines * lineHeight) + VERTICAL_PADDING;

		JavaFXUtils.setNodeExactHeight(textArea, calculatedHeight);
		JavaFXUtils.setNodeExactHeight(this, calculatedHeight);
	}

	/**
	 * Height in pixels set by the last fit().
	 */
	public int getCalculatedHeight() {
		return calculatedHeight;
	}
}
