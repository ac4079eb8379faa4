/*
 * Builds an undecorated window whose centre is a WebView loading the given URL, with a title bar
 * that drags the window on top and an OK bar that hides it.
 */
package app.frames;

import app.utils.JavaFXUtils;

import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;
import javafx.stage.StageStyle;

/**
 * Undecorated window that shows a web page inside the application. OK closes it.
 */
public class WebviewStage extends TPStage {

	public WebviewStage(String title, String url) {
		// Must come before the stage is first shown, since JavaFX refuses a style change
		// afterwards.
		initStyle(StageStyle.UNDECORATED);

		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();

		BorderPane titleBar = JavaFXUtils.addTitleBar(this, title);
		// Only the title bar starts a drag.
		setDraggable(titleBar);
		root.setTop(titleBar);

		WebView webView = new WebView();
		webView.getEngine().load(url);
		root.setCenter(webView);

		root.setBottom(JavaFXUtils.addBottomOk(this, event -> hide()));

		stageContainer.getChildren().add(root);

		setTitle(title);
		setScene(new Scene(stageContainer, 900, 700));
	}
}
