/*
 * Builds an undecorated 500 by 300 window with its own title bar, a wrapping text area and action
 * buttons. The save handler creates a TwitterTweetAction from the text, adds it to the parent's
 * editor through EditActionFactory and then hides the window.
 */
package app.integrations.twitter;

import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.utils.JavaFXUtils;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Window that asks for the text of a tweet and hands the resulting TwitterTweetAction to the
 * editor that opened it.
 */
public class AddTwitterTweetStage extends TPStage {

	private final Stage parent;
	private final TextArea textArea = new TextArea();

	/**
	 * args is not used.
	 */
	public AddTwitterTweetStage(Stage parent, Object[] args) {
		this.parent = parent;

		// Without system decorations, the title bar added below is the only handle for moving the
		// window, which is why it is made draggable.
		initStyle(StageStyle.UNDECORATED);

		StackPane stageContainer = new StackPane();
		// The base styling goes on the outer StackPane, which wraps the BorderPane layout and
		// becomes the scene's root.
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();
		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("TouchObjectFrame.MenuItem_twitter_tweet"));
		setDraggable(titleBar);
		root.setTop(titleBar);

		Label textLabel = new Label(Messages.getString("TwitterAction.label_text"));
		textLabel.setStyle("-fx-text-fill: white");
		textArea.setWrapText(true);
		VBox box = new VBox(4, textLabel, textArea);
		box.setPadding(new Insets(10, 10, 10, 10));
		root.setCenter(box);
		root.setBottom(JavaFXUtils.addActionBottomControls(this, event -> save()));

		stageContainer.getChildren().add(root);
		setScene(new Scene(stageContainer, 500, 300));
	}

	private void save() {
		TwitterTweetAction action = new TwitterTweetAction();
		// The text is stored untrimmed. An empty text is added too, and TwitterTextAction's
		// validity check is what flags it.
		action.setText(textArea.getText());
		EditActionFactory.addToEditor(parent, action);
		// The window is hidden only after the action has been handed to the editor.
		hide();
	}
}
