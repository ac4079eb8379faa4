package app.categories.logic.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/**
 * Opens a block that ExecuteFlowThread runs a set number of times. The block ends at the matching
 * LogicRepeatAmountEndAction, which the editors add right after this action.
 */
public class LogicRepeatAmountAction extends BaseAction {

	private static final long serialVersionUID = 1958806433105723170L;
	public static final String TYPE = "LOGIC_REPEAT_AMOUNT_ACTION";

	private static final String KEY_AMOUNT = "kA";

	public LogicRepeatAmountAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Repeat");
		setInfo("kColorIndex", 1);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);

		addData(KEY_AMOUNT, 1);
	}

	@Override
	public void doAction() {
		// The executor repeats the block; nothing to do here.
	}

	/**
	 * @return how often the enclosed actions run; 0 or less runs them never
	 */
	public int getAmount() {
		return (int) getData(KEY_AMOUNT);
	}

	public void setAmount(int amount) {
		updateData(KEY_AMOUNT, amount);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("LogicRepeatAmountAction.label_repeat"));

		container.addSimpleText(InlineActionContainer.SECTION_MIDDLE, getAmount() + "", newValue -> {
			// Text that is not a whole number counts as a single run.
			int amount = 1;
			try {
				amount = Integer.parseInt(((String) newValue).trim());
			} catch (NumberFormatException e) {
				// keeps the single run
			}
			setAmount(amount);
		});

		container.addLabel(InlineActionContainer.SECTION_END, Messages.getString("LogicRepeatAmountAction.label_times"));
		return container;
	}

	@Override
	public boolean isValid() {
		if (getAmount() < 1) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getAmount() < 1) {
			return Messages.getString("LogicRepeatAmountAction.msg_amount_too_low");
		}
		return super.getInvalidMessage();
	}
}
