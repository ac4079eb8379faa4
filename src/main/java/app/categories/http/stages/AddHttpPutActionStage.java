/*
 * Builds the window for an HTTP PUT action over the shared HttpRequestForm, filled from the edited
 * action if any and copied back into it, or into a new action, once the form passes its check.
 */
package app.categories.http.stages;

import app.categories.http.actions.HttpPutAction;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;

import javafx.stage.Stage;

/**
 * Window that makes an HTTP PUT action, or edits one (given as args[0] by EditActionFactory).
 */
public class AddHttpPutActionStage extends TPStage {

	private final Stage parent;
	private final HttpPutAction editedAction;
	private final HttpRequestForm form;

	public AddHttpPutActionStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, HttpPutAction.class);
		// The body row is shown but the content type row is not; its field keeps the default or
		// the edited action's value and is still stored, though HttpPutAction.send does not use
		// it.
		form = new HttpRequestForm(true, false, editedAction);
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_http_put"), form.getView(), editedAction != null, (event) -> onConfirm());
	}

	private void onConfirm() {
		if (!form.check()) {
			return;
		}
		// An edited action is changed in place; only a new one is created here.
		HttpPutAction action = editedAction != null ? editedAction : new HttpPutAction();
		form.applyTo(action);
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
