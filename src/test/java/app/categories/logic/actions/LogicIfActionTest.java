/*
 * Checks LogicIfAction's comparisons of a state with a value through isConditionMet, using two
 * states registered for this test.
 */
package app.categories.logic.actions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.DeviceStandIn;
import app.core.states.StateAwarenessManager;
import app.core.states.StateInfo;

import org.junit.jupiter.api.Test;

class LogicIfActionTest {

	private static boolean check(String stateId, String comparison, String value) {
		LogicIfAction ifAction = new LogicIfAction();
		ifAction.setStateId(stateId);
		ifAction.setStateComparison(comparison);
		ifAction.setValue(value);
		return ifAction.isConditionMet(null, null, false);
	}

	@Test
	void stateConditionsCompareTextIgnoringCaseAndNumbersByValue() throws Exception {
		// Called only for what it sets up; the returned object is not used.
		DeviceStandIn.get();
		StateAwarenessManager.getInstance().registerState(new StateInfo("iftest_count", "If count", "${value:iftest_count}"), "10");
		StateAwarenessManager.getInstance().registerState(new StateInfo("iftest_text", "If text", "${value:iftest_text}"), "Live");

		// Trace: "Live" = "live" holds with case ignored. "10" > "9.5" holds as numbers, although
		// "10" sorts before "9.5" as text. ">" against "ten" is false, a state that does not exist
		// makes even "!=" false, and STATE_SELF with no button is false.
		assertTrue(check("iftest_text", "=", "live"));
		assertTrue(check("iftest_count", "!=", "9"));
		assertTrue(check("iftest_count", ">", "9.5"));
		assertFalse(check("iftest_count", "<", "9"));
		assertFalse(check("iftest_count", ">", "ten"));
		assertFalse(check("iftest_missing", "!=", "x"));
		assertFalse(check(LogicIfAction.STATE_SELF, "=", ""));
	}
}
