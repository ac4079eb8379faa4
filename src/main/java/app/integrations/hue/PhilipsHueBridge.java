package app.integrations.hue;

import java.util.ArrayList;

/**
 * A paired Hue bridge: its address, the user name it gave at pairing, and the lights, rooms, zones
 * and scenes it listed at the last refresh. Each refresh replaces the lists as a whole, so a list
 * taken from a getter never changes while it is read.
 */
public class PhilipsHueBridge {

	private final String ip;
	private final String userName;

	private volatile ArrayList<HueSource> lights = new ArrayList<>();
	private volatile ArrayList<HueSource> rooms = new ArrayList<>();
	private volatile ArrayList<HueSource> zones = new ArrayList<>();
	private volatile ArrayList<HueSource> scenes = new ArrayList<>();

	/**
	 * @param ip address of the bridge, "ip" or "ip:port"
	 * @param userName user name the bridge gave at pairing
	 */
	public PhilipsHueBridge(String ip, String userName) {
		this.ip = ip;
		this.userName = userName;
	}

	public String getIp() {
		return ip;
	}

	public String getUserName() {
		return userName;
	}

	public ArrayList<HueSource> getLights() {
		return lights;
	}

	public ArrayList<HueSource> getRooms() {
		return rooms;
	}

	public ArrayList<HueSource> getZones() {
		return zones;
	}

	public ArrayList<HueSource> getScenes() {
		return scenes;
	}

	/**
	 * @param sourceType 1 light, 2 room, 3 zone
	 * @return the lights, rooms or zones
	 */
	public ArrayList<HueSource> getSources(int sourceType) {
		if (sourceType == HueSource.TYPE_ROOM) {
			return rooms;
		} else if (sourceType == HueSource.TYPE_ZONE) {
			return zones;
		}
		return lights;
	}

	/**
	 * The scenes that can be set on a light, room or zone: for a room or zone the scenes of that
	 * group, for a light every scene that sets it.
	 */
	public ArrayList<HueSource> getScenesFor(int sourceType, String sourceId) {
		ArrayList<HueSource> result = new ArrayList<>();
		for (HueSource scene : scenes) {
			if (sourceType == HueSource.TYPE_LIGHT ? scene.lights.contains(sourceId) : scene.group.equals(sourceId)) {
				result.add(scene);
			}
		}
		return result;
	}

	void setLists(ArrayList<HueSource> lights, ArrayList<HueSource> rooms, ArrayList<HueSource> zones, ArrayList<HueSource> scenes) {
		this.lights = lights;
		this.rooms = rooms;
		this.zones = zones;
		this.scenes = scenes;
	}
}
