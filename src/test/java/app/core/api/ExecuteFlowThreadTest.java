package app.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.DeviceStandIn;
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
import app.core.objects.GridLocation;
import app.core.objects.TouchObject;
import app.mainscreen.views.templates.FlowTemplate;
import app.mainscreen.views.templates.TemplateManager;
import app.upgrades.actions.ChangeGraphicsUpgradeSettingsAction;
import app.utils.StateStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExecuteFlowThreadTest {

	private static DeviceStandIn device;

	@BeforeAll
	static void startDevice() throws Exception {
		device = DeviceStandIn.get();
	}

	/**
	 * runs is a plain field, which works because the flows that use Count run through run() on the
	 * test thread itself.
	 */
	private static class Count extends BaseAction {
		int runs;

		@Override
		public void doAction() {
			runs++;
		}
	}

	private static ChangeButtonVisualsAction title(String text) {
		ChangeButtonVisualsAction visuals = new ChangeButtonVisualsAction();
		visuals.setChangeTitle(true);
		visuals.setNewTitle(text);
		return visuals;
	}

	private static LogicRepeatAmountAction repeat(int amount) {
		LogicRepeatAmountAction repeat = new LogicRepeatAmountAction();
		repeat.setAmount(amount);
		return repeat;
	}

	@Test
	void pressRunsTheBranchOfTheButtonStateAndGoToPageSendsThePage() throws Exception {
		TouchObject button = device.addPage("Flow press").getTouchObject(0, 0);
		device.addPage("Flow second");
		GoToPageAction goTo = new GoToPageAction();
		goTo.setPage("Flow second");
		// On the first press the button state is off, so the else branch runs: it sets the state,
		// shows "was off" and goes to "Flow second". The second press finds the state on and shows
		// "was on".
		button.getActions().addAll(List.of(new LogicIfAction(), title("was on"), new LogicElseAction(),
			new LogicSetButtonState(), title("was off"), goTo, new LogicEndIfAction()));

		device.openPage("Flow press");
		assertEquals("", device.button("BTN", 0, 0));
		assertNotNull(device.await("upk=", "updateButtonTitle", "was off", "Flow press"));
		assertNotNull(device.await("ufp=", "Flow second"));
		// After the first press, the button's state in StateStore is true.
		assertTrue(StateStore.getInstance().checkBoolState("Flow press", new GridLocation(0, 0), false));

		// The page is reopened because the first press moved the device to "Flow second".
		device.openPage("Flow press");
		device.button("BTN", 0, 0);
		assertNotNull(device.await("upk=", "updateButtonTitle", "was on"));
	}

	@Test
	void graphicsUpgradeChangeGoesToThePressedButton() throws Exception {
		ChangeGraphicsUpgradeSettingsAction upgrade = new ChangeGraphicsUpgradeSettingsAction();
		upgrade.setGraphicsUpgradeId(101);
		device.addPage("Flow upgrade").getTouchObject(2, 1).addAction(upgrade);

		device.openPage("Flow upgrade");
		device.button("BTN", 2, 1);
		// The upgrade message must name the pressed button (2, 1) and the id 101.
		assertNotNull(device.await("upk=", "\"updateGU\"", "\"btnX\":2", "\"btnY\":1", "\"guid\":101", "Flow upgrade"));
	}

	@Test
	void repeatBlocksRunTheirActionsTheGivenNumberOfTimes() {
		Count once = new Count();
		Count thrice = new Count();
		Count nested = new Count();
		Count unclosed = new Count();
		// The third end closes nothing and is skipped; the last repeat has no end and runs to the
		// end of the flow.
		ArrayList<BaseAction> flow = new ArrayList<>(List.of(once, repeat(3), thrice, new LogicRepeatAmountEndAction(),
			repeat(2), repeat(2), nested, new LogicRepeatAmountEndAction(), new LogicRepeatAmountEndAction(),
			new LogicRepeatAmountEndAction(), repeat(2), unclosed));

		// run() is called directly rather than start(), so the flow has finished before the
		// assertions.
		new ExecuteFlowThread(flow, "Flow repeat", new GridLocation(0, 0), false).run();

		assertEquals(1, once.runs);
		assertEquals(3, thrice.runs);
		assertEquals(4, nested.runs);
		assertEquals(2, unclosed.runs);
	}

	@Test
	void templateRunsInPlaceWithTheButtonOnceAndStopEndsTheCallerToo() {
		ExecuteFlowTemplateAction callItself = new ExecuteFlowTemplateAction();
		callItself.setFlowId(4711);
		Count inTemplate = new Count();
		Count afterCall = new Count();
		// Template 4711 toggles the button state, counts, calls itself, then stops. inTemplate = 1
		// shows that the self-call does not run the template again. afterCall = 0 shows that the
		// stop also ends the calling flow. The state set at (1, 1) on "Flow template" shows the
		// template acted on the caller's button.
		TemplateManager.get().add(new FlowTemplate(4711, "Toggle", new ArrayList<>(List.of(
			new LogicToggleStateButtonAction(), inTemplate, callItself, new LogicStopButtonExecution()))));
		ExecuteFlowTemplateAction call = new ExecuteFlowTemplateAction();
		call.setFlowId(4711);
		GridLocation loc = new GridLocation(1, 1);

		new ExecuteFlowThread(new ArrayList<>(List.of(call, afterCall)), "Flow template", loc, false).run();

		assertEquals(1, inTemplate.runs);
		assertEquals(0, afterCall.runs);
		assertTrue(StateStore.getInstance().checkBoolState("Flow template", loc, false));
	}
}
