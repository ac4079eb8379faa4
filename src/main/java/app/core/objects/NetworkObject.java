package app.core.objects;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A network address of this computer together with the name of its interface. The text form
 * "&lt;ip&gt; - &lt;interface name&gt;" is shown in the connection list and stored as the used
 * interface; {@link #parse(String)} reads it back.
 */
public class NetworkObject {

	private static final String SEPARATOR = " - ";
	private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

	private final String ip;
	private final String name;

	public NetworkObject(String ip, String name) {
		this.ip = ip;
		this.name = name;
	}

	/**
	 * Reads the text form back.
	 *
	 * @param text "&lt;ip&gt; - &lt;interface name&gt;", or only an IPv4 address
	 * @return the network object, or null when the text does not start with an IPv4 address
	 */
	public static NetworkObject parse(String text) {
		if (text == null) {
			return null;
		}
		String ipPart = text;
		String namePart = "";
		int separator = text.indexOf(SEPARATOR);
		if (separator > -1) {
			ipPart = text.substring(0, separator);
			namePart = text.substring(separator + SEPARATOR.length());
		}
		ipPart = ipPart.trim();
		Matcher m = IPV4.matcher(ipPart);
		if (!m.matches()) {
			return null;
		}
		for (int i = 1; i <= 4; i++) {
			if (Integer.parseInt(m.group(i)) > 255) {
				return null;
			}
		}
		return new NetworkObject(ipPart, namePart);
	}

	public String getIp() {
		return ip;
	}

	@Override
	public String toString() {
		return ip + SEPARATOR + name;
	}
}
