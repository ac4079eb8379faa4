package app.integrations.twitch;

import java.util.HashMap;

/**
 * One chat line of the channel, read from the IRC line Twitch sends:
 * {@code [@tags ]:nick!user@host PRIVMSG #channel :text}. The tags (sent once the chat listener
 * has asked for them) give the display name and the sender's badges.
 */
public class TwitchIncomingChatMessage {

	private String sender;
	private String message;
	private boolean isVip;
	private boolean isSub;
	private boolean isStaff;
	private boolean isMod;
	private boolean isBroadcaster;

	private TwitchIncomingChatMessage() {
	}

	/**
	 * @return the chat line, or null when the line is no chat message
	 */
	public static TwitchIncomingChatMessage fromTwitch(String rawLine) {
		String line = rawLine.trim();
		HashMap<String, String> tags = new HashMap<>();
		if (line.startsWith("@")) {
			int tagsEnd = line.indexOf(' ');
			if (tagsEnd < 0) {
				return null;
			}
			for (String tag : line.substring(1, tagsEnd).split(";")) {
				int separator = tag.indexOf('=');
				if (separator < 0) {
					tags.put(tag, "");
				} else {
					tags.put(tag.substring(0, separator), tag.substring(separator + 1));
				}
			}
			line = line.substring(tagsEnd + 1);
		}

		int prefixEnd = line.indexOf(' ');
		if (!line.startsWith(":") || prefixEnd < 0 || !line.startsWith("PRIVMSG #", prefixEnd + 1)) {
			return null;
		}
		int textStart = line.indexOf(" :", prefixEnd + 1);
		if (textStart < 0) {
			return null;
		}

		TwitchIncomingChatMessage chat = new TwitchIncomingChatMessage();
		String prefix = line.substring(1, prefixEnd);
		String displayName = tags.getOrDefault("display-name", "");
		chat.sender = displayName.isEmpty() ? prefix.split("!")[0] : displayName;
		chat.message = line.substring(textStart + 2);

		// Badges look like "moderator/1,subscriber/12".
		String badges = "," + tags.getOrDefault("badges", "");
		String userType = tags.getOrDefault("user-type", "");
		chat.isBroadcaster = badges.contains(",broadcaster/");
		chat.isMod = "1".equals(tags.get("mod")) || badges.contains(",moderator/");
		chat.isSub = "1".equals(tags.get("subscriber")) || badges.contains(",subscriber/") || badges.contains(",founder/");
		chat.isVip = tags.containsKey("vip") || badges.contains(",vip/");
		chat.isStaff = badges.contains(",staff/") || badges.contains(",admin/") || badges.contains(",global_mod/")
				|| userType.equals("staff") || userType.equals("admin") || userType.equals("global_mod");
		return chat;
	}

	public String getSender() {
		return sender;
	}

	public String getMessage() {
		return message;
	}

	public boolean isVip() {
		return isVip;
	}

	public boolean isSub() {
		return isSub;
	}

	public boolean isStaff() {
		return isStaff;
	}

	public boolean isMod() {
		return isMod;
	}

	public boolean isBroadcaster() {
		return isBroadcaster;
	}
}
