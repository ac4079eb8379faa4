/*
 * Builds the window for an HTTP POST action over the shared HttpRequestForm, filled from the
 * edited action if any and copied back into it, or into a new action, once the form passes its
 * check.
 */
package app.categories.http.stages;

import app.categories.http.actions.HttpPostAction;
import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;

import javafx.stage.Stage;

/**
 * Window that makes an HTTP POST action, or edits one (given as args[0] by EditActionFactory).
 */
public class AddHttpPostActionStage extends TPStage {

	private final Stage parent;
	private final HttpPostAction editedAction;
	private final HttpRequestForm form;

	public AddHttpPostActionStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, HttpPostAction.class);
		// Both flags are true, so the URL, body and content type rows are all shown, matching what
		// POST sends.
		form = new HttpRequestForm(true, true, editedAction);
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_http_post"), form.getView(), editedAction != null, (event) -> onConfirm());
	}

	private void onConfirm() {
		if (!form.check()) {
			return;
		}
		// An edited action is changed in place; only a new one is created here.
		HttpPostAction action = editedAction != null ? editedAction : new HttpPostAction();
		form.applyTo(action);
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
