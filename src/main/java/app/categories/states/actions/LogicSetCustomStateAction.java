/*
 * Writes a text value into a custom state chosen through CustomStateAction, after the Pro upgrade
 * and state checks in getStateToChange.
 */
package app.categories.states.actions;

import app.core.api.InlineActionContainer;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.frames.Messages;
import app.utils.StateStore;

import javafx.scene.layout.Pane;

/**
 * Sets a custom state to a value. State tags in the value are filled in first.
 */
public class LogicSetCustomStateAction extends CustomStateAction {

	public static final String TYPE = "LOGIC_SET_CUSTOM_STATE_ACTION";

	private static final String KEY_VALUE = "kV";

	public LogicSetCustomStateAction() {
		super(TYPE, "Set Custom State", "LogicSetCustomStateAction");
		addData(KEY_VALUE, "");
	}

	@Override
	public void doAction() {
		CustomState state = getStateToChange("set");
		if (state == null) {
			return;
		}
		// The value is filled on every run and written even when it comes out empty. No number
		// check is made, unlike the increment and randomize actions.
		StateAwarenessManager.getInstance().updateState(state.getId(), StateStore.formatWithStateReplacement((String) getData(KEY_VALUE)));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = createLayoutWithStateList("LogicSetCustomStateAction.set");
		container.addLabel(2, Messages.getString("LogicSetCustomStateAction.to_value"));
		container.addText(3, (String) getData(KEY_VALUE), (newValue) -> {
			updateData(KEY_VALUE, (String) newValue);
		});
		return container;
	}
}
