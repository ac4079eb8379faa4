package app.sdk;

import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.api.InlineActionContainer;
import app.core.dynamictext.DynamicText;
import app.core.states.StateAwareness;
import app.core.states.StateAwarenessManager;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * Changes the looks of the button, as ChangeButtonVisualsAction does, only while the chosen
 * plugin state holds the chosen value (compared ignoring case). The looks are chosen in the same
 * window as those of ChangeButtonVisualsAction; the state and value in the action's row.
 */
public class PluginVisualsChangeAction extends ChangeButtonVisualsAction {

	private static final long serialVersionUID = -2349015871187460954L;
	public static final String TYPE = "PLUGIN_VISUALS_CHANGE_ACTION";

	private static final String KEY_STATE_ID = "kPS";
	private static final String KEY_STATE_VALUE = "kPV";

	public PluginVisualsChangeAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Change button visuals by plugin state");
		addData(KEY_STATE_ID, "");
		addData(KEY_STATE_VALUE, "");
	}

	@Override
	public void doAction(boolean isButtonDown, boolean isButtonUp) {
		StateAwareness<?> state = StateAwarenessManager.getInstance().getStateById(getStateId());
		if (state != null && state.get() instanceof String && ((String) state.get()).equalsIgnoreCase(getStateValue())) {
			super.doAction(isButtonDown, isButtonUp);
		}
	}

	public String getStateId() {
		return (String) getData(KEY_STATE_ID);
	}

	public void setStateId(String stateId) {
		updateData(KEY_STATE_ID, stateId);
	}

	public String getStateValue() {
		return (String) getData(KEY_STATE_VALUE);
	}

	public void setStateValue(String value) {
		updateData(KEY_STATE_VALUE, value);
	}

	/**
	 * The plugin state (listed by name, stored by id) and its value, followed by the looks.
	 */
	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		Map<String, String> idsByName = new LinkedHashMap<>();
		String current = null;
		for (DynamicText variable : Sdk.get().getVariables()) {
			idsByName.put(variable.getPrettyName(), variable.getId());
			if (variable.getId().equals(getStateId())) {
				current = variable.getPrettyName();
			}
		}

		InlineActionContainer condition = new InlineActionContainer(this);
		condition.addLabel(InlineActionContainer.SECTION_START, Messages.getString("LogicIfAction.label_if"));
		condition.addList(InlineActionContainer.SECTION_MIDDLE, String.class, current, new ArrayList<>(idsByName.keySet()), newValue -> setStateId(idsByName.get((String) newValue)));
		condition.addText(InlineActionContainer.SECTION_END, getStateValue(), newValue -> setStateValue(String.valueOf(newValue)));
		return new HBox(10, condition, super.getActionLayout(radius, topMargin, bottomMargin, overrideRadiusLeftTop, overrideRadiusLeftBottom));
	}
}
