package app.core.objects;

/**
 * One inbound Windows firewall rule, read from the lower-cased verbose output of
 * {@code netsh advfirewall firewall show rule}: whether it is on, the profile it covers and its
 * protocol.
 */
public class FirewallState {

	private static final int PROFILE_UNKNOWN = 0;
	private static final int PROFILE_PRIVATE = 1;
	private static final int PROFILE_PUBLIC = 2;

	private static final int PROTOCOL_ANY = 0;
	private static final int PROTOCOL_TCP = 1;
	private static final int PROTOCOL_UDP = 2;

	private boolean enabled = false;
	private int profile = PROFILE_UNKNOWN;
	private int protocolType = PROTOCOL_ANY;

	/**
	 * Reads the first "enabled:", "profiles:" and "protocol:" lines of a rule block. Fields that
	 * are missing keep their defaults (disabled, unknown profile, any protocol).
	 *
	 * @param ruleBlock lower-cased text of the rule
	 * @return the parsed state, never null
	 */
	public static FirewallState parse(String ruleBlock) {
		FirewallState state = new FirewallState();
		if (ruleBlock == null) {
			return state;
		}

		state.enabled = "yes".equals(valueOf(ruleBlock, "enabled:"));

		String profiles = valueOf(ruleBlock, "profiles:");
		if (profiles.contains("public")) {
			state.profile = PROFILE_PUBLIC;
		} else if (profiles.contains("private")) {
			state.profile = PROFILE_PRIVATE;
		}

		String protocol = valueOf(ruleBlock, "protocol:");
		if (protocol.startsWith("tcp")) {
			state.protocolType = PROTOCOL_TCP;
		} else if (protocol.startsWith("udp")) {
			state.protocolType = PROTOCOL_UDP;
		}
		return state;
	}

	/**
	 * @return the trimmed rest of the first line that starts with the label, or "" when absent
	 */
	private static String valueOf(String block, String label) {
		int start = block.indexOf(label);
		if (start < 0) {
			return "";
		}
		start += label.length();
		int end = block.indexOf('\n', start);
		if (end < 0) {
			end = block.length();
		}
		return block.substring(start, end).trim();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getProfile() {
		return profile;
	}

	public int getProtocolType() {
		return protocolType;
	}
}
