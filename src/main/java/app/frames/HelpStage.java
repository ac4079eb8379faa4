package app.frames;

import app.utils.FileUtil;
import app.utils.JavaFXUtils;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.StageStyle;

/**
 * Undecorated window that shows a help text read from the classpath, for example
 * "/resources/help_editbuttons.txt". The caller sets owner and modality and shows it.
 */
public class HelpStage extends TPStage {

	public HelpStage(String helpSource) {
		initStyle(StageStyle.UNDECORATED);

		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();

		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("HelpStage.title"));
		setDraggable(titleBar);
		root.setTop(titleBar);

		// A missing resource gives an empty text.
		Label helpText = new Label(FileUtil.readFromInputStream(HelpStage.class.getResourceAsStream(helpSource)));
		helpText.setWrapText(true);
		helpText.getStyleClass().add("whiteLabel");
		helpText.setStyle("-fx-text-fill: white;");
		helpText.setPadding(new Insets(10, 10, 10, 10));

		ScrollPane scrollPane = new ScrollPane(helpText);
		// The text wraps at the window width and scrolls vertically.
		scrollPane.setFitToWidth(true);
		scrollPane.setStyle("-fx-background: #2a2a2a; -fx-background-color: #2a2a2a;");
		root.setCenter(scrollPane);

		root.setBottom(JavaFXUtils.addBottomOkClose(this));

		stageContainer.getChildren().add(root);

		setTitle(Messages.getString("HelpStage.title"));
		setScene(new Scene(stageContainer, 600, 500));
	}
}
