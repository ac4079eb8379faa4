/*
 * Draws a random whole number within two bounds and writes it into a custom state chosen through
 * CustomStateAction. Both bounds are stored as text, tag-filled and parsed as longs on every run,
 * so a bound can come from another state. A bound that is not a whole number logs an error and
 * leaves the state unchanged.
 */
package app.categories.states.actions;

import app.core.api.InlineActionContainer;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.frames.Messages;
import app.utils.StateStore;

import java.util.concurrent.ThreadLocalRandom;

import javafx.scene.layout.Pane;

/**
 * Sets a custom state to a random whole number between a minimum and a maximum, both included.
 * Swapped bounds are put in order.
 */
public class LogicRandomizeCustomState extends CustomStateAction {

	public static final String TYPE = "LOGIC_RANDOMIZE_CUSTOM_STATE_ACTION";

	private static final String KEY_MIN = "kMin";
	private static final String KEY_MAX = "kMax";

	public LogicRandomizeCustomState() {
		super(TYPE, "Randomize Custom State", "LogicRandomizeCustomState");
		addData(KEY_MIN, "0");
		addData(KEY_MAX, "100");
	}

	@Override
	public void doAction() {
		CustomState state = getStateToChange("randomize");
		if (state == null) {
			return;
		}
		String minText = StateStore.formatWithStateReplacement((String) getData(KEY_MIN)).trim();
		String maxText = StateStore.formatWithStateReplacement((String) getData(KEY_MAX)).trim();
		long min;
		long max;
		try {
			// "1.5" or an empty bound fails here; both bounds must parse before anything is
			// written.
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
		// nextLong excludes its upper bound, hence max + 1: bounds 1 and 6 give one of 1 to 6.
		// When max is Long.MAX_VALUE, adding 1 would overflow, so that bound is passed unchanged
		// and the largest value drawn is one less.
		long value = max == Long.MAX_VALUE ? ThreadLocalRandom.current().nextLong(min, max) : ThreadLocalRandom.current().nextLong(min, max + 1);
		StateAwarenessManager.getInstance().updateState(state.getId(), value + "");
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = createLayoutWithStateList("LogicRandomizeCustomState.randomize");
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
}
