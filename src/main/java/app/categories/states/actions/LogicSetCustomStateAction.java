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

import javafx.scene.layout.Pane;

/**
 * Sets a custom state to a value. State tags in the value are filled in first.
 */
public class LogicSetCustomStateAction extends BaseAction {

	public static final String TYPE = "LOGIC_SET_CUSTOM_STATE_ACTION";

	private static final String KEY_STATE = "kS";
	private static final String KEY_VALUE = "kV";

	public LogicSetCustomStateAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Set Custom State");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_STATE, "");
		addData(KEY_VALUE, "");
	}

	@Override
	public void doAction() {
		// Custom state actions require the upgrade with code 1
		if (!Api.deviceConnected.getUpgradeState(1).isActive()) {
			Logger.get().logError("Actions", "Could not run the Set Custom State action, Pro Upgrade is required for custom state actions. If Pro upgrade active, press refresh on your mobile device.");
			return;
		}
		CustomState state = getState();
		if (state == null) {
			Logger.get().logError("State System", "Cannot set a not existing Global State");
			return;
		}
		StateAwarenessManager.getInstance().updateState(state.getId(), StateStore.formatWithStateReplacement((String) getData(KEY_VALUE)));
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
		container.addLabel(1, Messages.getString("LogicSetCustomStateAction.set"));
		container.addList(2, CustomState.class, getState(), CustomStateManager.getInstance().getStates(), (newValue) -> {
			updateData(KEY_STATE, ((CustomState) newValue).getJson().toString());
		});
		container.addLabel(2, Messages.getString("LogicSetCustomStateAction.to_value"));
		container.addText(3, (String) getData(KEY_VALUE), (newValue) -> {
			updateData(KEY_VALUE, (String) newValue);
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
			return Messages.getString("LogicSetCustomStateAction.error_no_state");
		}
		return super.getInvalidMessage();
	}
}
