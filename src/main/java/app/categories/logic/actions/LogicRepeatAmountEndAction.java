package app.categories.logic.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/**
 * Closes the innermost repeat block opened by LogicRepeatAmountAction. The editors add it right
 * after a new repeat action.
 */
public class LogicRepeatAmountEndAction extends BaseAction {

	private static final long serialVersionUID = 7052318463318020576L;
	public static final String TYPE = "LOGIC_REPEAT_AMOUNT_END_ACTION";

	public LogicRepeatAmountEndAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "End Repeat");
		setInfo("kColorIndex", 1);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
	}

	@Override
	public void doAction() {
		// Only marks the end of the block for the executor.
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_FULL, Messages.getString("LogicRepeatAmountEndAction.label_end_repeat"));
		return container;
	}
}
