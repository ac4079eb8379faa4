package app.core.views;

import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;

/**
 * Text field with the application's standard look (style class StandardTextfield) and without the
 * default text context menu.
 */
public class TPTextField extends TextField {

	public TPTextField() {
		getStyleClass().add("StandardTextfield");
		// Consuming the request keeps the default text context menu from opening.
		addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
			event.consume();
		});
	}
}
