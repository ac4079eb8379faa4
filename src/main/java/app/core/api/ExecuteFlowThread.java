package app.core.api;

import app.categories.fileio.actions.EndIfFileAction;
import app.categories.fileio.actions.IfFileAction;
import app.categories.input.actions.HoldKeyPressAction;
import app.categories.input.actions.HoldKeyPressEndAction;
import app.categories.logic.actions.ExecuteFlowTemplateAction;
import app.categories.logic.actions.LogicElseAction;
import app.categories.logic.actions.LogicEndIfAction;
import app.categories.logic.actions.LogicIfAction;
import app.categories.logic.actions.LogicRepeatAmountAction;
import app.categories.logic.actions.LogicRepeatAmountEndAction;
import app.categories.logic.actions.LogicSetButtonState;
import app.categories.logic.actions.LogicStopButtonExecution;
import app.categories.logic.actions.LogicToggleStateButtonAction;
import app.categories.navigation.GoToPageAction;
import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.api.actions.BaseAction;
import app.core.connection.Communication;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.mainscreen.views.templates.FlowTemplate;
import app.mainscreen.views.templates.TemplateManager;
import app.upgrades.actions.ChangeGraphicsUpgradeSettingsAction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Runs a flow: the actions of a pressed button, the body of a button event or a global event, one
 * after another on this thread. It interprets the blocks the editors build (if, file if, else,
 * repeat), stops at LogicStopButtonExecution, runs flow templates in place and gives the button's
 * page and location to the actions that work on the button itself. start() runs the flow on its
 * own thread; run() may also be called directly to run it on the calling thread.
 */
public class ExecuteFlowThread extends Thread {

	/**
	 * Flow templates that call each other deeper than this are not run further.
	 */
	private static final int MAX_TEMPLATE_DEPTH = 10;

	private final ArrayList<BaseAction> actions;
	private final String pageId;
	private final GridLocation loc;
	private final boolean initialBooleanState;

	private boolean isStopped = false;
	private final Deque<Integer> runningTemplates = new ArrayDeque<>();
	private final ArrayList<HoldKeyPressAction> heldKeys = new ArrayList<>();

	/**
	 * @param actions the flow; it is copied, so the editor may change the list meanwhile
	 * @param pageId page of the button whose flow runs, null for flows without a button
	 * @param loc location of that button, null for flows without a button
	 * @param initialBooleanState the button's initial on/off state
	 */
	public ExecuteFlowThread(ArrayList<BaseAction> actions, String pageId, GridLocation loc, boolean initialBooleanState) {
		this.actions = new ArrayList<>(actions);
		this.pageId = pageId;
		this.loc = loc;
		this.initialBooleanState = initialBooleanState;
	}

	@Override
	public void run() {
		try {
			runFlow(actions);
		} finally {
			releaseHeldKeys();
		}
	}

	/**
	 * Matches the blocks of the list first, then runs it from top to bottom.
	 */
	private void runFlow(List<BaseAction> flow) {
		int[] elseIndex = new int[flow.size()];
		int[] endIndex = new int[flow.size()];
		matchBlocks(flow, elseIndex, endIndex);
		runRange(flow, 0, flow.size(), elseIndex, endIndex);
	}

	/**
	 * Pairs every block opener with its else and its end, as the editors nest them: an else
	 * splits the innermost open if or file if, LogicEndIfAction and EndIfFileAction close either
	 * kind of if, LogicRepeatAmountEndAction closes a repeat. An else or end that fits no open
	 * block is ignored, and a block left open runs to the end of its surrounding range (-1).
	 */
	private static void matchBlocks(List<BaseAction> flow, int[] elseIndex, int[] endIndex) {
		Arrays.fill(elseIndex, -1);
		Arrays.fill(endIndex, -1);
		Deque<Integer> open = new ArrayDeque<>();

		for (int i = 0; i < flow.size(); i++) {
			BaseAction action = flow.get(i);
			Integer top = open.peek();
			BaseAction opener = top == null ? null : flow.get(top);

			if (isIf(action) || action instanceof LogicRepeatAmountAction) {
				open.push(i);
			} else if (action instanceof LogicElseAction) {
				if (isIf(opener) && elseIndex[top] < 0) {
					elseIndex[top] = i;
				}
			} else if (action instanceof LogicEndIfAction || action instanceof EndIfFileAction) {
				if (isIf(opener)) {
					endIndex[open.pop()] = i;
				}
			} else if (action instanceof LogicRepeatAmountEndAction) {
				if (opener instanceof LogicRepeatAmountAction) {
					endIndex[open.pop()] = i;
				}
			}
		}
	}

	private static boolean isIf(BaseAction action) {
		return action instanceof LogicIfAction || action instanceof IfFileAction;
	}

	/**
	 * Runs the actions from index from up to (not including) index to.
	 */
	private void runRange(List<BaseAction> flow, int from, int to, int[] elseIndex, int[] endIndex) {
		int i = from;
		while (i < to && !isStopped) {
			BaseAction action = flow.get(i);

			if (isIf(action) || action instanceof LogicRepeatAmountAction) {
				int end = endIndex[i] < 0 ? to : Math.min(endIndex[i], to);

				if (action instanceof LogicRepeatAmountAction) {
					int amount = ((LogicRepeatAmountAction) action).getAmount();
					for (int run = 0; run < amount && !isStopped; run++) {
						runRange(flow, i + 1, end, elseIndex, endIndex);
					}
				} else {
					int elseAt = elseIndex[i] >= 0 && elseIndex[i] < end ? elseIndex[i] : -1;
					if (isConditionMet(action)) {
						runRange(flow, i + 1, elseAt < 0 ? end : elseAt, elseIndex, endIndex);
					} else if (elseAt >= 0) {
						runRange(flow, elseAt + 1, end, elseIndex, endIndex);
					}
				}
				i = end + 1;
			} else {
				runAction(action);
				i++;
			}
		}
	}

	private boolean isConditionMet(BaseAction action) {
		try {
			if (action instanceof LogicIfAction) {
				return ((LogicIfAction) action).isConditionMet(pageId, loc, initialBooleanState);
			}
			return ((IfFileAction) action).isConditionMet();
		} catch (Throwable e) {
			Logger.get().logError("Actions", "Could not check the condition of " + action.getClass().getSimpleName() + ", it counts as false: " + e);
			return false;
		}
	}

	private void runAction(BaseAction action) {
		// Events in a flow only mark where a body starts, and stray else or end markers of a
		// broken block do nothing.
		if (action.isEvent() || action instanceof LogicElseAction || action instanceof LogicEndIfAction
				|| action instanceof EndIfFileAction || action instanceof LogicRepeatAmountEndAction) {
			return;
		}

		try {
			if (action instanceof LogicStopButtonExecution) {
				Logger.get().log("Actions", "Stopped executing actions.");
				isStopped = true;
			} else if (action instanceof ExecuteFlowTemplateAction) {
				runTemplate(((ExecuteFlowTemplateAction) action).getFlowId());
			} else if (action instanceof GoToPageAction) {
				// The action's own doAction is empty; the page change goes through Communication.
				Communication.requestNewPageClient((GoToPageAction) action);
			} else if (action instanceof ChangeButtonVisualsAction || action instanceof LogicSetButtonState
					|| action instanceof LogicToggleStateButtonAction || action instanceof ChangeGraphicsUpgradeSettingsAction) {
				runWithButton(action);
			} else {
				action.doAction();
				if (action instanceof HoldKeyPressAction) {
					heldKeys.add((HoldKeyPressAction) action);
				} else if (action instanceof HoldKeyPressEndAction) {
					String id = ((HoldKeyPressEndAction) action).getId();
					heldKeys.removeIf(held -> held.getId().equalsIgnoreCase(id));
				}
			}
		} catch (Throwable e) {
			Logger.get().logError("Actions", "Action " + action.getClass().getSimpleName() + " failed: " + e);
		}
	}

	/**
	 * The same action object may run for another button at the same time (a shared flow template),
	 * so the button is set and used under the action's lock.
	 */
	private void runWithButton(BaseAction action) {
		if (loc == null || pageId == null) {
			Logger.get().logError("Actions", action.getClass().getSimpleName() + " is skipped, this flow does not belong to a button.");
			return;
		}

		synchronized (action) {
			if (action instanceof ChangeButtonVisualsAction) {
				ChangeButtonVisualsAction visuals = (ChangeButtonVisualsAction) action;
				visuals.setButtonIndex(loc);
				visuals.setPageName(pageId);
			} else if (action instanceof LogicSetButtonState) {
				LogicSetButtonState setState = (LogicSetButtonState) action;
				setState.setButtonIndex(loc);
				setState.setPageName(pageId);
			} else if (action instanceof ChangeGraphicsUpgradeSettingsAction) {
				ChangeGraphicsUpgradeSettingsAction upgrade = (ChangeGraphicsUpgradeSettingsAction) action;
				upgrade.setButtonIndex(loc);
				upgrade.setPageName(pageId);
			} else {
				LogicToggleStateButtonAction toggle = (LogicToggleStateButtonAction) action;
				toggle.setButtonIndex(loc);
				toggle.setPageName(pageId);
			}
			action.doAction();
		}
	}

	/**
	 * Runs the template in place, with this flow's button. A template that is already running in
	 * this flow is not started again, which ends templates that call each other.
	 */
	private void runTemplate(int flowId) {
		FlowTemplate template = TemplateManager.get().getFlowById(flowId);
		if (template == null) {
			Logger.get().logError("Actions", "Cannot execute flow, no flow template with id " + flowId + ".");
			return;
		}
		if (runningTemplates.contains(flowId) || runningTemplates.size() >= MAX_TEMPLATE_DEPTH) {
			Logger.get().logError("Actions", "Flow " + template.getName() + " is not executed, it would call itself or nest too deep.");
			return;
		}

		runningTemplates.push(flowId);
		try {
			runFlow(new ArrayList<>(template.getFlow()));
		} finally {
			runningTemplates.pop();
		}
	}

	/**
	 * Keys pressed by a HoldKeyPressAction whose end did not run (stop, failure or a missing end)
	 * are released, so no key stays down after the flow.
	 */
	private void releaseHeldKeys() {
		for (HoldKeyPressAction held : heldKeys) {
			try {
				new HoldKeyPressEndAction(held.getId(), held.getKeysToPress()).doAction();
			} catch (Throwable e) {
				Logger.get().logError("Actions", "Could not release held keys: " + e);
			}
		}
		heldKeys.clear();
	}
}
