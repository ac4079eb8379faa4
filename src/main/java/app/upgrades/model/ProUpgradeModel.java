package app.upgrades.model;

import app.frames.Messages;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeWarningInfo;

/**
 * The pro upgrade (id 1): more than two pages, grids other than 4 x 2, global events, values,
 * plugins, page backgrounds, gif icons and testing buttons from the editor. It has no looks to
 * choose, so it is not in the graphics upgrade lists. Each feature has its own option id, which
 * picks the text of the upgrade popup.
 */
public class ProUpgradeModel extends BaseUpgradeModel {

	public static final int ID = 1;

	private static final int OPTION_GENERAL = 0;
	private static final int OPTION_GLOBAL_EVENTS = 1;
	private static final int OPTION_GLOBAL_STATES = 2;
	private static final int OPTION_UNLIMITED_PAGES = 3;
	private static final int OPTION_TESTING_BUTTONS = 4;
	private static final int OPTION_BIGGER_GRID_SIZES = 5;

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public String getTitle() {
		return Messages.getString("ProUpgradeModel.title");
	}

	@Override
	public UpgradeWarningInfo getUpgradeWarningInfo() {
		return getProUpgradeWarningInfo();
	}

	public static UpgradeWarningInfo getProUpgradeWarningInfo() {
		return getProUpgradeWarningInfo(OPTION_GENERAL);
	}

	public static UpgradeWarningInfo getProUpgradeWarningInfo(int optionId) {
		String feature;
		switch (optionId) {
		case OPTION_GLOBAL_EVENTS:
			feature = Messages.getString("ProUpgradeModel.feature_global_events");
			break;
		case OPTION_GLOBAL_STATES:
			feature = Messages.getString("ProUpgradeModel.feature_global_states");
			break;
		case OPTION_UNLIMITED_PAGES:
			feature = Messages.getString("ProUpgradeModel.feature_unlimited_pages");
			break;
		case OPTION_TESTING_BUTTONS:
			feature = Messages.getString("ProUpgradeModel.feature_testing_buttons");
			break;
		case OPTION_BIGGER_GRID_SIZES:
			feature = Messages.getString("ProUpgradeModel.feature_bigger_grid_sizes");
			break;
		default:
			feature = Messages.getString("ProUpgradeModel.feature_general");
			break;
		}
		return new UpgradeWarningInfo(ID, optionId, Messages.getString("ProUpgradeModel.title"), feature);
	}

	public static int getOptionIdForGlobalEvents() {
		return OPTION_GLOBAL_EVENTS;
	}

	public static int getOptionIdForGlobalStates() {
		return OPTION_GLOBAL_STATES;
	}

	public static int getOptionIdForUnlimitedPages() {
		return OPTION_UNLIMITED_PAGES;
	}

	public static int getOptionIdForTestingButtons() {
		return OPTION_TESTING_BUTTONS;
	}

	public static int getOptionIdForBiggerGridSizes() {
		return OPTION_BIGGER_GRID_SIZES;
	}
}
