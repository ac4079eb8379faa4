package app.core.connection;

import app.utils.StateStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects update packages for buttons or pages and sends them to the device as one line,
 * "upk=" followed by {"packages":[...]}. Each package names its "type", "btnX", "btnY" (both -1
 * for the whole page) and "pageTitle". The line goes through the current connection handler, so
 * it reaches the device over WiFi as well as over USB.
 */
public class DeviceUpdateWithPackageThread extends Thread {

	public static final String PREFIX = "upk=";
	public static final String KEY_PACKAGES = "packages";

	private String connectionId;
	private ArrayList<JSONObject> packages = new ArrayList<>();

	/**
	 * @param connectionId the device to send to, null for the current device
	 */
	public DeviceUpdateWithPackageThread(String connectionId) {
		this.connectionId = connectionId;
	}

	public void addPackage(JSONObject pkg) {
		packages.add(pkg);
	}

	@Override
	public void run() {
		// Nothing has changed, so there is nothing to send.
		if (packages.isEmpty()) {
			return;
		}

		JSONArray array = new JSONArray();
		for (JSONObject pkg : packages) {
			array.put(pkg);
		}

		JSONObject message = new JSONObject();
		message.put(KEY_PACKAGES, array);

		StateStore.getInstance().getConnectionHandler().sendMessage(PREFIX + message.toString());
	}
}
