package app.categories.logic.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/**
 * Splits the innermost if block (LogicIfAction or IfFileAction) into the part that runs when the
 * condition holds and the part that runs when it does not. ExecuteFlowThread does the switching;
 * the action itself does nothing.
 */
public class LogicElseAction extends BaseAction {

	private static final long serialVersionUID = 4581209334765921183L;
	public static final String TYPE = "LOGIC_ELSE_ACTION";

	/**
	 * Set by the editors: 10 means this else has no if before it, 0 means it is placed correctly.
	 */
	private int errorCode = 0;

	public LogicElseAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Else");
		setInfo("kColorIndex", 0);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
	}

	@Override
	public void doAction() {
		// The executor jumps over or into the else part; nothing to do here.
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_FULL, Messages.getString("LogicElseAction.label_else"));
		return container;
	}

	@Override
	public boolean isValid() {
		if (errorCode == 10) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (errorCode == 10) {
			return Messages.getString("LogicElseAction.msg_else_without_if");
		}
		return super.getInvalidMessage();
	}
}
