package app.categories.states.actions;

import app.core.api.Api;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.states.StateAwareness;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;
import app.utils.StateStore;

import java.math.BigDecimal;

import javafx.scene.layout.Pane;

/**
 * Adds a number to the value of a custom state. Whole numbers stay whole ("7" + "2" gives "9");
 * otherwise the sum is decimal ("7" + "0.5" gives "7.5"). A negative amount counts down.
 */
public class LogicIncrementCustomState extends BaseAction {

	public static final String TYPE = "LOGIC_INCREMENT_CUSTOM_STATE_ACTION";

	private static final String KEY_STATE = "kS";
	private static final String KEY_AMOUNT = "kV";

	public LogicIncrementCustomState() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Increment Custom State");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_STATE, "");
		addData(KEY_AMOUNT, "1");
	}

	@Override
	public void doAction() {
		// Custom state actions require the upgrade with code 1
		if (!Api.deviceConnected.getUpgradeState(1).isActive()) {
			Logger.get().logError("Actions", "Could not run the Increment Custom State action, Pro Upgrade is required for custom state actions. If Pro upgrade active, press refresh on your mobile device.");
			return;
		}
		CustomState state = getState();
		if (state == null) {
			Logger.get().logError("State System", "Cannot increment a not existing Global State");
			return;
		}
		StateAwareness<?> current = StateAwarenessManager.getInstance().getStateById(state.getId());
		String value = current == null || current.get() == null ? "" : current.get().toString().trim();
		String amount = StateStore.formatWithStateReplacement((String) getData(KEY_AMOUNT)).trim();

		String result;
		try {
			result = Math.addExact(Integer.parseInt(value), Integer.parseInt(amount)) + "";
		} catch (NumberFormatException | ArithmeticException e) {
			try {
				result = new BigDecimal(value).add(new BigDecimal(amount)).toPlainString();
			} catch (NumberFormatException e2) {
				Logger.get().logError("State System", "Cannot increment the state " + state.getId() + ", its value \"" + value + "\" or the amount \"" + amount + "\" is not a number");
				return;
			}
		}
		StateAwarenessManager.getInstance().updateState(state.getId(), result);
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
		container.addLabel(1, Messages.getString("LogicIncrementCustomState.increment"));
		container.addList(2, CustomState.class, getState(), CustomStateManager.getInstance().getStates(), (newValue) -> {
			updateData(KEY_STATE, ((CustomState) newValue).getJson().toString());
		});
		container.addLabel(2, Messages.getString("LogicIncrementCustomState.with"));
		container.addText(3, (String) getData(KEY_AMOUNT), (newValue) -> {
			updateData(KEY_AMOUNT, (String) newValue);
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
			return Messages.getString("LogicIncrementCustomState.error_no_state");
		}
		return super.getInvalidMessage();
	}
}
