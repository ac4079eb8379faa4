package app.categories.logic.events;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.objects.IntString;
import app.core.states.StateAwareness;
import app.core.states.StateAwarenessManager;
import app.core.states.StateInfo;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;
import app.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.layout.Pane;

/**
 * Event of a state (StateAwarenessManager) that changes to a value, or away from it. The state is
 * a custom state or a plugin state picked by the user, or a fixed state chosen by the menu entry
 * (OBS replay buffer, Streamlabs, XSplit). The state id is stored as it is, so a page import can
 * replace it.
 */
public class OnStateAwarenessChangedEvent extends BaseAction {

	public static final String TYPE = "ON_STATE_AWARENESS_CHANGED_EVENT";
	public static final int MODE_FIXED_STATE = 0;
	public static final int MODE_CUSTOM_STATE = 1;
	public static final int MODE_PLUGIN_STATE = 2;

	private static final String KEY_MODE = "kM";
	private static final String KEY_STATE_ID = "kS";
	private static final String KEY_VALUE = "kV";
	private static final String KEY_IS_NOT = "kN";

	public OnStateAwarenessChangedEvent() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "On State Change");
		setInfo("kColorIndex", 0);
		setInfo("kIsEvent", true);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_MODE, MODE_FIXED_STATE);
		addData(KEY_STATE_ID, "");
		addData(KEY_VALUE, "");
		addData(KEY_IS_NOT, false);
	}

	@Override
	public void doAction() {
		// Nothing to do. The state id and value identify this event.
	}

	public void setIsCustomStateMode() {
		updateData(KEY_MODE, MODE_CUSTOM_STATE);
	}

	public void setIsPluginStateMode() {
		updateData(KEY_MODE, MODE_PLUGIN_STATE);
	}

	public void setStateId(String stateId) {
		updateData(KEY_MODE, MODE_FIXED_STATE);
		updateData(KEY_STATE_ID, stateId);
	}

	public String getStateId() {
		return (String) getData(KEY_STATE_ID);
	}

	/**
	 * True when a change of the state with this id to this value starts the flow of this event:
	 * the value equals the chosen one, or differs from it in "is not" mode. Ids and values are
	 * compared ignoring case, as StateStore does.
	 */
	public boolean matches(String stateId, String value) {
		if (Tools.isNullOrEmpty(getStateId()) || !getStateId().equalsIgnoreCase(stateId)) {
			return false;
		}
		boolean equal = ((String) getData(KEY_VALUE)).equalsIgnoreCase(value == null ? "" : value);
		return (Boolean) getData(KEY_IS_NOT) ? !equal : equal;
	}

	private int getMode() {
		return ((Number) getData(KEY_MODE)).intValue();
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("OnStateAwarenessChangedEvent.when"));

		if (getMode() == MODE_CUSTOM_STATE) {
			container.addList(2, CustomState.class, CustomStateManager.getInstance().getStateById(getStateId()), CustomStateManager.getInstance().getStates(), (newValue) -> {
				updateData(KEY_STATE_ID, ((CustomState) newValue).getId());
			});
		} else if (getMode() == MODE_PLUGIN_STATE) {
			// Plugin states are listed by name; the id of the chosen name is stored.
			Map<String, String> idsByName = new LinkedHashMap<>();
			String current = null;
			ArrayList<StateAwareness<?>> pluginStates = StateAwarenessManager.getInstance().getOtherStates();
			if (pluginStates != null) {
				for (StateAwareness<?> state : pluginStates) {
					idsByName.put(state.getStateInfo().prettyName, state.getStateInfo().id);
					if (state.getStateInfo().id.equals(getStateId())) {
						current = state.getStateInfo().prettyName;
					}
				}
			}
			container.addList(2, String.class, current, new ArrayList<>(idsByName.keySet()), (newValue) -> {
				updateData(KEY_STATE_ID, idsByName.get((String) newValue));
			});
		} else {
			StateInfo info = getStateInfo();
			container.addLabelDark(2, info == null ? getStateId() : info.prettyName);
		}

		ArrayList<IntString> comparisons = new ArrayList<>();
		comparisons.add(new IntString(0, Messages.getString("OnStateAwarenessChangedEvent.changes_to")));
		comparisons.add(new IntString(1, Messages.getString("OnStateAwarenessChangedEvent.changes_away_from")));
		container.addList(2, IntString.class, (Boolean) getData(KEY_IS_NOT) ? comparisons.get(1) : comparisons.get(0), comparisons, (newValue) -> {
			updateData(KEY_IS_NOT, ((IntString) newValue).getKey() == 1);
		});

		StateInfo info = getStateInfo();
		if (getMode() == MODE_FIXED_STATE && info != null && info.options != null && !info.options.isEmpty()) {
			container.addList(3, String.class, (String) getData(KEY_VALUE), new ArrayList<>(info.options), (newValue) -> {
				updateData(KEY_VALUE, (String) newValue);
			});
		} else {
			container.addText(3, (String) getData(KEY_VALUE), (newValue) -> {
				updateData(KEY_VALUE, (String) newValue);
			});
		}
		return container;
	}

	private StateInfo getStateInfo() {
		StateAwareness<?> state = StateAwarenessManager.getInstance().getStateById(getStateId());
		return state == null ? null : state.getStateInfo();
	}

	@Override
	public boolean isValid() {
		if (Tools.isNullOrEmpty(getStateId())) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty(getStateId())) {
			return Messages.getString("OnStateAwarenessChangedEvent.error_no_state");
		}
		return super.getInvalidMessage();
	}
}
