package app.categories.logic.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/**
 * Closes the innermost if block. The editors add it right after a new LogicIfAction and when the
 * user accepts the fix for an unclosed if.
 */
public class LogicEndIfAction extends BaseAction {

	private static final long serialVersionUID = -2316048877195537402L;
	public static final String TYPE = "LOGIC_END_IF_ACTION";

	public LogicEndIfAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "End If");
		setInfo("kColorIndex", 0);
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
		container.addLabel(InlineActionContainer.SECTION_FULL, Messages.getString("LogicEndIfAction.label_end_if"));
		return container;
	}
}
