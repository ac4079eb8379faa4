/*
 * Vertical box base for main-screen views; its key, clipboard, select-all, refresh and cleanup
 * hooks do nothing until overridden.
 */
package app.mainscreen.views;

import javafx.scene.layout.VBox;

public class BaseMainScreenView extends VBox {

	public void handleKeyEscape() {}
	
	public void handleKeyDelete() {}
	
	public void handleCopy() {}
	
	public void handlePaste() {}

	public void updateVisuals() {}

	public void cleanup() {}

	public void handleSelectAll() {}
}
