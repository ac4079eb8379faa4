package app.upgrades.stages;

import app.frames.EditActionFactory;
import app.frames.Messages;
import app.frames.TPStage;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.actions.ChangeGuPageSettingsAction;

import javafx.stage.Stage;

/**
 * Window that makes a "change page graphics upgrade settings" action: the graphics upgrade the page
 * shown on the device gets, with its settings, or none. Given the action as args[0]
 * (EditActionFactory) it edits that action.
 */
public class AddChangeGuPageSettingsStage extends TPStage {

	private final Stage parent;
	private final ChangeGuPageSettingsAction editedAction;
	private final GraphicsUpgradeChooser chooser;

	public AddChangeGuPageSettingsStage(Stage parent, Object[] args) {
		this.parent = parent;
		editedAction = EditActionFactory.getEditedAction(args, ChangeGuPageSettingsAction.class);
		ChangeGuPageSettingsAction values = editedAction != null ? editedAction : new ChangeGuPageSettingsAction();

		chooser = new GraphicsUpgradeChooser(BaseUpgradeModel.TYPE_PAGE, Messages.getString("SettingsFrame.Label_page_graphics_upgrade_explain"),
				values.getGraphicsUpgradeId(), values.getGraphicsUpgradeData());
		EditActionFactory.setupWindow(this, Messages.getString("TouchObjectFrame.MenuItem_Change_gu_page_settings"), chooser,
				editedAction != null, (event) -> onConfirm());
	}

	private void onConfirm() {
		ChangeGuPageSettingsAction action = editedAction != null ? editedAction : new ChangeGuPageSettingsAction();
		action.setGraphicsUpgradeId(chooser.getGraphicsUpgradeId());
		action.setGraphicsUpgradeData(chooser.getGraphicsUpgradeData());
		EditActionFactory.finish(this, parent, action, editedAction != null);
	}
}
