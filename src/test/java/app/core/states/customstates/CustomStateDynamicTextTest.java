/*
 * Checks end to end that a custom state's value reaches a button's displayed title. One button's
 * dynamic text embeds the state's code, another button sets the state to 7, and the device sees
 * the title change from the default 0 to 7. A started daemon AutoTextUpdaterThread carries the new
 * value into the title.
 */
package app.core.states.customstates;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.DeviceStandIn;
import app.categories.logic.events.AutoUpdaterEvent;
import app.categories.states.actions.LogicSetCustomStateAction;
import app.core.dynamictext.AutoTextUpdaterThread;
import app.core.objects.TemplatePage;

import org.junit.jupiter.api.Test;

class CustomStateDynamicTextTest {

	@Test
	void changedStateValueReachesTheButtonTextThatShowsIt() throws Exception {
		DeviceStandIn device = DeviceStandIn.get();
		AutoTextUpdaterThread updater = new AutoTextUpdaterThread();
		updater.setDaemon(true);
		updater.start();

		CustomState state = new CustomState();
		state.setId("u777dyn777txt");
		state.setPrettyName("Score");
		state.setDefaultValue("0");
		CustomStateManager manager = CustomStateManager.getInstance();
		manager.addAndSave(state);
		// The code is taken from the manager's dynamic-text list by state id rather than built by
		// hand, so the test follows whatever form the manager produces.
		String code = manager.getStatesAsDynamicTexts().stream().filter(t -> t.getId().equals(state.getId())).findFirst().get().getCode();

		TemplatePage page = device.addPage("Dynamic state text");
		AutoUpdaterEvent text = new AutoUpdaterEvent();
		text.setUpdaterText("Score: " + code);
		page.getTouchObject(0, 0).addEvent(text);
		LogicSetCustomStateAction setState = new LogicSetCustomStateAction();
		// The action receives the state's whole JSON under "kS" and the new value under "kV".
		setState.updateData("kS", state.getJson().toString());
		setState.updateData("kV", "7");
		page.getTouchObject(1, 0).addAction(setState);

		device.openPage("Dynamic state text");
		// Waits for an "upk=" line that holds both the title with the default value and column 0,
		// so an update for another button does not count.
		assertNotNull(device.await("upk=", "\"btnTitle\":\"Score: 0\"", "\"btnX\":0"));

		// Pressing the button at (1,0) runs the set-state action.
		device.button("BTN", 1, 0);
		assertNotNull(device.await("upk=", "\"btnTitle\":\"Score: 7\"", "\"btnX\":0"));
	}
}
