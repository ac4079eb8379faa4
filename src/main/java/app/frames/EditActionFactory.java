package app.frames;

import app.categories.http.actions.HttpGetAction;
import app.categories.http.actions.HttpPostAction;
import app.categories.http.actions.HttpPutAction;
import app.categories.http.stages.AddHttpGetActionStage;
import app.categories.http.stages.AddHttpPostActionStage;
import app.categories.http.stages.AddHttpPutActionStage;
import app.categories.input.actions.HoldKeyPressAction;
import app.categories.input.actions.KeyPressAction;
import app.categories.input.actions.MouseClickAction;
import app.categories.input.stages.AddHoldKeyPressActionStage;
import app.categories.input.stages.AddKeyPressActionStage;
import app.categories.input.stages.AddKeyPressActionV2Stage;
import app.categories.input.stages.AddMouseClickActionStage;
import app.categories.media.AddPlayAudioActionStage;
import app.categories.media.actions.PlayAudioAction;
import app.categories.run.AddOpenFolderActionStage;
import app.categories.run.AddRunPowershellScriptStage;
import app.categories.run.OpenFolderAction;
import app.categories.run.RunPowershellScriptAction;
import app.categories.visuals.AddChangeButtonVisualsStage;
import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.os.macos.AddAppleSpecialActionStage;
import app.os.macos.AppleSpecialAction;
import app.os.macos.TextToSpeechAction;
import app.utils.JavaFXUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Opens the window that edits an action made by one of the add windows, and holds what those
 * windows share. An add window receives {@code args == null} from the editors and makes a new
 * action; opened from here it receives the action as {@code args[0]} and changes it in place.
 */
public class EditActionFactory {

	/**
	 * Opens the edit window of the action, modal to the editor. Actions that are not editable, or
	 * that have no edit window, are left alone.
	 *
	 * @param parent the TouchButtonStage or FlowEditorStage that shows the action
	 */
	public static void show(BaseAction action, Stage parent) {
		if (action == null || !action.isEditable()) {
			return;
		}
		Object[] args = new Object[] { action };
		Stage window;
		if (action instanceof HttpGetAction) {
			window = new AddHttpGetActionStage(parent, args);
		} else if (action instanceof HttpPostAction) {
			window = new AddHttpPostActionStage(parent, args);
		} else if (action instanceof HttpPutAction) {
			window = new AddHttpPutActionStage(parent, args);
		} else if (action instanceof KeyPressAction) {
			window = ((KeyPressAction) action).isRecorded() ? new AddKeyPressActionV2Stage(parent, args) : new AddKeyPressActionStage(parent, args);
		} else if (action instanceof HoldKeyPressAction) {
			window = new AddHoldKeyPressActionStage(parent, args);
		} else if (action instanceof MouseClickAction) {
			window = new AddMouseClickActionStage(parent, args);
		} else if (action instanceof PlayAudioAction) {
			window = new AddPlayAudioActionStage(parent, args);
		} else if (action instanceof OpenFolderAction) {
			window = new AddOpenFolderActionStage(parent, args);
		} else if (action instanceof RunPowershellScriptAction) {
			window = new AddRunPowershellScriptStage(parent, args);
		} else if (action instanceof ChangeButtonVisualsAction) {
			window = new AddChangeButtonVisualsStage(parent, args);
		} else if (action instanceof AppleSpecialAction) {
			window = new AddAppleSpecialActionStage(parent, args);
		} else if (action instanceof TextToSpeechAction) {
			window = new AddTextToSpeechStage(parent, args);
		} else {
			Logger.get().log("Edit Button", "No edit window for " + action.getClass().getSimpleName());
			return;
		}
		window.initOwner(parent);
		window.initModality(Modality.WINDOW_MODAL);
		window.show();
	}

	/**
	 * @return args[0] when an edit window was opened for an action of this type, else null
	 */
	public static <T extends BaseAction> T getEditedAction(Object[] args, Class<T> type) {
		if (args != null && args.length > 0 && type.isInstance(args[0])) {
			return type.cast(args[0]);
		}
		return null;
	}

	/**
	 * Gives an add or edit window its look: undecorated, a title bar to drag it by, the content,
	 * and Cancel with Add (new action) or Save (edited action) at the bottom.
	 */
	public static void setupWindow(TPStage window, String title, Node content, boolean isEdit, EventHandler<ActionEvent> onConfirm) {
		window.initStyle(StageStyle.UNDECORATED);
		window.setTitle(title);

		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, window);

		BorderPane root = new BorderPane();
		root.setPrefWidth(460);
		BorderPane titleBar = JavaFXUtils.addTitleBar(window, title);
		window.setDraggable(titleBar);
		root.setTop(titleBar);
		root.setCenter(content);
		BorderPane.setMargin(content, new Insets(20));
		if (isEdit) {
			root.setBottom(JavaFXUtils.addActionBottomControls(onConfirm, (event) -> window.hide()));
		} else {
			root.setBottom(JavaFXUtils.addActionBottomControls(window, onConfirm));
		}

		stageContainer.getChildren().add(root);
		window.setScene(new Scene(stageContainer));
	}

	/**
	 * Ends an add or edit window: a new action goes to the editor that opened the window, an
	 * edited one is redrawn there. Then the window closes.
	 *
	 * @param parent the TouchButtonStage or FlowEditorStage that opened the window
	 */
	public static void finish(Stage window, Stage parent, BaseAction action, boolean isEdit) {
		if (isEdit) {
			if (parent instanceof TouchButtonStage) {
				((TouchButtonStage) parent).reloadActionsAndEvents();
			} else if (parent instanceof FlowEditorStage) {
				((FlowEditorStage) parent).reloadActionsAndEvents();
			}
		} else {
			addToEditor(parent, action);
		}
		window.hide();
	}

	/**
	 * Hands a new action to the editor that opened the add window, which puts it in the list of
	 * the selected tab.
	 */
	public static void addToEditor(Stage parent, BaseAction action) {
		if (parent instanceof TouchButtonStage) {
			((TouchButtonStage) parent).addAction(action);
		} else if (parent instanceof FlowEditorStage) {
			((FlowEditorStage) parent).addAction(action);
		}
	}
}
