package app.integrations.obs;

import java.util.ArrayList;

/**
 * An OBS scene as read from the scene list: its name and the names of its sources, with the
 * members of groups following their group.
 */
public class ObsScene {
	private String name = "";
	private ArrayList<String> sources = new ArrayList<>();

	public ObsScene() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getSources() {
		return sources;
	}

	public void setSources(ArrayList<String> sources) {
		this.sources = sources;
	}
}
