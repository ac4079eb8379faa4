/*
 * Action that stores one boolean, enable or disable, in its data. When run, it calls the matching
 * TransitionsService method on Streamlabs. The inline list shows the two choices as localized
 * names and writes the choice back as the boolean.
 */
package app.integrations.slobs.v2.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.slobs.v2.StreamlabsOBS;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.layout.Pane;

/**
 * Turns Streamlabs' studio mode on or off.
 */
public class SlobsSetStudioModeAction extends BaseAction {

	private static final long serialVersionUID = -5283418047036905367L;

	public static final String TYPE = "SLOBS_SET_STUDIO_MODE_ACTION";

	private static final String KEY_ENABLE = "kV";

	public SlobsSetStudioModeAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("ActionCat.slobs") + ": " + Messages.getString("TouchObjectFrame.MenuItem_slobs_enable_studio_mode"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		// New actions default to turning studio mode on.
		addData(KEY_ENABLE, true);
	}

	public void setEnable(boolean enable) {
		updateData(KEY_ENABLE, enable);
	}

	public boolean isEnable() {
		// The cast expects the Boolean that the constructor and setEnable store.
		return (Boolean) getData(KEY_ENABLE);
	}

	@Override
	public void doAction() {
		// Sends the wanted mode outright, without reading the current one.
		StreamlabsOBS.get().call("TransitionsService", isEnable() ? "enableStudioMode" : "disableStudioMode");
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> states = new ArrayList<>(Arrays.asList(Messages.getString("General_enable"), Messages.getString("General_disable")));
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		// Only index 1 (disable) gives false, so any other value, the -1 of an unknown one
		// included, enables studio mode.
		container.addList(InlineActionContainer.SECTION_END, String.class, states.get(isEnable() ? 0 : 1), states, value -> setEnable(states.indexOf(value) != 1));
		return container;
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		return Messages.getString(isEnable() ? "General_enable" : "General_disable");
	}
}
