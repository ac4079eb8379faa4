/*
 * Builds global events through the flow editor opened from the global events screen. Each event's
 * flow sets the custom state "ge.result", and its event fires when "ge.trigger" changes to "go".
 * The tests check that an event is saved and loaded again and runs on its trigger. They also check
 * that SwitchEventOnOffAction turns it off and on, that a cooldown skips a second run, and that
 * the delete button on its card removes it from storage. "ge.result" is shared by all tests and
 * read through StateAwarenessManager. Each test deletes its own event at the end.
 */
package app.mainscreen.views.globalevents;

import static app.mainscreen.Screens.answerYes;
import static app.mainscreen.Screens.button;
import static app.mainscreen.Screens.click;
import static app.mainscreen.Screens.field;
import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.waitFor;
import static app.mainscreen.Screens.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.categories.logic.events.OnStateAwarenessChangedEvent;
import app.categories.states.actions.LogicSetCustomStateAction;
import app.categories.utility.actions.SwitchEventOnOffAction;
import app.core.api.actions.ActionInfo;
import app.core.states.StateAwareChangeEvent;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.mainscreen.Screens;
import app.utils.PubSub;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.Test;

class GlobalEventsScreenTest {

	/**
	 * Makes a global event on the screen, as the user does: its flow sets the value "ge.result"
	 * to the text it is given, and its event waits for the state "ge.trigger" to become "go".
	 */
	@SuppressWarnings("unchecked")
	private static GlobalEventModel createEvent(String name, String result) throws Exception {
		// The result state is made only when missing, so later calls reuse it and do not add it
		// twice.
		if (CustomStateManager.getInstance().getStateById("ge.result") == null) {
			CustomState state = new CustomState();
			state.setId("ge.result");
			CustomStateManager.getInstance().addAndSave(state);
		}
		GlobalEventsScreen screen = Screens.open(Messages.getString("MainStage.title_global_events"), GlobalEventsScreen.class);
		click(button(screen, Messages.getString("GlobalEvent.btn_add_event")));
		// window() waits for the editor, which the click opens later on the JavaFX thread.
		FlowEditorStage editor = window(FlowEditorStage.class);
		fxRun(() -> {
			Node root = editor.getScene().getRoot();
			field(root, Messages.getString("FlowEditorStage.label_name")).setText(name);
			// The event chooser is taken to be the first combo box holding any ActionInfo item.
			ComboBox<ActionInfo> events = (ComboBox<ActionInfo>) root.lookupAll(".combo-box").stream()
					.filter(c -> ((ComboBox<?>) c).getItems().stream().anyMatch(i -> i instanceof ActionInfo)).findFirst().get();
			// The entry chosen is the one whose text ends with the localized "on custom state"
			// label.
			events.setValue(events.getItems().stream().filter(i -> i.toString().endsWith(Messages.getString("TouchObjectFrame.MenuItem_on_custom_state"))).findFirst().get());
			LogicSetCustomStateAction set = new LogicSetCustomStateAction();
			// kS holds the target state as its JSON text, and kV holds the value the action sets.
			set.updateData("kS", CustomStateManager.getInstance().getStateById("ge.result").getJson().toString());
			set.updateData("kV", result);
			// This is the single action the flow holds, which the loaded event's flow size of 1
			// later confirms.
			editor.addAction(set);
			button(root, Messages.getString("General_save")).fire();
		});

		// fxRun has returned after save, so the event is looked up by name, and get() throws if
		// save did not add it.
		GlobalEventModel model = GlobalEventManager.get().getEvents().stream().filter(m -> name.equals(m.getName())).findFirst().get();
		OnStateAwarenessChangedEvent event = (OnStateAwarenessChangedEvent) model.getEvent();
		// The trigger state and the value to wait for are set on the model's event object, not in
		// the editor, and save() writes them.
		event.setStateId("ge.trigger");
		event.updateData("kV", "go");
		GlobalEventManager.get().save();
		return model;
	}

	/**
	 * Posting "stop" first means every call ends in a change to "go", even when an earlier call
	 * left the state at "go".
	 */
	private static void trigger() {
		PubSub.get().post(new StateAwareChangeEvent("ge.trigger", "stop"));
		PubSub.get().post(new StateAwareChangeEvent("ge.trigger", "go"));
	}

	private static String result() {
		// The state's value is read as a String, which the flows here always set.
		return (String) StateAwarenessManager.getInstance().getStateById("ge.result").get();
	}

	@Test
	void eventMadeOnTheScreenIsSavedLoadedAgainAndRunsWhenItsTriggerFires() throws Exception {
		GlobalEventModel made = createEvent("Event one", "ran one");
		assertTrue(fx(() -> Screens.find(Screens.main().getScene().getRoot(), GlobalEventView.class) != null));

		// load() rereads storage, so the checks below are made on what was saved.
		GlobalEventManager.get().load();
		GlobalEventModel loaded = GlobalEventManager.get().getEvents().stream().filter(m -> "Event one".equals(m.getName())).findFirst().get();
		// The reloaded event keeps the id of the one made, and it is enabled, with one action and
		// the custom-state event.
		assertEquals(made.getId(), loaded.getId());
		assertEquals(1, loaded.getFlow().size());
		assertInstanceOf(OnStateAwarenessChangedEvent.class, loaded.getEvent());
		assertTrue(loaded.isEnabled());

		trigger();
		waitFor(() -> "ran one".equals(result()));
		// Cleanup, so later tests do not see this event.
		GlobalEventManager.get().delete(loaded);
	}

	@Test
	void switchActionTurnsTheEventOffAndOn() throws Exception {
		GlobalEventModel model = createEvent("Event two", "ran two");
		SwitchEventOnOffAction off = new SwitchEventOnOffAction();
		// kE names the event by id, and with no kS set, the action turns the event off, as the
		// assert shows.
		off.updateData("kE", model.getId());
		off.doAction();
		assertFalse(model.isEnabled());
		// Clearing the result first means any run after this would show up in result().
		StateAwarenessManager.getInstance().updateState("ge.result", "");
		trigger();
		// A run that should not happen gives nothing to wait for, so the test allows a fixed 300
		// ms for it.
		Thread.sleep(300);
		assertEquals("", result());

		SwitchEventOnOffAction on = new SwitchEventOnOffAction();
		// With kS set to 2, the action turns the event back on, as the run that follows shows.
		on.updateData("kS", 2);
		on.updateData("kE", model.getId());
		on.doAction();
		trigger();
		waitFor(() -> "ran two".equals(result()));
		GlobalEventManager.get().delete(model);
	}

	@Test
	void cooldownSkipsARunTooSoonAfterTheLastAndDeleteOnTheCardRemovesTheEvent() throws Exception {
		GlobalEventModel model = createEvent("Event three", "ran three");
		// A 60000 ms (60 second) cooldown means the second trigger, a moment after the first run,
		// must be skipped.
		model.setCooldownTime(60000);
		trigger();
		waitFor(() -> "ran three".equals(result()));
		StateAwarenessManager.getInstance().updateState("ge.result", "");
		trigger();
		Thread.sleep(300);
		assertEquals("", result());

		GlobalEventsScreen screen = Screens.open(Messages.getString("MainStage.title_global_events"), GlobalEventsScreen.class);
		// The card is found by the event's name, and click lets the confirmation open without
		// blocking this thread.
		click(fx(() -> button(Screens.card(screen, GlobalEventView.class, "Event three"), Messages.getString("GlobalEventView.btn_delete"))));
		answerYes();
		waitFor(() -> !GlobalEventManager.get().getEvents().contains(model));
		// The delete handler saves after removing; let it finish.
		fxRun(() -> {
		});
		// Reloading shows that the delete was saved, not only removed from the list in memory.
		GlobalEventManager.get().load();
		assertTrue(GlobalEventManager.get().getEvents().stream().noneMatch(m -> "Event three".equals(m.getName())));
	}
}
