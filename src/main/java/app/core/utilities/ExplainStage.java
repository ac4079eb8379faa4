/*
 * Builds an undecorated information window: a draggable title bar on top, the message wrapped and
 * scrollable in the middle, and an OK row at the bottom, all inside a 500 by 350 scene. Pressing
 * the title bar records where it was grabbed, and each drag moves the window by that point.
 */
package app.core.utilities;

import app.frames.Messages;
import app.utils.JavaFXUtils;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Undecorated window that explains something in a longer text, closed with its OK button. The
 * caller sets the owner and modality and shows it.
 */
public class ExplainStage extends Stage {

	/**
	 * Lets the anonymous drag handlers reach this window, since inside them this is the handler.
	 */
	private ExplainStage ref = this;
	/**
	 * Distance of the pressed point from the scene's left and top edges, written on press and read
	 * on every drag.
	 */
	private double xOffset = 0;
	private double yOffset = 0;

	public ExplainStage(String msg) {
		initStyle(StageStyle.UNDECORATED);

		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();

		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("General_msg_info_title"));
		setDraggable(titleBar);
		root.setTop(titleBar);

		Label text = new Label(msg);
		text.setWrapText(true);
		text.getStyleClass().add("whiteLabel");
		text.setPadding(new Insets(20));
		// Keeps lines wrapping within the 500-pixel-wide scene, so long text scrolls down instead
		// of sideways.
		text.setMaxWidth(460);

		ScrollPane scrollPane = new ScrollPane(text);
		scrollPane.setFitToWidth(true);
		scrollPane.setStyle("-fx-background-color: transparent; -fx-background: transparent;");
		root.setCenter(scrollPane);

		root.setBottom(JavaFXUtils.addBottomOkClose(this));

		stageContainer.getChildren().add(root);

		setScene(new Scene(stageContainer, 500, 350));
	}

	/**
	 * Moves the window with the title bar, keeping the pressed point under the pointer.
	 */
	private void setDraggable(BorderPane titleBar) {
		titleBar.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				xOffset = event.getSceneX();
				yOffset = event.getSceneY();
			}
		});

		titleBar.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Pressed at scene x 40 with the pointer dragged to screen x 540, the window moves
				// to x 500, so the grabbed point stays under the pointer.
				ref.setX(event.getScreenX() - xOffset);
				ref.setY(event.getScreenY() - yOffset);
			}
		});
	}
}
