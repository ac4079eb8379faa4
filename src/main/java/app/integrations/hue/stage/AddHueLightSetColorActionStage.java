/*
 * Builds an undecorated, draggable window around the layout of one new HueLightSetColorAction. The
 * save handler of the bottom controls passes that action, with the parent stage, to
 * EditActionFactory.addToEditor and hides the window.
 */
package app.integrations.hue.stage;

import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.integrations.hue.actions.HueLightSetColorAction;
import app.utils.JavaFXUtils;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Window that picks a Hue light, room or zone and a colour, and hands the resulting HueLightSetColorAction to the editor that opened it.
 */
public class AddHueLightSetColorActionStage extends TPStage {

	private final Stage parent;
	/**
	 * Starts as "#ffffff". The picker's handler writes each chosen colour back into this object as
	 * "#rrggbb", and save hands it over.
	 */
	private final HueLightSetColorAction action = new HueLightSetColorAction();

	/**
	 * args is not used.
	 */
	public AddHueLightSetColorActionStage(Stage parent, Object[] args) {
		this.parent = parent;

		initStyle(StageStyle.UNDECORATED);

		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();
		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("TouchObjectFrame.MenuItem_set_light_color"));
		setDraggable(titleBar);
		root.setTop(titleBar);
		// HueLightSetColorAction's layout does not read these size arguments.
		StackPane center = new StackPane(action.getActionLayout(10, 0, 0, 10, 10));
		center.setPadding(new Insets(20, 10, 20, 10));
		root.setCenter(center);
		root.setBottom(JavaFXUtils.addActionBottomControls(this, event -> save()));

		stageContainer.getChildren().add(root);
		setScene(new Scene(stageContainer, 900, 200));
	}

	private void save() {
		EditActionFactory.addToEditor(parent, action);
		// Hides right after handing the action over, so one save adds one action.
		hide();
	}
}
