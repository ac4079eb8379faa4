/*
 * Looks up the page the device shows when the action runs, not when the action is built, and sends
 * the page-wide update for it. When no page is known, it only logs an error.
 */
package app.upgrades.actions;

import app.core.logging.Logger;
import app.utils.StateStore;

/**
 * Gives the page the device shows another graphics upgrade, or other settings of it
 * ("updatePageGU").
 */
public class ChangeGuPageSettingsAction extends GraphicsUpgradeAction {

	private static final long serialVersionUID = 4409126645312078317L;
	public static final String TYPE = "CHANGE_GU_PAGE_SETTINGS_ACTION";

	public ChangeGuPageSettingsAction() {
		super(TYPE, "Change page graphics upgrade settings", "ChangeGuPageSettingsAction.label_change");
	}

	@Override
	public void doAction() {
		String page = StateStore.getInstance().getString("CURRENT_PAGE");
		if (page == null || page.isEmpty()) {
			Logger.get().logError("Actions", "Cannot change the page graphics upgrade settings, the device shows no page.");
			return;
		}
		// -1 for both coordinates targets the whole page rather than one button.
		sendToDevice("updatePageGU", -1, -1, page);
	}
}
