package app.upgrades;

/**
 * What an upgrade popup tells the user: which upgrade the feature needs, which of its features
 * was asked for, and the texts to show. Built by the upgrade models.
 */
public class UpgradeWarningInfo {

	private final int upgradeId;
	private final int optionId;
	private final String title;
	private final String message;
	private String detailedMessage = "";

	/**
	 * @param upgradeId the upgrade the feature needs, as the device reports it
	 * @param optionId the feature of the upgrade, 0 for the upgrade as a whole
	 * @param title the name of the upgrade
	 * @param message what the upgrade offers
	 */
	public UpgradeWarningInfo(int upgradeId, int optionId, String title, String message) {
		this.upgradeId = upgradeId;
		this.optionId = optionId;
		this.title = title;
		this.message = message;
	}

	public int getUpgradeId() {
		return upgradeId;
	}

	public int getOptionId() {
		return optionId;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getDetailedMessage() {
		return detailedMessage;
	}

	/**
	 * @return this, so the call can be chained where the info is built
	 */
	public UpgradeWarningInfo setDetailedMessage(String detailedMessage) {
		this.detailedMessage = detailedMessage == null ? "" : detailedMessage;
		return this;
	}
}
