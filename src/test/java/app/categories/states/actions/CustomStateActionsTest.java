/*
 * Tests the custom state actions. Each action gets its target state as CustomState JSON under
 * "kS", starting from a value set just before the action runs. The result is read back from the
 * shared StateAwarenessManager. Before each test the connected device is updated to one with Pro,
 * and one test switches that off to see the state left unchanged.
 */
package app.categories.states.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.api.Api;
import app.core.api.actions.BaseAction;
import app.core.objects.Message;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomStateActionsTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void useTempDataDir() {
		Api.touchPortalBaseDir = dir.toString();
	}

	@BeforeEach
	void proDevice() {
		// Every test starts with a Pro device; only withoutProTheStateStaysUnchanged switches to
		// one without.
		connectDevice(true);
	}

	private static void connectDevice(boolean hasPro) {
		Message message = new Message();
		message.setOs("Android");
		message.setUpgradePro(hasPro);
		// Updates the shared Api.deviceConnected with the OS and the Pro flag carried by the
		// message.
		Api.deviceConnected.updateByMessage(message);
	}

	private static String run(BaseAction action, String stateId, String startValue, JSONObject data) {
		// The start value is set before the action, so each run begins from a known state even
		// when tests reuse an id.
		StateAwarenessManager.getInstance().updateState(stateId, startValue);
		CustomState state = new CustomState();
		state.setId(stateId);
		action.fromJsonString(data.put("kS", state.getJson().toString()).toString());
		action.doAction();
		return (String) StateAwarenessManager.getInstance().getStateById(stateId).get();
	}

	@Test
	void setFillsInStateTags() {
		StateAwarenessManager.getInstance().updateState("otherStateForSet", "world");
		// The tag "${value:otherStateForSet}" is replaced by that state's value, "world".
		assertEquals("hello world", run(new LogicSetCustomStateAction(), "setState", "", new JSONObject().put("kV", "hello ${value:otherStateForSet}")));
	}

	@Test
	void incrementKeepsWholeNumbersWholeAndAddsDecimals() {
		// Trace: 7 + 2 gives "9" rather than "9.0", 7 + 0.5 gives "7.5", and 1 + (-2) gives "-1".
		assertEquals("9", run(new LogicIncrementCustomState(), "countState", "7", new JSONObject().put("kV", "2")));
		assertEquals("7.5", run(new LogicIncrementCustomState(), "countState", "7", new JSONObject().put("kV", "0.5")));
		assertEquals("-1", run(new LogicIncrementCustomState(), "countState", "1", new JSONObject().put("kV", "-2")));
	}

	@Test
	void incrementLeavesTextAlone() {
		// With no "kV" and a text start value, "abc" stays as it is.
		assertEquals("abc", run(new LogicIncrementCustomState(), "textState", "abc", new JSONObject()));
	}

	@Test
	void withoutProTheStateStaysUnchanged() {
		connectDevice(false);
		// Without Pro the set action does nothing, so "old" remains.
		assertEquals("old", run(new LogicSetCustomStateAction(), "lockedState", "old", new JSONObject().put("kV", "new")));
	}

	@Test
	void randomizeStaysWithinSwappedBounds() {
		for (int i = 0; i < 20; i++) {
			// "kMin" 6 is above "kMax" 1, and all 20 draws must still fall in 1..6.
			int value = Integer.parseInt(run(new LogicRandomizeCustomState(), "diceState", "", new JSONObject().put("kMin", "6").put("kMax", "1")));
			assertTrue(value >= 1 && value <= 6, "value " + value);
		}
	}

	@Test
	void calculationDividesDecimalsWhoseQuotientHasNoEnd() {
		StateAwarenessManager.getInstance().updateState("quotientState", "");
		CustomState state = new CustomState();
		state.setId("quotientState");
		LogicCalculateStatesAction action = new LogicCalculateStatesAction();
		// 1.0 divided by 3 has a decimal expansion with no end, and the assertion expects a
		// rounded result that starts with "0.3333333".
		action.fromJsonString(new JSONObject().put("kS1", state.getJson().toString()).put("kS2", "1.0").put("kV", "3").put("kC", 4).toString());
		action.doAction();
		assertTrue(((String) StateAwarenessManager.getInstance().getStateById("quotientState").get()).startsWith("0.3333333"));
	}
}
