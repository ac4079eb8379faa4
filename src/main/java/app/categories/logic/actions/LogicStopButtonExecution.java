package app.categories.logic.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/**
 * Marker that stops the running flow. ExecuteFlowThread ends the whole execution when it reaches
 * this action, including the flows that called the current flow template.
 */
public class LogicStopButtonExecution extends BaseAction {

	private static final long serialVersionUID = -5140926218446633811L;
	public static final String TYPE = "LOGIC_STOP_BUTTON_EXECUTION";

	public LogicStopButtonExecution() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Stop executing actions");
		setInfo("kColorIndex", 0);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
	}

	@Override
	public void doAction() {
		// The executor stops the flow here; nothing to do.
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_FULL, Messages.getString("LogicStopButtonExecution.label_stop"));
		return container;
	}
}
