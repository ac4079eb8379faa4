package app.integrations.hue;

import app.frames.Messages;

import java.util.ArrayList;

/**
 * A light, room, zone or scene of a Hue bridge, as the bridge lists it. Rooms and zones are groups
 * on the bridge; their lights are the ids of the lights in them. A scene names the group it
 * belongs to (empty for a scene of single lights) and the lights it sets.
 */
public class HueSource {

	public static final int TYPE_LIGHT = 1;
	public static final int TYPE_ROOM = 2;
	public static final int TYPE_ZONE = 3;

	public String name;
	public String id;
	public String group = "";
	public ArrayList<String> lights = new ArrayList<>();

	public HueSource(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * @param localizedTypeName one of the Option.Hue_type_* texts
	 * @return 1 for a light, 2 for a room, 3 for a zone; 1 for any other text
	 */
	public static int getSourceTypeByString(String localizedTypeName) {
		if (Messages.getString("Option.Hue_type_room").equalsIgnoreCase(localizedTypeName)) {
			return TYPE_ROOM;
		} else if (Messages.getString("Option.Hue_type_zone").equalsIgnoreCase(localizedTypeName)) {
			return TYPE_ZONE;
		}
		return TYPE_LIGHT;
	}

	/**
	 * @return the Option.Hue_type_* text of the type, or "" for an unknown type
	 */
	public static String getSourceTypeName(int sourceType) {
		switch (sourceType) {
			case TYPE_LIGHT:
				return Messages.getString("Option.Hue_type_light");
			case TYPE_ROOM:
				return Messages.getString("Option.Hue_type_room");
			case TYPE_ZONE:
				return Messages.getString("Option.Hue_type_zone");
			default:
				return "";
		}
	}
}
