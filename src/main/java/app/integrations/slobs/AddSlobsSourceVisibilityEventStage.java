package app.integrations.slobs;

import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.integrations.slobs.v2.events.OnSlobsSourceVisibilityEvent;
import app.utils.JavaFXUtils;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Window that picks a Streamlabs scene, one of its items and whether it is shown or hidden, and
 * hands the resulting OnSlobsSourceVisibilityEvent to the editor that opened it.
 */
public class AddSlobsSourceVisibilityEventStage extends TPStage {

	private final Stage parent;
	private final OnSlobsSourceVisibilityEvent event = new OnSlobsSourceVisibilityEvent();

	/**
	 * args is not used.
	 */
	public AddSlobsSourceVisibilityEventStage(Stage parent, Object[] args) {
		this.parent = parent;

		initStyle(StageStyle.UNDECORATED);

		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();
		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_item_visibility"));
		setDraggable(titleBar);
		root.setTop(titleBar);
		StackPane center = new StackPane(event.getActionLayout(10, 0, 0, 10, 10));
		center.setPadding(new Insets(20, 10, 20, 10));
		root.setCenter(center);
		root.setBottom(JavaFXUtils.addActionBottomControls(this, e -> save()));

		stageContainer.getChildren().add(root);
		setScene(new Scene(stageContainer, 900, 200));
	}

	private void save() {
		EditActionFactory.addToEditor(parent, event);
		hide();
	}
}
