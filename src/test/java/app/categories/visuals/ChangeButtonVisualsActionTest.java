/*
 * Tests that pressing a button with a hold action sends the hold look's title to the device and
 * calls the hold action's down handler. Releasing the button must restore the button's own title,
 * with its state tag filled in, and call the up handler.
 */
package app.categories.visuals;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.DeviceStandIn;
import app.core.api.actions.BaseAction;
import app.core.objects.TouchObject;
import app.core.states.StateAwarenessManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ChangeButtonVisualsActionTest {

	/**
	 * Each latch opens once, when the button is pressed and released, so the test can wait on each
	 * handler with a time limit.
	 */
	private static class HoldRecorder extends BaseAction {
		final CountDownLatch down = new CountDownLatch(1);
		final CountDownLatch up = new CountDownLatch(1);

		@Override
		public void doAction() {
		}

		@Override
		public void doButtonDown() {
			down.countDown();
		}

		@Override
		public void doButtonUp() {
			up.countDown();
		}
	}

	@Test
	void holdDownShowsTheHoldLookAndRunsTheHoldActionAndUpRestoresTheButtonWithItsValues() throws Exception {
		DeviceStandIn device = DeviceStandIn.get();
		// The title holds a state tag, and with count at "3" the restored title should read "Count
		// 3".
		TouchObject button = device.addPage("Flow hold").getTouchObject(1, 0);
		StateAwarenessManager.getInstance().updateState("count", "3");
		button.setTitle("Count ${value:count}");
		HoldRecorder hold = new HoldRecorder();
		button.setHoldAction(hold);
		ChangeButtonVisualsAction holdLook = new ChangeButtonVisualsAction();
		holdLook.setChangeTitle(true);
		holdLook.setNewTitle("held down");
		button.setHoldChangeVisualAction(holdLook);
		device.openPage("Flow hold");

		// "BTND" presses button (1, 0). The device must then receive an "upk=" message that
		// carries the hold title and btnX 1.
		device.button("BTND", 1, 0);
		assertNotNull(device.await("upk=", "\"btnTitle\":\"held down\"", "\"btnX\":1"));
		assertTrue(hold.down.await(5, TimeUnit.SECONDS));

		// "BTNU" releases the button, and the title sent back is the original with its tag
		// resolved.
		device.button("BTNU", 1, 0);
		assertNotNull(device.await("upk=", "\"btnTitle\":\"Count 3\"", "\"btnX\":1"));
		assertTrue(hold.up.await(5, TimeUnit.SECONDS));
	}
}
