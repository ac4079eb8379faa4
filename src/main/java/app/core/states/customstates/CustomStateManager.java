package app.core.states.customstates;

import app.core.api.Api;
import app.core.dynamictext.DynamicText;
import app.core.logging.Logger;
import app.core.states.StateAwareness;
import app.core.states.StateAwarenessManager;
import app.core.states.StateInfo;
import app.utils.ImagePool;
import app.utils.StateStore;

import java.io.File;
import java.util.ArrayList;

import javafx.scene.image.Image;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;

/**
 * Lazily created singleton holding the user's custom states. They are stored together as one
 * JSON array in customstates.json in the data folder and read when the manager is created. Every
 * state is registered in the StateAwarenessManager with its default value; values are not stored.
 */
public class CustomStateManager {

	/** The colours offered for a state's card; names and values are paired by index. */
	public static String[] colorNames = { "Grey", "Blue", "Green", "Yellow", "Orange", "Red", "Purple", "Pink" };
	public static String[] colorValues = { "#5c5c5c", "#3d7ab8", "#3f9b54", "#c9a227", "#d9782b", "#c43c3c", "#7d4fb3", "#c9508e" };

	/** Result of importCustomState: the same state is already known, nothing was added. */
	private static final int IMPORT_SKIPPED = 0;
	/** Result of importCustomState: the state was added as it is. */
	private static final int IMPORT_ADDED = 1;
	/** Result of importCustomState: its id was taken, so it was added under a new id. */
	private static final int IMPORT_ADDED_WITH_NEW_ID = 2;

	private static final String DATA_FILE_NAME = "customstates.json";

	private static volatile CustomStateManager instance;

	private ArrayList<CustomState> states = new ArrayList<>();

	private CustomStateManager() {
		// The StateAwarenessManager asks this manager for its ids while it rebuilds its lists, so
		// creating the manager registers the states but must not rebuild those lists.
		load();
	}

	public static CustomStateManager getInstance() {
		if (instance == null) {
			synchronized (CustomStateManager.class) {
				if (instance == null) {
					instance = new CustomStateManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the live list in display order.
	 */
	public ArrayList<CustomState> getStates() {
		return states;
	}

	/**
	 * One dynamic text per state; its code "${value:id}" shows the state's current value.
	 */
	public ArrayList<DynamicText> getStatesAsDynamicTexts() {
		ArrayList<DynamicText> result = new ArrayList<>();
		for (CustomState state : states) {
			result.add(new DynamicText(state.getId(), state.getPrettyName(), getCode(state)));
		}
		return result;
	}

	/**
	 * Returns the state with this id, or null.
	 */
	public CustomState getStateById(String id) {
		for (CustomState state : states) {
			if (state.getId().equals(id)) {
				return state;
			}
		}
		return null;
	}

	/**
	 * Adds a state and registers it with its default value.
	 */
	private void add(CustomState state) {
		states.add(state);
		register(state, state.getDefaultValue());
		StateAwarenessManager.getInstance().reloadStatesLists();
	}

	public void addAndSave(CustomState state) {
		add(state);
		save();
	}

	/**
	 * Stores a changed name, default value or colour of a known state and saves. The state keeps
	 * its current value.
	 */
	public void update(CustomState changed) {
		CustomState state = getStateById(changed.getId());
		if (state == null) {
			Logger.get().logError(Logger.TAG_STATE_SYSTEM, "Cannot update unknown custom state " + changed.getId());
			return;
		}
		state.setPrettyName(changed.getPrettyName());
		state.setDefaultValue(changed.getDefaultValue());
		state.setColor(changed.getColor());

		String value = state.getDefaultValue();
		StateAwareness<?> current = StateAwarenessManager.getInstance().getStateById(state.getId());
		if (current != null && current.get() instanceof String) {
			value = (String) current.get();
		}
		register(state, value);
		StateAwarenessManager.getInstance().reloadStatesLists();
		save();
	}

	public void removeStateById(String id) {
		CustomState state = getStateById(id);
		if (state == null) {
			return;
		}
		states.remove(state);
		StateAwarenessManager.getInstance().removeState(id);
		StateAwarenessManager.getInstance().reloadStatesLists();
		save();
	}

	/**
	 * Adds a state that comes with an imported page. A state equal to a known one (same id, name
	 * and default value) is skipped. When only the id is taken, the passed state gets a new id and
	 * is added; the caller reads that id from it.
	 *
	 * @return IMPORT_SKIPPED, IMPORT_ADDED or IMPORT_ADDED_WITH_NEW_ID
	 */
	public int importCustomState(CustomState state) {
		CustomState known = getStateById(state.getId());
		if (known == null) {
			addAndSave(state);
			return IMPORT_ADDED;
		}
		if (known.getPrettyName().equals(state.getPrettyName()) && known.getDefaultValue().equals(state.getDefaultValue())) {
			return IMPORT_SKIPPED;
		}

		String newId = Api.getUniqueId();
		while (getStateById(newId) != null) {
			newId = Api.getUniqueId();
		}
		state.setId(newId);
		addAndSave(state);
		return IMPORT_ADDED_WITH_NEW_ID;
	}

	public void updateColorAndSave(String id, String color) {
		CustomState state = getStateById(id);
		if (state != null) {
			state.setColor(color);
			save();
		}
	}

	/**
	 * The icon of the colour button on a state's card.
	 */
	public Image getPaletteImage() {
		return ImagePool.get().getImage("palette.png", 16, 16);
	}

	/**
	 * Reads the states from the data file, replacing the ones in memory, and registers each with
	 * its default value. A missing or unreadable file leaves no states.
	 */
	public void load() {
		states.clear();

		File file = getDataFile();
		if (!file.exists()) {
			return;
		}

		try {
			JSONArray array = new JSONArray(FileUtils.readFileToString(file, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				try {
					CustomState state = CustomState.fromJsonString(array.getJSONObject(i).toString());
					states.add(state);
					register(state, state.getDefaultValue());
				} catch (Exception e) {
					Logger.get().logError(Logger.TAG_STATE_SYSTEM, "Skipping unreadable custom state: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Logger.get().logError(Logger.TAG_STATE_SYSTEM, "Custom states loading error: " + e.getMessage());
		}
	}

	public void save() {
		JSONArray array = new JSONArray();
		for (CustomState state : states) {
			array.put(state.getJson());
		}

		try {
			FileUtils.writeStringToFile(getDataFile(), array.toString(), "UTF-8");
		} catch (Exception e) {
			Logger.get().logError(Logger.TAG_STATE_SYSTEM, "Custom states saving error: " + e.getMessage());
		}
	}

	private File getDataFile() {
		return new File(Api.getBaseDataDir() + File.separator + DATA_FILE_NAME);
	}

	private void register(CustomState state, String value) {
		StateAwarenessManager.getInstance().registerState(new StateInfo(state.getId(), state.getPrettyName(), getCode(state)), value);
	}

	private static String getCode(CustomState state) {
		return StateStore.STATE_REPLACEMENT_PLUGIN_PREFIX + state.getId() + "}";
	}
}
