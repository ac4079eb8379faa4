/*
 * Window that reads a marker description from one text field. On confirm it builds a
 * TwitchSetMarkerAction from that description and passes it, with the parent stage, to
 * EditActionFactory.finish.
 */
package app.integrations.twitch.stages;

import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.integrations.twitch.actions.TwitchSetMarkerAction;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Window that makes a stream marker action with the description the user types. The description
 * is edited afterwards in the action itself.
 */
public class AddTwitchSetMarkerStage extends TPStage {

	private final Stage parent;
	final TextField descriptionField = new TextField();

	public AddTwitchSetMarkerStage(Stage parent, Object[] args) {
		this.parent = parent;

		descriptionField.getStyleClass().add("StandardTextfield");
		Label label = new Label(Messages.getString("AddTwitchSetMarkerStage.description"));
		label.getStyleClass().add("StandardLabel");
		VBox content = new VBox(8, label, descriptionField);
		// The confirm handler passed to setupWindow is what calls onConfirm. The args parameter is
		// not read.
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_twitch_set_marker"), content, false, (event) -> onConfirm());
	}

	private void onConfirm() {
		TwitchSetMarkerAction action = new TwitchSetMarkerAction();
		// Spaces around the typed text are cut before it is stored; empty text is still accepted
		// at this point.
		action.setDescription(descriptionField.getText().trim());
		EditActionFactory.finish(this, parent, action, false);
	}
}
