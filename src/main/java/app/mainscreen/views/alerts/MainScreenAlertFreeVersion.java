package app.mainscreen.views.alerts;

import app.frames.Messages;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

/**
 * A 30 px banner across the top of the work area telling that the free version is in use and
 * that the upgrade is bought in the mobile app. WorkAreaStackPane decides when it shows; the views
 * leave 30 px of room for it meanwhile. Clicks outside its text reach the view underneath.
 */
public class MainScreenAlertFreeVersion extends HBox {

	private static final int HEIGHT = 30;

	public MainScreenAlertFreeVersion() {
		StackPane.setAlignment(this, Pos.TOP_CENTER);
		setAlignment(Pos.CENTER);
		setMinHeight(HEIGHT);
		setPrefHeight(HEIGHT);
		setMaxHeight(HEIGHT);
		setPickOnBounds(false);
		setStyle("-fx-background-color: #d9782b;");

		Label message = new Label(Messages.getString("MainScreenAlertFreeVersion.message"));
		message.setStyle("-fx-text-fill: white; -fx-font-size: 13px;");
		getChildren().add(message);
	}
}
