/*
 * Posts unsecure-communication events and checks that each brings up the secure-code alert in the
 * main window, and that its deny and allow buttons close the alert and leave the device refused or
 * allowed in Pref. alert() looks the alert up on the JavaFX thread and gives null when none is
 * shown. awaitAlert() polls for it, and press() fires one of its buttons by localized text.
 */
package app.mainscreen.views.alerts;

import static app.mainscreen.Screens.button;
import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.connection.localevents.UnsecureCommunicationEvent;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.Screens;
import app.utils.PubSub;

import org.junit.jupiter.api.Test;

class MainScreenAlertSecureCodeTest {

	/**
	 * Screens.find returns null when no alert is under the root, which is what the null checks
	 * below rely on.
	 */
	private static MainScreenAlertSecureCode alert() throws Exception {
		return fx(() -> Screens.find(Screens.main().getScene().getRoot(), MainScreenAlertSecureCode.class));
	}

	private static void press(String key) throws Exception {
		MainScreenAlertSecureCode shown = alert();
		fxRun(() -> button(shown, Messages.getString(key)).fire());
	}

	private static void awaitAlert() throws InterruptedException {
		// A failing FX call counts as not shown yet, so polling goes on until the 15 second limit
		// of waitFor.
		waitFor(() -> {
			try {
				return alert() != null;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	void refusedDeviceIsAllowedFromTheAlertAndDenyLeavesItRefused() throws Exception {
		Screens.main();
		// The event takes the id before the name, while Pref is queried with the name first.
		PubSub.get().post(new UnsecureCommunicationEvent("111", "Tablet"));
		awaitAlert();
		press("MainScreenAlertSecureCode.btn_deny");
		// fxRun returns only after fire() has run on the JavaFX thread, so the alert must already
		// be gone, with no wait.
		assertTrue(alert() == null);
		assertFalse(Pref.get().isCommunicationAllowedBy("Tablet", "111"));

		// A second device with a new id and name brings up a fresh alert for the allow path.
		PubSub.get().post(new UnsecureCommunicationEvent("222", "Phone"));
		awaitAlert();
		press("MainScreenAlertSecureCode.btn_allow");
		assertTrue(alert() == null);
		assertTrue(Pref.get().isCommunicationAllowedBy("Phone", "222"));
	}
}
