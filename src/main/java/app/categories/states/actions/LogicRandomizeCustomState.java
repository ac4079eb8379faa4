package app.categories.states.actions;

import app.core.api.Api;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;
import app.utils.StateStore;

import java.util.concurrent.ThreadLocalRandom;

import javafx.scene.layout.Pane;

/**
 * Sets a custom state to a random whole number between a minimum and a maximum, both included.
 * Swapped bounds are put in order.
 */
public class LogicRandomizeCustomState extends BaseAction {

	public static final String TYPE = "LOGIC_RANDOMIZE_CUSTOM_STATE_ACTION";

	private static final String KEY_STATE = "kS";
	private static final String KEY_MIN = "kMin";
	private static final String KEY_MAX = "kMax";

	public LogicRandomizeCustomState() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Randomize Custom State");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_STATE, "");
		addData(KEY_MIN, "0");
		addData(KEY_MAX, "100");
	}

	@Override
	public void doAction() {
		// Custom state actions require the upgrade with code 1
		if (!Api.deviceConnected.getUpgradeState(1).isActive()) {
			Logger.get().logError("Actions", "Could not run the Randomize Custom State action, Pro Upgrade is required for custom state actions. If Pro upgrade active, press refresh on your mobile device.");
			return;
		}
		CustomState state = getState();
		if (state == null) {
			Logger.get().logError("State System", "Cannot randomize a not existing Global State");
			return;
		}
		String minText = StateStore.formatWithStateReplacement((String) getData(KEY_MIN)).trim();
		String maxText = StateStore.formatWithStateReplacement((String) getData(KEY_MAX)).trim();
		long min;
		long max;
		try {
			min = Long.parseLong(minText);
			max = Long.parseLong(maxText);
		} catch (NumberFormatException e) {
			Logger.get().logError("State System", "Cannot randomize the state " + state.getId() + ", the bounds \"" + minText + "\" and \"" + maxText + "\" must be whole numbers");
			return;
		}
		if (min > max) {
			long swap = min;
			min = max;
			max = swap;
		}
		long value = max == Long.MAX_VALUE ? ThreadLocalRandom.current().nextLong(min, max) : ThreadLocalRandom.current().nextLong(min, max + 1);
		StateAwarenessManager.getInstance().updateState(state.getId(), value + "");
	}

	/**
	 * @return the id of the custom state, or "" when none is chosen
	 */
	public String getId() {
		CustomState state = getState();
		return state == null ? "" : state.getId();
	}

	private CustomState getState() {
		try {
			return CustomState.fromJsonString((String) getData(KEY_STATE));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("LogicRandomizeCustomState.randomize"));
		container.addList(2, CustomState.class, getState(), CustomStateManager.getInstance().getStates(), (newValue) -> {
			updateData(KEY_STATE, ((CustomState) newValue).getJson().toString());
		});
		container.addLabel(2, Messages.getString("LogicRandomizeCustomState.between"));
		container.addText(2, (String) getData(KEY_MIN), (newValue) -> {
			updateData(KEY_MIN, (String) newValue);
		});
		container.addLabel(2, Messages.getString("LogicRandomizeCustomState.and"));
		container.addText(3, (String) getData(KEY_MAX), (newValue) -> {
			updateData(KEY_MAX, (String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		if (getState() == null) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getState() == null) {
			return Messages.getString("LogicRandomizeCustomState.error_no_state");
		}
		return super.getInvalidMessage();
	}
}
