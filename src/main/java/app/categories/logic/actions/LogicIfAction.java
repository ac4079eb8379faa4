package app.categories.logic.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.core.objects.IntString;
import app.core.states.StateAwareness;
import app.core.states.StateAwarenessManager;
import app.frames.Messages;
import app.utils.StateStore;
import app.utils.StateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Opens a block that ExecuteFlowThread runs only when a state compares as chosen. The state is
 * either "self", the on/off state of the button whose flow runs, or the id of a registered state
 * (custom, plugin or integration state). The block ends at the matching LogicEndIfAction and may
 * be split by a LogicElseAction.
 */
public class LogicIfAction extends BaseAction {

	private static final long serialVersionUID = -3036474851364040512L;
	public static final String TYPE = "LOGIC_IF_ACTION";

	/**
	 * State id that stands for the on/off state of the button whose flow runs.
	 */
	public static final String STATE_SELF = "self";

	public static final String COMPARISON_EQUALS = "=";
	public static final String COMPARISON_NOT_EQUALS = "!=";
	public static final String COMPARISON_GREATER = ">";
	public static final String COMPARISON_SMALLER = "<";

	private static final String KEY_STATE_ID = "kS";
	private static final String KEY_COMPARISON = "kC";
	private static final String KEY_VALUE = "kV";
	private static final String KEY_VALUE_IS_SET = "kB";

	/**
	 * Set by the editors: 11 means this if has no matching end, 0 means it is closed.
	 */
	private int errorCode = 0;

	public LogicIfAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "If");
		setInfo("kColorIndex", 0);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);

		addData(KEY_STATE_ID, STATE_SELF);
		addData(KEY_COMPARISON, COMPARISON_EQUALS);
		addData(KEY_VALUE, "");
		addData(KEY_VALUE_IS_SET, true);
	}

	@Override
	public void doAction() {
		// The executor evaluates the condition and picks the branch.
	}

	/**
	 * Compares the state with the stored value. For "self" the button's on/off state is compared
	 * with the stored on/off value, and the initial state of the button seeds StateStore on the
	 * first check. Other states are compared as text, ignoring case, with "=" and "!="; "&lt;" and
	 * "&gt;" compare numbers and are false when either side is not a number. The value may hold
	 * state tags, which are filled in first.
	 *
	 * @param pageId page of the button whose flow runs, null without a button
	 * @param loc location of that button, null without a button
	 * @param initialBooleanState the button's initial on/off state
	 * @return whether the then-part runs
	 */
	public boolean isConditionMet(String pageId, GridLocation loc, boolean initialBooleanState) {
		String comparison = getStateComparison();

		if (STATE_SELF.equals(getStateId())) {
			if (pageId == null || loc == null) {
				Logger.get().logError("Actions", "If on the button state is false, this flow does not belong to a button.");
				return false;
			}
			boolean isSame = StateStore.getInstance().checkBoolState(pageId, loc, initialBooleanState) == isValueSet();
			return COMPARISON_NOT_EQUALS.equals(comparison) ? !isSame : isSame;
		}

		String current = StateUtils.getCurrentStateValue(getStateId());
		if (current == null) {
			Logger.get().logError("Actions", "If is false, state " + getStateId() + " does not exist.");
			return false;
		}
		String value = StateStore.formatWithStateReplacement(getValue());

		switch (comparison) {
			case COMPARISON_NOT_EQUALS:
				return !current.equalsIgnoreCase(value);
			case COMPARISON_GREATER:
			case COMPARISON_SMALLER:
				try {
					int result = new BigDecimal(current.trim()).compareTo(new BigDecimal(value.trim()));
					return COMPARISON_GREATER.equals(comparison) ? result > 0 : result < 0;
				} catch (NumberFormatException e) {
					Logger.get().logError("Actions", "If is false, cannot compare " + current + " " + comparison + " " + value + " as numbers.");
					return false;
				}
			case COMPARISON_EQUALS:
			default:
				return current.equalsIgnoreCase(value);
		}
	}

	public void setStateId(String stateId) {
		updateData(KEY_STATE_ID, stateId);
	}

	public String getStateId() {
		return (String) getData(KEY_STATE_ID);
	}

	public void setStateComparison(String comparison) {
		updateData(KEY_COMPARISON, comparison);
	}

	public String getStateComparison() {
		return (String) getData(KEY_COMPARISON);
	}

	public void setValueIsSet(boolean valueIsSet) {
		updateData(KEY_VALUE_IS_SET, valueIsSet);
	}

	public boolean isValueSet() {
		return (boolean) getData(KEY_VALUE_IS_SET);
	}

	public void setValue(String value) {
		updateData(KEY_VALUE, value);
	}

	public String getValue() {
		return (String) getData(KEY_VALUE);
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		// The list shows names; the key of each item is the index of its state id.
		ArrayList<String> stateIds = new ArrayList<>();
		ArrayList<IntString> stateOptions = new ArrayList<>();
		stateIds.add(STATE_SELF);
		stateOptions.add(new IntString(0, Messages.getString("LogicIfAction.option_button_state")));

		ArrayList<StateAwareness<?>> states = StateAwarenessManager.getInstance().getStates();
		states.sort((a, b) -> String.valueOf(a.getStateInfo().prettyName).compareToIgnoreCase(String.valueOf(b.getStateInfo().prettyName)));
		for (StateAwareness<?> state : states) {
			if (state.get() instanceof String) {
				stateOptions.add(new IntString(stateIds.size(), state.getStateInfo().prettyName));
				stateIds.add(state.getStateInfo().id);
			}
		}

		// A state that is not registered now (for example of a plugin that is not running) stays
		// selectable under its id, so it is not lost.
		int current = stateIds.indexOf(getStateId());
		if (current < 0) {
			current = stateIds.size();
			stateOptions.add(new IntString(current, getStateId()));
			stateIds.add(getStateId());
		}

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("LogicIfAction.label_if"));

		// The comparison and value controls follow the state list and are rebuilt when the kind
		// of state changes.
		final int valueStart = container.getChildren().size() + 1;
		container.addList(InlineActionContainer.SECTION_MIDDLE, IntString.class, stateOptions.get(current), stateOptions, newValue -> {
			String id = stateIds.get(((IntString) newValue).getKey());
			if (!id.equals(getStateId())) {
				setStateId(id);
				if (STATE_SELF.equals(id)) {
					setStateComparison(COMPARISON_EQUALS);
				}
				addValueControls(container, valueStart);
			}
		});
		addValueControls(container, valueStart);

		return container;
	}

	/**
	 * The button state is chosen as on or off; other states get a comparison and a value that may
	 * hold state tags.
	 */
	private void addValueControls(InlineActionContainer container, int valueStart) {
		container.getChildren().remove(valueStart, container.getChildren().size());

		if (STATE_SELF.equals(getStateId())) {
			String on = Messages.getString("LogicIfAction.option_on");
			String off = Messages.getString("LogicIfAction.option_off");
			ArrayList<String> options = new ArrayList<>();
			options.add(on);
			options.add(off);
			container.addList(InlineActionContainer.SECTION_END, String.class, isValueSet() ? on : off, options,
				newValue -> setValueIsSet(on.equals(newValue)));
			return;
		}

		ArrayList<String> comparisons = new ArrayList<>();
		comparisons.add(COMPARISON_EQUALS);
		comparisons.add(COMPARISON_NOT_EQUALS);
		comparisons.add(COMPARISON_GREATER);
		comparisons.add(COMPARISON_SMALLER);
		String comparison = comparisons.contains(getStateComparison()) ? getStateComparison() : COMPARISON_EQUALS;
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, comparison, comparisons,
			newValue -> setStateComparison((String) newValue));
		container.addText(InlineActionContainer.SECTION_END, getValue(), newValue -> setValue((String) newValue));
	}

	@Override
	public boolean isValid() {
		if (errorCode == 11) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (errorCode == 11) {
			return Messages.getString("LogicIfAction.msg_missing_end_if");
		}
		return super.getInvalidMessage();
	}
}
