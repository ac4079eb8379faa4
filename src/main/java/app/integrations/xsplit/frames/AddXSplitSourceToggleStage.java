/*
 * Undecorated window whose centre is the editor layout of a new XSplitSourceToggleAction, so scene
 * and source choices go straight into the field action. The save control in the bottom bar passes
 * that same instance, together with the parent stage, to EditActionFactory.addToEditor and then
 * hides the window.
 */
package app.integrations.xsplit.frames;

import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.integrations.xsplit.actions.XSplitSourceToggleAction;
import app.utils.JavaFXUtils;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Window that picks a scene XSplit listed and one of its sources, and hands the resulting XSplitSourceToggleAction to the editor that opened it.
 */
public class AddXSplitSourceToggleStage extends TPStage {

	private final Stage parent;
	/**
	 * Created together with the window; both the layout and save use this instance.
	 */
	private final XSplitSourceToggleAction action = new XSplitSourceToggleAction();

	/**
	 * args is not used.
	 */
	public AddXSplitSourceToggleStage(Stage parent, Object[] args) {
		this.parent = parent;

		initStyle(StageStyle.UNDECORATED);

		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();
		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("TouchObjectFrame.MenuItem_xsplit_source_selection"));
		setDraggable(titleBar);
		root.setTop(titleBar);
		// Building this layout is what gives the action its source combobox, so the source list is
		// filled here.
		StackPane center = new StackPane(action.getActionLayout(10, 0, 0, 10, 10));
		center.setPadding(new Insets(20, 10, 20, 10));
		root.setCenter(center);
		root.setBottom(JavaFXUtils.addActionBottomControls(this, event -> save()));

		stageContainer.getChildren().add(root);
		setScene(new Scene(stageContainer, 700, 200));
	}

	private void save() {
		EditActionFactory.addToEditor(parent, action);
		hide();
	}
}
