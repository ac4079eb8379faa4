/*
 * Keeps one shared, lazily created set of four text values about the Java installation and the
 * network; each starts empty and setters replace them.
 */
package app.utils;

/**
 * Facts about the Java installation and the network found by the Windows firewall check.
 */
public class SystemInfo {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SystemInfo instance;

	/**
	 * Starts as an empty string rather than null until a setter runs.
	 */
	private String Java_version = "";
	private String Java_location = "";
	private String Java_firewall_entry = "";
	private String NetworkProfile = "";

	private SystemInfo() {
	}

	/**
	 * Synchronized so two threads calling it at the same time cannot each create their own
	 * instance.
	 */
	public static synchronized SystemInfo getInstance() {
		if (instance == null) {
			instance = new SystemInfo();
		}
		return instance;
	}

	public String getJava_version() {
		return Java_version;
	}

	public void setJava_version(String java_version) {
		Java_version = java_version;
	}

	public void setJava_location(String java_location) {
		Java_location = java_location;
	}

	public String getJava_firewall_entry() {
		return Java_firewall_entry;
	}

	public void setJava_firewall_entry(String java_firewall_entry) {
		Java_firewall_entry = java_firewall_entry;
	}

	public String getNetworkProfile() {
		return NetworkProfile;
	}

	public void setNetworkProfile(String networkProfile) {
		NetworkProfile = networkProfile;
	}
}
