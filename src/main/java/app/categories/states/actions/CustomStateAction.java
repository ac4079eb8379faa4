package app.categories.states.actions;

import app.core.api.Api;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;

/**
 * What the actions that change a custom state share: the chosen state (stored as its JSON under
 * "kS"), the Pro upgrade they need, the list to choose the state in and its validation.
 */
abstract class CustomStateAction extends BaseAction {

	private static final String KEY_STATE = "kS";

	private final String name;
	private final String messagePrefix;

	/**
	 * @param name the action's name, e.g. "Set Custom State"
	 * @param messagePrefix prefix of its message keys, e.g. "LogicSetCustomStateAction"
	 */
	CustomStateAction(String type, String name, String messagePrefix) {
		this.name = name;
		this.messagePrefix = messagePrefix;
		setInfo("kActionType", type);
		setInfo("kName", name);
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_STATE, "");
	}

	/**
	 * @param verb what the action does to the state, for the log, e.g. "set"
	 * @return the state to change, or null (logged) without the Pro upgrade or a chosen state
	 */
	protected CustomState getStateToChange(String verb) {
		// Custom state actions require the upgrade with code 1
		if (!Api.deviceConnected.getUpgradeState(1).isActive()) {
			Logger.get().logError("Actions", "Could not run the " + name + " action, Pro Upgrade is required for custom state actions. If Pro upgrade active, press refresh on your mobile device.");
			return null;
		}
		CustomState state = getState();
		if (state == null) {
			Logger.get().logError("State System", "Cannot " + verb + " a not existing Global State");
		}
		return state;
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

	/**
	 * Starts the action's line: its label and the list of custom states.
	 */
	protected InlineActionContainer createLayoutWithStateList(String labelKey) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString(labelKey));
		container.addList(2, CustomState.class, getState(), CustomStateManager.getInstance().getStates(), (newValue) -> {
			updateData(KEY_STATE, ((CustomState) newValue).getJson().toString());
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
			return Messages.getString(messagePrefix + ".error_no_state");
		}
		return super.getInvalidMessage();
	}
}
