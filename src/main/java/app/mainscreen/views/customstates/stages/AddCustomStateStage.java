/*
 * Builds an undecorated form with id, name and default-value fields and a save/cancel bar. Save
 * either creates a custom state or updates the edited one through CustomStateManager, then hides
 * the window and reports to the OnResultListener. setData must be called before the window is used
 * if an existing state is to be edited.
 */
package app.mainscreen.views.customstates.stages;

import app.core.alert.MessageUtil;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;
import app.frames.TPStage;
import app.utils.JavaFXUtils;
import app.utils.Tools;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Window that creates a custom state ("value"), or edits one given through setData. A new state
 * needs an id that no other state has; it is saved and registered with its default value at once.
 * When editing, the id stays as it is and only the name and default value change.
 */
public class AddCustomStateStage extends TPStage {

	/**
	 * Every path ends in exactly one of these calls: onSuccess after a save, onCanceled after the
	 * title bar's close, the cancel button or a window close request.
	 */
	public interface OnResultListener {
		void onSuccess(CustomState state);

		void onCanceled();
	}

	private final OnResultListener listener;
	private final TextField idField = new TextField();
	private final TextField nameField = new TextField();
	private final TextField defaultValueField = new TextField();
	/**
	 * Null means create mode; setData switches the form to edit mode.
	 */
	private CustomState editedState = null;

	/**
	 * @param callerStage unused; the callers set the owner with initOwner
	 */
	public AddCustomStateStage(Stage callerStage, OnResultListener listener) {
		this.listener = listener;

		initStyle(StageStyle.UNDECORATED);
		StackPane stageContainer = new StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);

		BorderPane root = new BorderPane();
		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("AddCustomStateStage.title"), event -> cancel());
		setDraggable(titleBar);
		root.setTop(titleBar);

		VBox form = new VBox(6);
		form.setPadding(new Insets(10, 20, 20, 20));
		addField(form, "AddCustomStateStage.label_id", idField);
		addField(form, "AddCustomStateStage.label_name", nameField);
		addField(form, "AddCustomStateStage.label_default_value", defaultValueField);
		root.setCenter(form);

		root.setBottom(JavaFXUtils.addActionBottomControls(event -> save(), event -> cancel()));

		stageContainer.getChildren().add(root);
		setScene(new Scene(stageContainer, 420, 280));
		// A close request that does not pass through cancel still reports a cancel, so the caller
		// is never left waiting.
		setOnCloseRequest(event -> listener.onCanceled());
	}

	private static void addField(VBox form, String labelKey, TextField field) {
		Label label = new Label(Messages.getString(labelKey));
		label.getStyleClass().add("StandardLabel");
		field.getStyleClass().add("StandardTextfield");
		form.getChildren().addAll(label, field);
	}

	/**
	 * Edits this state instead of creating a new one.
	 */
	public void setData(CustomState state) {
		editedState = state;
		idField.setText(state.getId());
		// The id field is disabled so that an edit cannot change the key the state is stored
		// under.
		idField.setDisable(true);
		nameField.setText(state.getPrettyName());
		defaultValueField.setText(state.getDefaultValue());
	}

	private void save() {
		String name = nameField.getText().trim();
		// Unlike the id and the name, the default value is not trimmed, so leading and trailing
		// spaces are kept.
		String defaultValue = defaultValueField.getText();

		if (editedState != null) {
			// A fresh object is handed to update instead of changing editedState in place.
			CustomState changed = new CustomState();
			changed.setId(editedState.getId());
			// A blank name falls back to the id: a name of three spaces trims to empty, so the
			// pretty name becomes the id.
			changed.setPrettyName(Tools.isNullOrEmpty(name) ? editedState.getId() : name);
			changed.setDefaultValue(defaultValue);
			// The form has no colour field, so the old colour is carried over unchanged.
			changed.setColor(editedState.getColor());
			CustomStateManager.getInstance().update(changed);
			// The listener gets the manager's stored state for that id, not the local copy.
			finish(CustomStateManager.getInstance().getStateById(editedState.getId()));
			return;
		}

		String id = idField.getText().trim();
		// On a missing id the message is shown and the window stays open for another try.
		if (Tools.isNullOrEmpty(id)) {
			MessageUtil.showInfoMessage(Messages.getString("AddCustomStateStage.error_no_id"));
			return;
		}
		// A duplicate id is rejected here, before anything is saved.
		if (CustomStateManager.getInstance().getStateById(id) != null) {
			MessageUtil.showInfoMessage(Messages.getString("AddCustomStateStage.error_id_exists"));
			return;
		}

		CustomState state = new CustomState();
		state.setId(id);
		state.setPrettyName(Tools.isNullOrEmpty(name) ? id : name);
		state.setDefaultValue(defaultValue);
		CustomStateManager.getInstance().addAndSave(state);
		finish(state);
	}

	private void finish(CustomState state) {
		// The window is hidden before the listener runs, so the listener's work happens with this
		// form already gone.
		hide();
		listener.onSuccess(state);
	}

	private void cancel() {
		hide();
		listener.onCanceled();
	}
}
