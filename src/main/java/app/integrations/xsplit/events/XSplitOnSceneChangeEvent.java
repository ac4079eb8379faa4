/*
 * Scene-change event built on OnStateChangeEvent. It is bound to the XSplit scene-changed state
 * id, and its editor sets the inherited state value and does-not-equal flag. The state value is
 * picked from the XSplit scene names DataStore holds.
 */
package app.integrations.xsplit.events;

import app.categories.logic.events.OnStateChangeEvent;
import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.utils.StateStore;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.layout.HBox;

import org.json.JSONObject;

/**
 * Event that runs its actions when XSplit shows the chosen scene live (or, with "is not", any
 * other scene). It is a state change event on the XSplit scene state, so it is matched like every
 * OnStateChangeEvent.
 */
public class XSplitOnSceneChangeEvent extends OnStateChangeEvent {

	private static final long serialVersionUID = -8557327140906950390L;

	public static final String TYPE = "XSPLIT_ON_SCENE_CHANGE_EVENT";

	public XSplitOnSceneChangeEvent() {
		// The state id is fixed; only the compared value and the flag differ between events.
		setStateId(StateStore.STATE_ID_ON_XSPLIT_SCENE_CHANGED);
		setInfo(COLOR_INDEX, THEME_COLOR_INDEX);
	}

	@Override
	public String getActionType() {
		return TYPE;
	}

	@Override
	public JSONObject toJson() {
		// put replaces any type value the parent wrote, so the saved JSON carries this class's
		// TYPE.
		return super.toJson().put(BaseAction.KEY_TYPE, TYPE);
	}

	@Override
	public String getTypeString() {
		return Messages.getString("ActionCat.xsplit") + ": " + Messages.getString("TouchObjectFrame.MenuItem_xsplit_on_scene_change");
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> conditions = new ArrayList<>(Arrays.asList("is", "is not"));
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		// The flag is true only for the exact text "is not"; "is" or null clears it.
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, isDoesNotEqual() ? "is not" : "is", conditions,
				value -> setDoesNotEqual("is not".equals(value)));
		container.addList(InlineActionContainer.SECTION_END, String.class, getStateValue(), DataStore.getInstance().getXsplitScenesNames(), value -> {
			// A null scene choice keeps the stored value.
			if (value != null) {
				setStateValue((String) value);
			}
		});
		return container;
	}
}
