/*
 * Checks how CustomStateManager saves and imports states, using a temp data folder for each test
 * that is loaded before the test starts. The first test saves a state, sets its colour and its
 * live value, and reloads. It expects the name, default, colour and dynamic-text code to persist
 * while the live value falls back to the default. The second test shows the import results: 0 for
 * an exact duplicate and 2 for a clashing id, which then receives a new id.
 */
package app.core.states.customstates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.core.api.Api;
import app.core.states.StateAwarenessManager;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomStateManagerTest {

	@TempDir
	Path dataDir;

	private CustomStateManager manager;

	@BeforeEach
	void emptyDataFolder() {
		Api.touchPortalBaseDir = dataDir.toString();
		// load() runs after the folder is repointed, so the manager reads this test's empty
		// folder.
		manager = CustomStateManager.getInstance();
		manager.load();
	}

	@Test
	void createdStateIsSavedAndLoadedAgainWithItsDefaultValue() {
		manager.addAndSave(state("u123abc456def", "Score", "0"));
		manager.updateColorAndSave("u123abc456def", CustomStateManager.colorValues[2]);
		// The live value 5 is set after saving; after reload it reads "0", so loading puts the
		// default back into StateAwarenessManager.
		StateAwarenessManager.getInstance().updateState("u123abc456def", "5");

		manager.load();

		CustomState loaded = manager.getStateById("u123abc456def");
		assertEquals("Score", loaded.getPrettyName());
		assertEquals("0", loaded.getDefaultValue());
		assertEquals(CustomStateManager.colorValues[2], loaded.getColor());
		assertEquals("0", StateAwarenessManager.getInstance().getStateById("u123abc456def").get());
		// get(0) is unambiguous because this test creates only one state.
		assertEquals("${value:u123abc456def}", manager.getStatesAsDynamicTexts().get(0).getCode());
	}

	@Test
	void importedStateWithATakenIdIsAddedUnderANewId() {
		manager.addAndSave(state("u111aaa111aaa", "Lives", "3"));

		// Same id, name and default as the saved state returns 0 and adds nothing, which is why
		// the count ends at 2.
		assertEquals(0, manager.importCustomState(state("u111aaa111aaa", "Lives", "3")));

		CustomState clash = state("u111aaa111aaa", "Coins", "10");
		// Same id with different content returns 2 and changes the passed object's id in place.
		// That object itself is stored, while the original keeps the old id.
		assertEquals(2, manager.importCustomState(clash));
		assertNotEquals("u111aaa111aaa", clash.getId());
		assertSame(clash, manager.getStateById(clash.getId()));
		assertNotSame(clash, manager.getStateById("u111aaa111aaa"));
		assertEquals(2, manager.getStates().size());
	}

	/**
	 * Builds a state with only its id, name and default value set.
	 */
	private static CustomState state(String id, String name, String defaultValue) {
		CustomState state = new CustomState();
		state.setId(id);
		state.setPrettyName(name);
		state.setDefaultValue(defaultValue);
		return state;
	}
}
