package app.upgrades.stages;

import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.actions.ChangeGraphicsUpgradeSettingsAction;

import javafx.stage.Stage;

/**
 * Window that makes a "change graphics upgrade settings" action: the graphics upgrade the pressed
 * button gets on the device, with its settings, or none. Given the action as args[0]
 * (EditActionFactory) it edits that action.
 */
public class AddChangeGraphicsUpgradeSettingsStage extends TPStage {

	private final Stage parent;
	private final ChangeGraphicsUpgradeSettingsAction editedAction;
	private final GraphicsUpgradeChooser chooser;

	public AddChangeGraphicsUpgradeSettingsStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, ChangeGraphicsUpgradeSettingsAction.class);
		ChangeGraphicsUpgradeSettingsAction values = editedAction != null ? editedAction : new ChangeGraphicsUpgradeSettingsAction();

		chooser = new GraphicsUpgradeChooser(BaseUpgradeModel.TYPE_BUTTON, Messages.getString("SettingsFrame.Label_graphics_upgrade_explain"),
				values.getGraphicsUpgradeId(), values.getGraphicsUpgradeData());
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_Change_graphics_upgrade_settings"), chooser,
				editedAction != null, (event) -> onConfirm());
	}

	private void onConfirm() {
		ChangeGraphicsUpgradeSettingsAction action = editedAction != null ? editedAction : new ChangeGraphicsUpgradeSettingsAction();
		action.setGraphicsUpgradeId(chooser.getGraphicsUpgradeId());
		action.setGraphicsUpgradeData(chooser.getGraphicsUpgradeData());
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
