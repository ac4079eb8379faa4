package app.integrations.hue.stage;

import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.integrations.hue.actions.HueLightOnOffAction;
import app.utils.JavaFXUtils;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Window that picks a Hue light, room or zone and whether to turn it on, off or over, and hands the resulting HueLightOnOffAction to the editor that opened it. Added to a button's hold tab, the action keeps the target on while the button is held.
 */
public class AddHueSourceOnOffActionStage extends TPStage {

	private final Stage parent;
	private final HueLightOnOffAction action = new HueLightOnOffAction();

	/**
	 * args is not used.
	 */
	public AddHueSourceOnOffActionStage(Stage parent, Object[] args) {
		this.parent = parent;

		initStyle(StageStyle.UNDECORATED);

		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();
		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("TouchObjectFrame.MenuItem_turn_light_on_off"));
		setDraggable(titleBar);
		root.setTop(titleBar);
		StackPane center = new StackPane(action.getActionLayout(10, 0, 0, 10, 10));
		center.setPadding(new Insets(20, 10, 20, 10));
		root.setCenter(center);
		root.setBottom(JavaFXUtils.addActionBottomControls(this, event -> save()));

		stageContainer.getChildren().add(root);
		setScene(new Scene(stageContainer, 900, 200));
	}

	private void save() {
		EditActionFactory.addToEditor(parent, action);
		hide();
	}
}
