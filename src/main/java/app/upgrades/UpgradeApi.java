package app.upgrades;

import app.upgrades.model.EdgeGraphicsUpgradeModel;
import app.upgrades.model.RetroSciFiGraphicsUpgradeModel;
import app.upgrades.model.RgbGraphicsUpgradeModel;

import java.util.ArrayList;

import javafx.scene.control.ComboBox;

/**
 * The graphics upgrades: the lists the editors offer them in, and a new model for a stored
 * upgrade id or a title picked from such a list.
 */
public class UpgradeApi {

	/**
	 * The first entry of every list; picking it removes the graphics upgrade.
	 */
	public static final String NO_UPGRADE = "No Upgrade";

	/**
	 * List types: graphics of buttons, graphics of pages, and font packs, of which none exist yet.
	 */
	private static final int LIST_BUTTON_GRAPHICS = 1;
	private static final int LIST_PAGE_GRAPHICS = 2;

	private UpgradeApi() {
	}

	/**
	 * Fills the list with "No Upgrade" and the titles of the upgrades of the given type: 1 the
	 * graphics of a button, 2 the graphics of a page, 4 font packs.
	 */
	public static void fillGraphicsUpdateList(ComboBox<String> list, int type) {
		list.getItems().clear();
		list.getItems().add(NO_UPGRADE);
		for (BaseUpgradeModel model : getModels(type)) {
			list.getItems().add(model.getTitle());
		}
	}

	/**
	 * @return a new model of the graphics upgrade with this title, null for "No Upgrade", an empty
	 *         or unknown title
	 */
	public static BaseUpgradeModel getUpgradeModel(String title) {
		if (title == null || title.trim().isEmpty() || title.equals(NO_UPGRADE)) {
			return null;
		}
		for (BaseUpgradeModel model : getModels(LIST_BUTTON_GRAPHICS)) {
			if (model.getTitle().equals(title)) {
				return model;
			}
		}
		return null;
	}

	/**
	 * @return a new model on every call, so each button may load its own data into it; null for
	 *         an id that is no graphics upgrade
	 */
	public static BaseUpgradeModel getUpgradeModel(int id) {
		for (BaseUpgradeModel model : getModels(LIST_BUTTON_GRAPHICS)) {
			if (model.getId() == id) {
				return model;
			}
		}
		return null;
	}

	private static ArrayList<BaseUpgradeModel> getModels(int type) {
		ArrayList<BaseUpgradeModel> models = new ArrayList<>();
		if (type == LIST_BUTTON_GRAPHICS || type == LIST_PAGE_GRAPHICS) {
			models.add(new EdgeGraphicsUpgradeModel());
			models.add(new RgbGraphicsUpgradeModel());
		}
		if (type == LIST_BUTTON_GRAPHICS) {
			models.add(new RetroSciFiGraphicsUpgradeModel());
		}
		return models;
	}
}
