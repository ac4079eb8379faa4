package app.upgrades.msg;

/**
 * Posted when the settings of a graphics upgrade have changed, so the editor that shows them
 * stores the upgrade's data. Type 1 is the upgrade of a button, type 2 the upgrade of a page.
 */
public class SaveGraphicsUpgradeSettingsMessage {

	private final int type;

	public SaveGraphicsUpgradeSettingsMessage(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
