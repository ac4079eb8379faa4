/*
 * Event that waits on the visibility state of one scene item. setSource derives the state id from
 * the scene and item names through StreamlabsOBS.getItemStateId and stores visible or invisible as
 * the expected value. The scene and item names are also held in fields, which are written to and
 * read from JSON under their own keys. The scene, item and visibility lists of the inline editor
 * all go through setSource, so the id and value stay in step with the fields.
 */
package app.integrations.slobs.v2.events;

import app.categories.logic.events.OnStateChangeEvent;
import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.slobs.SlobsDataObject;
import app.integrations.slobs.v2.StreamlabsOBS;
import app.utils.StateStore;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;

import org.json.JSONObject;

/**
 * Event that runs its actions when an item of a Streamlabs scene is shown or hidden. It is a state
 * change event on that item's visibility state ("visible" or "invisible"), so it is matched like
 * every OnStateChangeEvent.
 */
public class OnSlobsSourceVisibilityEvent extends OnStateChangeEvent {

	private static final long serialVersionUID = -4385131525305617302L;

	public static final String TYPE = "SLOBS_ON_SOURCE_VISIBILITY_EVENT";

	private static final String KEY_SCENE = "kSc";
	private static final String KEY_SOURCE = "kS";

	/**
	 * Kept beside the state id so that the editor and getUserDataString can show the names; both
	 * start empty.
	 */
	private String sceneName = "";
	private String sourceName = "";
	/**
	 * Set in getActionLayout, and fillSources uses it, so fillSources must run only after the
	 * layout is built.
	 */
	private ComboBox<String> sourceCombobox;

	public OnSlobsSourceVisibilityEvent() {
		setInfo(COLOR_INDEX, THEME_COLOR_INDEX);
		// A new event starts with empty names and waits for the item to become visible.
		setSource("", "", true);
	}

	/**
	 * Waits for the item of the scene to become visible or hidden.
	 */
	public void setSource(String sceneName, String sourceName, boolean visible) {
		this.sceneName = sceneName;
		this.sourceName = sourceName;
		// The state id depends on both names, so changing either one must go through setSource
		// rather than setting the fields alone.
		setStateId(StreamlabsOBS.getItemStateId(sceneName, sourceName));
		setStateValue(visible ? StateStore.STATE_VALUE_VISIBLE : StateStore.STATE_VALUE_INVISIBLE);
	}

	public String getSceneName() {
		return sceneName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public boolean isVisible() {
		return StateStore.STATE_VALUE_VISIBLE.equals(getStateValue());
	}

	@Override
	public String getActionType() {
		return TYPE;
	}

	@Override
	public JSONObject toJson() {
		// The names are saved under their own keys beside the base class data.
		return super.toJson().put(BaseAction.KEY_TYPE, TYPE).put(KEY_SCENE, sceneName).put(KEY_SOURCE, sourceName);
	}

	@Override
	public void fromJsonString(String json) {
		// The base class restores its own fields first, then the names are read from the same
		// string.
		super.fromJsonString(json);
		JSONObject jsonObject = new JSONObject(json);
		// optString keeps the current name when the key is absent, so JSON without the key leaves
		// the empty default in place.
		sceneName = jsonObject.optString(KEY_SCENE, sceneName);
		sourceName = jsonObject.optString(KEY_SOURCE, sourceName);
	}

	@Override
	public String getTypeString() {
		return Messages.getString("ActionCat.slobs") + ": " + Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_item_visibility");
	}

	@Override
	public String getUserDataString() {
		return sceneName + " / " + sourceName + " " + Messages.getString(isVisible() ? "General_visible" : "General_hidden");
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> states = new ArrayList<>(Arrays.asList(Messages.getString("General_visible"), Messages.getString("General_hidden")));
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, sceneName, DataStore.getInstance().getSlobsScenesStrings(), value -> {
			if (value != null && !value.equals(sceneName)) {
				// Switching scene clears the item and keeps the chosen visibility.
				setSource((String) value, "", isVisible());
				fillSources();
				sourceCombobox.setValue("");
			}
		});
		sourceCombobox = container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, sourceName, new ArrayList<String>(), value -> {
			if (value != null) {
				// Goes through setSource so the state id is renewed for the new item.
				setSource(sceneName, (String) value, isVisible());
			}
		});
		container.addList(InlineActionContainer.SECTION_END, String.class, states.get(isVisible() ? 0 : 1), states,
				value -> setSource(sceneName, sourceName, states.indexOf(value) != 1));
		// Fills the item list for the stored scene once sourceCombobox is set.
		fillSources();
		return container;
	}

	/**
	 * Clears the list first, then adds the item names of the chosen scene; an unknown scene leaves
	 * the list empty.
	 */
	private void fillSources() {
		sourceCombobox.getItems().clear();
		SlobsDataObject scene = StreamlabsOBS.get().getSceneByName(sceneName);
		if (scene != null) {
			for (SlobsDataObject item : scene.getChildren()) {
				sourceCombobox.getItems().add(item.getName());
			}
		}
	}
}
