/*
 * Adds an amount to a custom state's current value, after the state is chosen and checked through
 * CustomStateAction. doAction reads the live value from StateAwarenessManager and fills tags into
 * the stored amount. It then tries exact int addition, falls back to BigDecimal, and writes the
 * sum back as text.
 */
package app.categories.states.actions;

import app.core.api.InlineActionContainer;
import app.core.logging.Logger;
import app.core.states.StateAwareness;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.frames.Messages;
import app.utils.StateStore;

import java.math.BigDecimal;

import javafx.scene.layout.Pane;

/**
 * Adds a number to the value of a custom state. Whole numbers stay whole ("7" + "2" gives "9");
 * otherwise the sum is decimal ("7" + "0.5" gives "7.5"). A negative amount counts down.
 */
public class LogicIncrementCustomState extends CustomStateAction {

	public static final String TYPE = "LOGIC_INCREMENT_CUSTOM_STATE_ACTION";

	private static final String KEY_AMOUNT = "kV";

	public LogicIncrementCustomState() {
		super(TYPE, "Increment Custom State", "LogicIncrementCustomState");
		addData(KEY_AMOUNT, "1");
	}

	@Override
	public void doAction() {
		CustomState state = getStateToChange("increment");
		if (state == null) {
			return;
		}
		StateAwareness<?> current = StateAwarenessManager.getInstance().getStateById(state.getId());
		// A state with no value reads as "", which neither parser accepts, so it is logged rather
		// than treated as zero.
		String value = current == null || current.get() == null ? "" : current.get().toString().trim();
		String amount = StateStore.formatWithStateReplacement((String) getData(KEY_AMOUNT)).trim();

		String result;
		try {
			// addExact throws on overflow instead of wrapping: "2147483647" + "1" goes to
			// BigDecimal and gives "2147483648".
			result = Math.addExact(Integer.parseInt(value), Integer.parseInt(amount)) + "";
		} catch (NumberFormatException | ArithmeticException e) {
			try {
				// Reached for decimals or overflow. The sum keeps the larger scale, so "7.0" + "1"
				// gives "8.0", and toPlainString avoids exponent notation.
				result = new BigDecimal(value).add(new BigDecimal(amount)).toPlainString();
			} catch (NumberFormatException e2) {
				Logger.get().logError("State System", "Cannot increment the state " + state.getId() + ", its value \"" + value + "\" or the amount \"" + amount + "\" is not a number");
				return;
			}
		}
		StateAwarenessManager.getInstance().updateState(state.getId(), result);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = createLayoutWithStateList("LogicIncrementCustomState.increment");
		container.addLabel(2, Messages.getString("LogicIncrementCustomState.with"));
		container.addText(3, (String) getData(KEY_AMOUNT), (newValue) -> {
			updateData(KEY_AMOUNT, (String) newValue);
		});
		return container;
	}
}
