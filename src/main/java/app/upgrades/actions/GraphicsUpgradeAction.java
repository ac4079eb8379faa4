package app.upgrades.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.connection.DeviceUpdateWithPackageThread;
import app.frames.Messages;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeApi;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * What the two actions that change a graphics upgrade share: the upgrade id ("kGUid", -1 for
 * none) and its data ("kGUdata"), sent to the device in an update package. Like the other visual
 * changes, the package changes what the device shows and is not saved in the page.
 */
abstract class GraphicsUpgradeAction extends BaseAction {

	private static final long serialVersionUID = 6624920367203152351L;

	private static final String KEY_UPGRADE_ID = "kGUid";
	private static final String KEY_UPGRADE_DATA = "kGUdata";

	private final String labelKey;

	/**
	 * @param labelKey message key of the text that starts the action's line in the editors
	 */
	GraphicsUpgradeAction(String type, String name, String labelKey) {
		this.labelKey = labelKey;
		setInfo(ACTION_TYPE, type);
		setInfo(NAME, name);
		setInfo(COLOR_INDEX, 6);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, true);
		setInfo(IS_ONHOLD, false);

		addData(KEY_UPGRADE_ID, -1);
		addData(KEY_UPGRADE_DATA, "");
	}

	public int getGraphicsUpgradeId() {
		return (int) getData(KEY_UPGRADE_ID);
	}

	public void setGraphicsUpgradeId(int id) {
		updateData(KEY_UPGRADE_ID, id);
	}

	public String getGraphicsUpgradeData() {
		return (String) getData(KEY_UPGRADE_DATA);
	}

	public void setGraphicsUpgradeData(String data) {
		updateData(KEY_UPGRADE_DATA, data == null ? "" : data);
	}

	/**
	 * Sends one package of the given type with the upgrade to the device.
	 *
	 * @param x column of the button, -1 for the whole page
	 * @param y row of the button, -1 for the whole page
	 */
	protected void sendToDevice(String type, int x, int y, String pageTitle) {
		JSONObject change = new JSONObject();
		change.put("type", type);
		change.put("btnX", x);
		change.put("btnY", y);
		change.put("pageTitle", pageTitle);
		change.put("guid", getGraphicsUpgradeId());
		change.put("gudata", getGraphicsUpgradeData());

		DeviceUpdateWithPackageThread updateThread = new DeviceUpdateWithPackageThread(null);
		updateThread.addPackage(change);
		updateThread.start();
	}

	/**
	 * The name of the upgrade and of its chosen option, "No Upgrade" when the action removes it.
	 */
	@Override
	public String getUserDataString() {
		BaseUpgradeModel model = UpgradeApi.getUpgradeModel(getGraphicsUpgradeId());
		if (model == null) {
			return UpgradeApi.NO_UPGRADE;
		}
		model.loadData(getGraphicsUpgradeData());
		if (model.getCurrentOption() == null) {
			return model.getTitle();
		}
		return model.getTitle() + " - " + model.getCurrentOption().getTitle();
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString(labelKey));
		container.addLabelDark(InlineActionContainer.SECTION_END, getUserDataString());
		return container;
	}
}
