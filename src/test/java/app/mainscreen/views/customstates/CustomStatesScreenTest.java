/*
 * Drives the global states screen the way a user does. The first test adds a custom state through
 * its add window, then edits and deletes it from its card. After each step it calls
 * CustomStateManager.load() to reread storage, so each change is shown to have been saved and not
 * only held in memory. The second test checks that a blank id or one already taken is refused,
 * leaving the add window open and the state list unchanged. Each open() call finds the screen's
 * view anew after the menu button is fired.
 */
package app.mainscreen.views.customstates;

import static app.mainscreen.Screens.answerYes;
import static app.mainscreen.Screens.button;
import static app.mainscreen.Screens.click;
import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.waitFor;
import static app.mainscreen.Screens.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;
import app.mainscreen.Screens;
import app.mainscreen.views.customstates.stages.AddCustomStateStage;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class CustomStatesScreenTest {

	private static CustomStatesScreen open() throws Exception {
		return Screens.open(Messages.getString("MainStage.title_global_states"), CustomStatesScreen.class);
	}

	/**
	 * Fills the open state window (id, name, default value; null leaves a field) and saves.
	 */
	private static AddCustomStateStage fillAndSave(String... values) throws Exception {
		// window() waits until an add window is showing, since the click that opens it runs later
		// on the JavaFX thread.
		AddCustomStateStage stage = window(AddCustomStateStage.class);
		fxRun(() -> {
			// lookupAll gives a Set, and copying it fixes one order: value i goes to the i-th text
			// field found, taken here as id, name and default value.
			List<Node> fields = List.copyOf(stage.getScene().getRoot().lookupAll(".text-field"));
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					((TextField) fields.get(i)).setText(values[i]);
				}
			}
			// Save fires in the same FX job as the typing, so it sees every value set above.
			button(stage.getScene().getRoot(), Messages.getString("General_save")).fire();
		});
		return stage;
	}

	@Test
	void stateIsAddedEditedAndDeletedOnTheScreenAndSurvivesARestart() throws Exception {
		CustomStatesScreen screen = open();
		// click rather than fire, so the add window can open without blocking this thread.
		click(button(screen, Messages.getString("CustomStateScreen.btn_add_custom_state")));
		fillAndSave("cs.volume", "Volume", "5");
		waitFor(() -> CustomStateManager.getInstance().getStateById("cs.volume") != null);
		// The default value "5" is also what StateAwarenessManager reports as the state's live
		// value.
		assertEquals("5", StateAwarenessManager.getInstance().getStateById("cs.volume").get());
		assertTrue(fx(() -> Screens.find(screen, CustomStateView.class) != null));

		// load() rereads storage, so the name below proves the add was saved.
		CustomStateManager.getInstance().load();
		assertEquals("Volume", CustomStateManager.getInstance().getStateById("cs.volume").getPrettyName());

		// The screen is opened again so its list is built from the stored states, and the card is
		// found by its label "Volume".
		CustomStatesScreen reopened = open();
		click(fx(() -> button(Screens.card(reopened, CustomStateView.class, "Volume"), Messages.getString("GlobalEventView.btn_edit"))));
		// null leaves the id field as it is, so only the name and default value change.
		fillAndSave(null, "Loudness", "7");
		waitFor(() -> "Loudness".equals(CustomStateManager.getInstance().getStateById("cs.volume").getPrettyName()));
		CustomStateManager.getInstance().load();
		assertEquals("7", CustomStateManager.getInstance().getStateById("cs.volume").getDefaultValue());

		CustomStatesScreen again = open();
		click(fx(() -> button(Screens.card(again, CustomStateView.class, "Loudness"), Messages.getString("GlobalEventView.btn_delete"))));
		answerYes();
		waitFor(() -> CustomStateManager.getInstance().getStateById("cs.volume") == null);
		// The delete handler saves after removing; let it finish.
		fxRun(() -> {
		});
		CustomStateManager.getInstance().load();
		assertNull(CustomStateManager.getInstance().getStateById("cs.volume"));
		// After deletion the state is gone from the reloaded store and from StateAwarenessManager
		// as well.
		assertNull(StateAwarenessManager.getInstance().getStateById("cs.volume"));
	}

	@Test
	void emptyOrTakenIdIsRefusedAndTheWindowStaysOpen() throws Exception {
		CustomStatesScreen screen = open();
		// The count before lets the test show that only the valid add changed the list.
		int before = CustomStateManager.getInstance().getStates().size();
		click(button(screen, Messages.getString("CustomStateScreen.btn_add_custom_state")));
		// An id of two spaces counts as blank, so saving must be refused.
		AddCustomStateStage stage = fillAndSave("  ", "Nameless", "");
		assertTrue(fx(stage::isShowing));
		// window() finds the same add window, which is still open, and this time the id is valid.
		fillAndSave("cs.taken", "Taken", "");
		waitFor(() -> CustomStateManager.getInstance().getStateById("cs.taken") != null);

		click(button(screen, Messages.getString("CustomStateScreen.btn_add_custom_state")));
		// A second add window with the taken id, which must be refused as well.
		AddCustomStateStage second = fillAndSave("cs.taken", "Other", "x");
		assertTrue(fx(second::isShowing));
		assertEquals(before + 1, CustomStateManager.getInstance().getStates().size());
		// The first state keeps its name, so the refused save did not overwrite it.
		assertEquals("Taken", CustomStateManager.getInstance().getStateById("cs.taken").getPrettyName());
		// Cleanup, so the taken id does not leak into other tests.
		fxRun(second::hide);
		CustomStateManager.getInstance().removeStateById("cs.taken");
	}
}
