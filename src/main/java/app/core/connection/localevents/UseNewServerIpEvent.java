package app.core.connection.localevents;

/**
 * Asks the server to bind to another network interface.
 */
public class UseNewServerIpEvent {
	private String ip;

	/**
	 * @param networkObjectString the interface as NetworkObject.toString() gives it
	 */
	public UseNewServerIpEvent(String networkObjectString) {
		this.ip = networkObjectString;
	}

	/**
	 * Returns the interface string as given, to be read with NetworkObject.parse.
	 */
	public String getIp() {
		return ip;
	}
}
