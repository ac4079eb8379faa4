/*
 * Builds the window for an HTTP GET action over the shared HttpRequestForm: the form is filled
 * from the edited action if there is one, then on confirm it is checked and copied into the
 * action, which EditActionFactory hands back to the parent.
 */
package app.categories.http.stages;

import app.categories.http.actions.HttpGetAction;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;

import javafx.stage.Stage;

/**
 * Window that makes an HTTP GET action, or edits one (given as args[0] by EditActionFactory).
 */
public class AddHttpGetActionStage extends TPStage {

	private final Stage parent;
	private final HttpGetAction editedAction;
	private final HttpRequestForm form;

	public AddHttpGetActionStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, HttpGetAction.class);
		// Passing false, false hides the body and content type rows, but applyTo still writes
		// those fields, so a new GET action stores an empty body and the default content type.
		form = new HttpRequestForm(false, false, editedAction);
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_http_get"), form.getView(), editedAction != null, (event) -> onConfirm());
	}

	private void onConfirm() {
		if (!form.check()) {
			return;
		}
		// When editing, the same object is updated in place and finish is told so by its last
		// argument; otherwise a fresh action is made.
		HttpGetAction action = editedAction != null ? editedAction : new HttpGetAction();
		form.applyTo(action);
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
