/*
 * Keeps only a template id in the action's data, and resolves it through TemplateManager each time
 * doAction, the layout or validation needs the template. The flow therefore runs as the template
 * stands at that moment, not as it was when the action was set up. An id that no longer resolves
 * is logged and skipped when the action runs, and it makes the action invalid.
 */
package app.categories.logic.actions;

import app.core.api.ExecuteFlowThread;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.mainscreen.views.templates.FlowTemplate;
import app.mainscreen.views.templates.TemplateManager;

import javafx.scene.layout.Pane;

/**
 * Runs a flow template, chosen by its id. Inside a button flow, ExecuteFlowThread runs the
 * template in place, with the pressed button as context; doAction runs it on its own, without a
 * button.
 */
public class ExecuteFlowTemplateAction extends BaseAction {

	private static final long serialVersionUID = -6322514703329508852L;
	public static final String TYPE = "EXECUTE_FLOW_TEMPLATE_ACTION";

	private static final String KEY_FLOW_ID = "kF";

	public ExecuteFlowTemplateAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Execute flow");
		setInfo("kColorIndex", 3);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);

		// The id is -1 until a template is picked from the list in the action layout.
		addData(KEY_FLOW_ID, -1);
	}

	/**
	 * Runs the template's actions on the calling thread and returns when they are done.
	 */
	@Override
	public void doAction() {
		// If the lookup finds nothing, the action logs the id and returns without running
		// anything.
		FlowTemplate template = TemplateManager.get().getFlowById(getFlowId());
		if (template == null) {
			Logger.get().logError("Actions", "Cannot execute flow, no flow template with id " + getFlowId() + ".");
			return;
		}
		new ExecuteFlowThread(template.getFlow(), null, null, false).run();
	}

	public int getFlowId() {
		// The cast relies on the data value being an int, which addData and setFlowId are the only
		// writers to store.
		return (int) getData(KEY_FLOW_ID);
	}

	public void setFlowId(int flowId) {
		updateData(KEY_FLOW_ID, flowId);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("ExecuteFlowTemplateAction.label_execute"));
		// The preselected item is the template for the stored id, or null when none matches.
		// Picking an item stores only that template's id.
		container.addList(InlineActionContainer.SECTION_END, FlowTemplate.class, TemplateManager.get().getFlowById(getFlowId()),
			TemplateManager.get().getTemplates(), newValue -> setFlowId(((FlowTemplate) newValue).getId()));
		return container;
	}

	@Override
	public boolean isValid() {
		// This repeats the lookup on every check, so the action turns invalid as soon as its
		// template can no longer be found.
		if (TemplateManager.get().getFlowById(getFlowId()) == null) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		// This uses the same test as isValid, so the message matches the reason the action is
		// invalid.
		if (TemplateManager.get().getFlowById(getFlowId()) == null) {
			return Messages.getString("ExecuteFlowTemplateAction.msg_no_flow_selected");
		}
		return super.getInvalidMessage();
	}
}
