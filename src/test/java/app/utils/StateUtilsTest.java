/*
 * Runs one flow through DeviceStandIn: a button on the page "Flow states" sets a custom state to
 * "live", and an event on a second button of the same page waits for that value and changes that
 * button's title. The title update is expected right after the press and again when the page is
 * opened anew. So visuals that depend on a state must be sent again with every page send, not only
 * at the moment the state changes.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.DeviceStandIn;
import app.categories.logic.events.OnStateAwarenessChangedEvent;
import app.categories.states.actions.LogicSetCustomStateAction;
import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.objects.TemplatePage;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;

import org.junit.jupiter.api.Test;

class StateUtilsTest {

	@Test
	void customStateSetByAnActionRunsTheMatchingButtonEventAgainAfterPageSend() throws Exception {
		DeviceStandIn device = DeviceStandIn.get();
		TemplatePage page = device.addPage("Flow states");
		CustomState state = new CustomState();
		state.setId("flowtest_state_u123");
		state.setPrettyName("Flow test");
		CustomStateManager.getInstance().addAndSave(state);

		LogicSetCustomStateAction setState = new LogicSetCustomStateAction();
		// The action gets the whole state as JSON under kS and the value under kV; the event below
		// matches on the same kV value.
		setState.updateData("kS", state.getJson().toString());
		setState.updateData("kV", "live");
		page.getTouchObject(2, 0).addAction(setState);

		OnStateAwarenessChangedEvent whenLive = new OnStateAwarenessChangedEvent();
		whenLive.setStateId(state.getId());
		whenLive.setIsCustomStateMode();
		whenLive.updateData("kV", "live");
		ChangeButtonVisualsAction liveLook = new ChangeButtonVisualsAction();
		liveLook.setChangeTitle(true);
		liveLook.setNewTitle("state is live");
		page.getTouchObject(3, 0).addEvent(whenLive);
		page.getTouchObject(3, 0).addEvent(liveLook);

		device.openPage("Flow states");
		device.button("BTN", 2, 0);
		assertNotNull(device.await("upk=", "\"btnTitle\":\"state is live\"", "\"btnX\":3"));

		// The page is opened again with no new press, and the state is still live, so the same
		// title update must come once more.
		device.openPage("Flow states");
		assertNotNull(device.await("upk=", "\"btnTitle\":\"state is live\"", "\"btnX\":3"));
	}
}
