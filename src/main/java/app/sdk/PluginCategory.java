package app.sdk;

import app.core.api.actions.ActionInfo;
import app.core.dynamictext.DynamicText;
import app.core.states.StateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One category of a plugin as described in its entry.tp: the editor entries of its actions and
 * events, its states and the dynamic texts of those states. Its category number in the editors
 * is above the built-in ones.
 */
public class PluginCategory {

	private final String id;
	private final String name;
	private final int catId;
	private final File iconFile;
	private final ArrayList<ActionInfo> actions = new ArrayList<>();
	private final ArrayList<ActionInfo> events = new ArrayList<>();
	private final LinkedHashMap<StateInfo, String> states = new LinkedHashMap<>();
	private final ArrayList<DynamicText> dynamicTexts = new ArrayList<>();

	public PluginCategory(String id, String name, int catId, File iconFile) {
		this.id = id;
		this.name = name;
		this.catId = catId;
		this.iconFile = iconFile;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCatId() {
		return catId;
	}

	/**
	 * @return the icon file, or null when the category has none
	 */
	public File getIconFile() {
		return iconFile;
	}

	public ArrayList<ActionInfo> getActions() {
		return actions;
	}

	public ArrayList<ActionInfo> getEvents() {
		return events;
	}

	/**
	 * @return the declared states, each with its default value
	 */
	public LinkedHashMap<StateInfo, String> getStates() {
		return states;
	}

	public ArrayList<DynamicText> getDynamicTexts() {
		return dynamicTexts;
	}
}
