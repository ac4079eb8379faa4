package app.core.connection.localevents;

/**
 * Posted when a device presents a secure code that is not allowed, so the user can allow it.
 */
public class UnsecureCommunicationEvent {
	private String appCode;
	private String deviceName;

	public UnsecureCommunicationEvent(String appCode, String deviceName) {
		this.appCode = appCode;
		this.deviceName = deviceName;
	}

	/**
	 * The secure code the device presented.
	 */
	public String getAppCode() {
		return appCode;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
