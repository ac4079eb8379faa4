package app.upgrades.actions;

import app.core.logging.Logger;
import app.core.objects.GridLocation;

/**
 * Gives the pressed button another graphics upgrade, or other settings of it, on the device
 * ("updateGU"). The button and its page are set before every run.
 */
public class ChangeGraphicsUpgradeSettingsAction extends GraphicsUpgradeAction {

	private static final long serialVersionUID = -2871364510247760032L;
	public static final String TYPE = "CHANGE_GRAPHICS_UPGRADE_SETTINGS_ACTION";

	private GridLocation buttonIndex;
	private String pageName;

	public ChangeGraphicsUpgradeSettingsAction() {
		super(TYPE, "Change graphics upgrade settings", "ChangeGraphicsUpgradeSettingsAction.label_change");
	}

	@Override
	public void doAction() {
		if (buttonIndex == null || pageName == null) {
			Logger.get().logError("Actions", "Cannot change the graphics upgrade settings, no button is set.");
			return;
		}
		sendToDevice("updateGU", buttonIndex.x, buttonIndex.y, pageName);
	}

	public void setButtonIndex(GridLocation buttonIndex) {
		this.buttonIndex = buttonIndex;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
}
