/*
 * Checks that ActionFactory rebuilds an action from its JSON. A known type string yields the
 * matching subclass with its fields restored. An unknown type yields an action that reports itself
 * invalid but still writes back every key it was read with.
 */
package app.core.api.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.DeviceStandIn;
import app.categories.logic.actions.LogicIfAction;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActionFactoryTest {

	@BeforeAll
	static void dataFolder() throws Exception {
		// Called once before any test only for what it sets up; the returned instance is not kept.
		DeviceStandIn.get();
	}

	@Test
	void typeRebuildsItsClassWithItsData() {
		LogicIfAction original = new LogicIfAction();
		original.setStateId("someState");
		original.setStateComparison(">");

		// The round trip goes through toJsonString, so the type key that LogicIfAction writes
		// decides which class the factory builds.
		BaseAction copy = ActionFactory.getActionFromJsonString(original.toJsonString());

		assertTrue(copy instanceof LogicIfAction);
		assertEquals("someState", ((LogicIfAction) copy).getStateId());
		assertEquals(">", ((LogicIfAction) copy).getStateComparison());
	}

	@Test
	void unknownTypeIsKeptAsInvalidActionWithAllKeys() {
		// "NO_SUCH_TYPE" matches no action type, and "kX" is an extra key that has to survive the
		// round trip unchanged.
		BaseAction action = ActionFactory.getActionFromJsonString("{\"KEY_TYPE\":\"NO_SUCH_TYPE\",\"kX\":\"value\"}");
		// Running the invalid action must return without throwing before the saved keys are
		// checked.
		action.doAction();

		assertFalse(action.isValid());
		JSONObject saved = action.toJson();
		assertEquals("NO_SUCH_TYPE", saved.getString(BaseAction.KEY_TYPE));
		assertEquals("value", saved.getString("kX"));
	}
}
