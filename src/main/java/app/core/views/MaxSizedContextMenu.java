package app.core.views;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.layout.Region;
import javafx.stage.WindowEvent;

/**
 * Context menu that honours its max height. A plain ContextMenu ignores setMaxHeight, so the
 * height is handed to the menu's content node, which then scrolls long lists instead of growing
 * past the limit.
 */
public class MaxSizedContextMenu extends ContextMenu {

	public MaxSizedContextMenu() {
		// The skin, and with it the content node, exists from the first showing on.
		addEventHandler(WindowEvent.WINDOW_SHOWING, event -> applyMaxHeight());
		skinProperty().addListener((observable, oldValue, newValue) -> applyMaxHeight());
		maxHeightProperty().addListener((observable, oldValue, newValue) -> applyMaxHeight());
	}

	private void applyMaxHeight() {
		if (getSkin() == null) {
			return;
		}
		Node content = getSkin().getNode();
		if (content instanceof Region) {
			((Region) content).setMaxHeight(getMaxHeight());
		}
	}
}
