package app.core.connection;

import app.core.connection.localevents.ConnectedDeviceDataHasChangedEvent;
import app.core.objects.Message;
import app.utils.PubSub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * What is known about the connected mobile device: its app version, OS, the size of its button
 * field, the upgrades its user owns, and whether the connection works in each direction. The
 * device reports all of this with every message; nothing of it is stored on disk.
 */
public class ConnectedDeviceInfo {

	/** The upgrade id of the pro upgrade, also reported as the "pUP" flag. */
	private static final int UPGRADE_ID_PRO = 1;

	/** Button field size used while no device has reported its own. */
	private static final int DEFAULT_FIELD_WIDTH = 1920;
	private static final int DEFAULT_FIELD_HEIGHT = 1080;

	private volatile boolean connectedIncoming = false;
	private volatile boolean connectedOutcoming = false;

	private volatile int versionCode = 0;
	private volatile String os = null;
	private volatile int buttonFieldWidth = 0;
	private volatile int buttonFieldHeight = 0;

	private final HashMap<Integer, Boolean> upgrades = new HashMap<>();
	private final HashSet<Integer> usedUpgrades = new HashSet<>();

	/**
	 * Ownership of one upgrade as the device reported it.
	 */
	public static class UpgradeState {
		private final boolean active;
		private final boolean used;

		public UpgradeState(boolean active, boolean used) {
			this.active = active;
			this.used = used;
		}

		/**
		 * True when the device reports the upgrade as owned right now.
		 */
		public boolean isActive() {
			return active;
		}

		/**
		 * True when a device has reported the upgrade as owned at any time since the program
		 * started.
		 */
		public boolean hasBeenUsed() {
			return used;
		}
	}

	/**
	 * Stores the data of a message from the device. A message that did not parse (no OS) changes
	 * nothing. The upgrades are replaced by the ones this message reports, so an upgrade counts
	 * only while the device reports it.
	 */
	public void updateByMessage(Message message) {
		if (message == null || message.getOs() == null) {
			return;
		}

		boolean changed;
		synchronized (this) {
			changed = !connectedIncoming
					|| !message.getOs().equalsIgnoreCase(os == null ? "" : os)
					|| message.getResolutionX() != buttonFieldWidth
					|| message.getResolutionY() != buttonFieldHeight;

			versionCode = message.getVersion();
			os = message.getOs();
			buttonFieldWidth = message.getResolutionX();
			buttonFieldHeight = message.getResolutionY();

			upgrades.clear();
			for (Map.Entry<Integer, Boolean> entry : message.getUpgradeInfoMap().entrySet()) {
				upgrades.put(entry.getKey(), entry.getValue());
			}
			if (message.isUpgradePro()) {
				upgrades.put(UPGRADE_ID_PRO, true);
			}
			for (Map.Entry<Integer, Boolean> entry : upgrades.entrySet()) {
				if (entry.getValue()) {
					usedUpgrades.add(entry.getKey());
				}
			}

			connectedIncoming = true;
		}

		if (changed) {
			PubSub.get().post(new ConnectedDeviceDataHasChangedEvent());
		}
	}

	/**
	 * True when the device's app version is at least the minimum for its OS. With no device, or an
	 * OS that is neither Android nor iOS, there is nothing to compare and the answer is true.
	 */
	public boolean isMinimum(int androidMinVersion, int iosMinVersion) {
		String currentOs = os;
		if (currentOs == null) {
			return true;
		}
		if (currentOs.equalsIgnoreCase("android")) {
			return versionCode >= androidMinVersion;
		}
		if (currentOs.equalsIgnoreCase("ios")) {
			return versionCode >= iosMinVersion;
		}
		return true;
	}

	/**
	 * Records whether the last message to the device could be delivered.
	 */
	public void updateOutgoingConnection(boolean ok) {
		boolean changed = connectedOutcoming != ok;
		connectedOutcoming = ok;
		if (changed) {
			PubSub.get().post(new ConnectedDeviceDataHasChangedEvent());
		}
	}

	public boolean isConnectedIncoming() {
		return connectedIncoming;
	}

	public void setConnectedIncoming(boolean connectedIncoming) {
		this.connectedIncoming = connectedIncoming;
	}

	public boolean isConnectedOutcoming() {
		return connectedOutcoming;
	}

	public void setConnectedOutcoming(boolean connectedOutcoming) {
		this.connectedOutcoming = connectedOutcoming;
	}

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * The OS of the device as it is shown to the user, for example "Android" or "iOS". Empty while
	 * no device has reported.
	 */
	public String getMobileOsName() {
		String currentOs = os;
		if (currentOs == null) {
			return "";
		}
		if (currentOs.equalsIgnoreCase("android")) {
			return "Android";
		}
		if (currentOs.equalsIgnoreCase("ios")) {
			return "iOS";
		}
		return currentOs;
	}

	/**
	 * Never null: an upgrade the device did not report is not active.
	 */
	public synchronized UpgradeState getUpgradeState(int upgradeId) {
		Boolean active = upgrades.get(upgradeId);
		return new UpgradeState(active != null && active, usedUpgrades.contains(upgradeId));
	}

	/**
	 * Width of the device's button field, or the default while no device has reported one.
	 */
	public int getDeviceButtonFieldWidth() {
		int width = buttonFieldWidth;
		int height = buttonFieldHeight;
		return (width > 0 && height > 0) ? width : DEFAULT_FIELD_WIDTH;
	}

	public int getDeviceButtonFieldHeight() {
		int width = buttonFieldWidth;
		int height = buttonFieldHeight;
		return (width > 0 && height > 0) ? height : DEFAULT_FIELD_HEIGHT;
	}
}
