/*
 * Action that keeps a scene name, an item name and a state (toggle, show or hide) in its data.
 * When run, it finds the item in the named scene known to StreamlabsOBS and sends setVisibility to
 * that item's resource. The inline editor has three lists: state, scene and item. Picking another
 * scene clears the item and refills the item list from that scene's children. The item list is
 * held in a field so that the scene list's handler and fillSources can reach it after
 * getActionLayout has built it.
 */
package app.integrations.slobs.v2.actions;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.integrations.slobs.SlobsDataObject;
import app.integrations.slobs.v2.StreamlabsOBS;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

/**
 * Shows, hides or toggles an item of a Streamlabs scene. Toggling uses the visibility Streamlabs
 * reported last.
 */
public class SlobsSourceToggleAction extends BaseAction {

	private static final long serialVersionUID = -3470420046385693318L;

	public static final String TYPE = "SLOBS_SOURCE_TOGGLE_ACTION";

	public static final int STATE_TOGGLE = 0;
	public static final int STATE_SHOW = 1;
	public static final int STATE_HIDE = 2;

	private static final String KEY_SCENE = "kSc";
	private static final String KEY_SOURCE = "kS";
	private static final String KEY_STATE = "kSt";

	/**
	 * Set only in getActionLayout, and fillSources needs it set, so fillSources must not run
	 * before the layout is built.
	 */
	private ComboBox<String> sourceCombobox;

	public SlobsSourceToggleAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("ActionCat.slobs") + ": " + Messages.getString("TouchObjectFrame.MenuItem_slobs_source_toggle"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		addData(KEY_SCENE, "");
		addData(KEY_SOURCE, "");
		// New actions default to empty names and toggle.
		addData(KEY_STATE, STATE_TOGGLE);
	}

	/**
	 * @param state 0 toggle, 1 show, 2 hide
	 */
	public void setSource(String sceneName, String sourceName, int state) {
		updateData(KEY_SCENE, sceneName);
		updateData(KEY_SOURCE, sourceName);
		updateData(KEY_STATE, state);
	}

	public String getSceneName() {
		return (String) getData(KEY_SCENE);
	}

	public String getSourceName() {
		return (String) getData(KEY_SOURCE);
	}

	public int getState() {
		return ((Number) getData(KEY_STATE)).intValue();
	}

	@Override
	public void doAction() {
		StreamlabsOBS slobs = StreamlabsOBS.get();
		SlobsDataObject scene = slobs.getSceneByName(getSceneName());
		SlobsDataObject item = null;
		// The loop does not stop at a match, so of two items with the same name the last one wins;
		// a null scene skips the loop entirely.
		for (int i = 0; scene != null && i < scene.getChildren().size(); i++) {
			if (scene.getChildren().get(i).getName().equals(getSourceName())) {
				item = scene.getChildren().get(i);
			}
		}
		if (item == null) {
			Logger.get().logError(Logger.TAG_STREAMLABS_OBS, "Streamlabs has no source " + getSourceName() + " in the scene " + getSceneName());
			return;
		}
		// Toggle inverts the visibility held in the last known scene data, so an item recorded as
		// visible gets hidden. Any state other than toggle or show hides the item.
		boolean visible = getState() == STATE_TOGGLE ? !item.isVisible() : getState() == STATE_SHOW;
		// The call goes to the item's resource id, with the new visibility as its argument.
		slobs.call(item.getResourceId(), "setVisibility", visible);
	}

	private static ArrayList<String> getStateNames() {
		return new ArrayList<>(Arrays.asList(Messages.getString("General_toggle"), Messages.getString("General_visible"), Messages.getString("General_hidden")));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> states = getStateNames();
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, states.get(getState()), states,
				value -> updateData(KEY_STATE, Math.max(0, states.indexOf(value))));
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, getSceneName(), DataStore.getInstance().getSlobsScenesStrings(), value -> {
			// Choosing the same scene again keeps the chosen item.
			if (value != null && !value.equals(getSceneName())) {
				// The item name is cleared because it belongs to the old scene; the state stays as
				// it is.
				setSource((String) value, "", getState());
				fillSources();
				// Shows the cleared item name in the box so the box matches the data.
				sourceCombobox.setValue("");
			}
		});
		sourceCombobox = container.addList(InlineActionContainer.SECTION_END, String.class, getSourceName(), new ArrayList<String>(), value -> {
			if (value != null) {
				updateData(KEY_SOURCE, value);
			}
			reEvaluateErrorLabel(errorLabel);
		});
		// Fills the item list from the stored scene once sourceCombobox is set, because the box is
		// created with an empty list.
		fillSources();
		return container;
	}

	private void fillSources() {
		// Clears the list first so items of an earlier scene do not remain; an unknown scene
		// leaves the list empty.
		sourceCombobox.getItems().clear();
		SlobsDataObject scene = StreamlabsOBS.get().getSceneByName(getSceneName());
		if (scene != null) {
			for (SlobsDataObject item : scene.getChildren()) {
				sourceCombobox.getItems().add(item.getName());
			}
		}
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		// For example, state show with scene Main and item Cam gives the localized name for
		// visible followed by " Main / Cam".
		return getStateNames().get(getState()) + " " + getSceneName() + " / " + getSourceName();
	}

	@Override
	public boolean isValid() {
		// Only the item name is checked here, not the scene name.
		return !getSourceName().isEmpty() && super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getSourceName().isEmpty()) {
			return Messages.getString("SlobsAction.no_source_selected");
		}
		return super.getInvalidMessage();
	}
}
