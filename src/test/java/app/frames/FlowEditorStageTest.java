/*
 * Drives the flow editor through the template and global event screens, using the shared Screens
 * and TouchButtonStageTest helpers. Each test creates an item with a name and saves it, then
 * reopens it from its card's edit button and builds the same three-line flow from the tree and
 * line menus. It saves again, reloads the manager, checks the stored flow and deletes the item.
 * The global event test also picks a trigger on creation and checks its stored description. On
 * edit it swaps that trigger for one of a different class.
 */
package app.frames;

import static app.frames.TouchButtonStageTest.addFromTree;
import static app.frames.TouchButtonStageTest.get;
import static app.frames.TouchButtonStageTest.lineMenu;
import static app.frames.TouchButtonStageTest.offered;
import static app.mainscreen.Screens.answerYes;
import static app.mainscreen.Screens.button;
import static app.mainscreen.Screens.click;
import static app.mainscreen.Screens.field;
import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.waitFor;
import static app.mainscreen.Screens.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.categories.logic.actions.LogicEndIfAction;
import app.categories.logic.actions.LogicIfAction;
import app.categories.logic.actions.LogicStopButtonExecution;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.mainscreen.Screens;
import app.mainscreen.views.globalevents.GlobalEventManager;
import app.mainscreen.views.globalevents.GlobalEventModel;
import app.mainscreen.views.globalevents.GlobalEventView;
import app.mainscreen.views.globalevents.GlobalEventsScreen;
import app.mainscreen.views.templates.FlowTemplate;
import app.mainscreen.views.templates.TemplateManager;
import app.mainscreen.views.templates.TemplateView;
import app.mainscreen.views.templates.TemplatesScreen;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

/**
 * The flow editor, opened from the template and global event cards.
 */
class FlowEditorStageTest {

	/**
	 * Tree entries are matched by their labels from Messages, so these keys must match the
	 * editor's menu items.
	 */
	private static final String IF = Messages.getString("TouchObjectFrame.MenuItem_logic_if");
	private static final String STOP = Messages.getString("TouchObjectFrame.MenuItem_stop_executing_actions");

	/**
	 * Clicks the screen's add button named by addKey, takes the editor window that opens and types
	 * the name on the FX thread.
	 */
	private static FlowEditorStage create(String addKey, String name) throws Exception {
		click(button(Screens.main().getScene().getRoot(), Messages.getString(addKey)));
		FlowEditorStage editor = window(FlowEditorStage.class);
		fxRun(() -> field(editor.getScene().getRoot(), Messages.getString("FlowEditorStage.label_name")).setText(name));
		return editor;
	}

	private static void save(FlowEditorStage editor) throws Exception {
		fxRun(() -> button(editor.getScene().getRoot(), Messages.getString("General_save")).fire());
	}

	/**
	 * Adds If (with its End If) and Stop from the tree, moves Stop to the top, copies it, pastes it
	 * at the End If line (into the block) and deletes the first line: If, Stop, End If.
	 */
	@SuppressWarnings("unchecked")
	private static void buildFlow(FlowEditorStage editor) throws Exception {
		assertTrue(addFromTree(editor, IF));
		assertTrue(addFromTree(editor, STOP));
		// The editor's flow list and line container are fetched by field name, so the waits below
		// watch the live list the menus change.
		ArrayList<BaseAction> flow = fx(() -> (ArrayList<BaseAction>) get(editor, "flow"));
		VBox lines = fx(() -> (VBox) get(editor, "flowContainer"));
		// Index 2 is the Stop line, because the two additions left If, End If, Stop.
		lineMenu(fx(() -> lines.getChildren().get(2)), "ActionsMenu_move_to_top");
		// Polls until the move shows in the flow, because the next menu steps depend on the new
		// line positions.
		waitFor(() -> flow.get(0) instanceof LogicStopButtonExecution);
		lineMenu(fx(() -> lines.getChildren().get(0)), "ActionsMenu_copy_all_actions");
		// After the move the lines are Stop, If, End If. Pasting at index 2 puts the copy before
		// End If, giving Stop, If, Stop, End If with size 4.
		lineMenu(fx(() -> lines.getChildren().get(2)), "ActionsMenu_paste_all_actions");
		waitFor(() -> flow.size() == 4);
		lineMenu(fx(() -> lines.getChildren().get(0)), "ActionsMenu_delete_action");
		// Deleting asks for confirmation, which is answered yes before waiting for size 3.
		answerYes();
		waitFor(() -> flow.size() == 3);
	}

	private static void assertFlow(List<BaseAction> flow) {
		// Exactly three entries in this order; both tests check their reloaded flow with this
		// method.
		assertEquals(3, flow.size());
		assertInstanceOf(LogicIfAction.class, flow.get(0));
		assertInstanceOf(LogicStopButtonExecution.class, flow.get(1));
		assertInstanceOf(LogicEndIfAction.class, flow.get(2));
	}

	@Test
	void templateFlowIsBuiltFromTheTreeEditedAndSaved() throws Exception {
		Screens.open(Messages.getString("MainStage.title_flow_templates"), TemplatesScreen.class);
		FlowEditorStage created = create("TemplatesScreen.btn_add_template", "Flow editor template");
		// Offered on every system, under utility.
		assertTrue(offered(created, Messages.getString("TouchObjectFrame.MenuItem_file_to_clipboard")));
		save(created);
		// The new template is looked up by name so its id can be used after the reload.
		FlowTemplate template = TemplateManager.get().getTemplates().stream().filter(t -> "Flow editor template".equals(t.getName())).findFirst().get();

		TemplatesScreen screen = Screens.open(Messages.getString("MainStage.title_flow_templates"), TemplatesScreen.class);
		click(fx(() -> button(Screens.card(screen, TemplateView.class, "Flow editor template"), Messages.getString("GlobalEventView.btn_edit"))));
		FlowEditorStage editor = window(FlowEditorStage.class);
		buildFlow(editor);
		save(editor);

		// load() rereads the saved templates, so the assertions check what was stored rather than
		// the editor's in-memory list.
		TemplateManager.get().load();
		assertFlow(TemplateManager.get().getFlowById(template.getId()).getFlow());
		// Removing the template keeps it out of later tests that share the manager.
		TemplateManager.get().deleteTemplate(TemplateManager.get().getFlowById(template.getId()));
	}

	@Test
	@SuppressWarnings("unchecked")
	void globalEventTriggerAndFlowAreEditedAndSaved() throws Exception {
		Screens.open(Messages.getString("MainStage.title_global_events"), GlobalEventsScreen.class);
		FlowEditorStage first = create("GlobalEvent.btn_add_event", "Flow editor event");
		ComboBox<ActionInfo> events = fx(() -> (ComboBox<ActionInfo>) get(first, "eventsComboBox"));
		// The first trigger in the list is chosen on creation.
		fxRun(() -> events.setValue(events.getItems().get(0)));
		save(first);
		GlobalEventModel model = GlobalEventManager.get().getEvents().stream().filter(m -> "Flow editor event".equals(m.getName())).findFirst().get();
		// The trigger's class is kept so that the edit can choose a different one.
		Class<?> firstTrigger = model.getEvent().getClass();
		// The trigger, a state event, is named with its category's own name.
		assertEquals(Messages.getString("ActionCat.states") + " - " + events.getItems().get(0).getName(), model.getEventInfoString());

		GlobalEventsScreen screen = Screens.open(Messages.getString("MainStage.title_global_events"), GlobalEventsScreen.class);
		click(fx(() -> button(Screens.card(screen, GlobalEventView.class, "Flow editor event"), Messages.getString("GlobalEventView.btn_edit"))));
		FlowEditorStage editor = window(FlowEditorStage.class);
		ComboBox<ActionInfo> trigger = fx(() -> (ComboBox<ActionInfo>) get(editor, "eventsComboBox"));
		// Compares each item's window class with the first event's class; after the reload the
		// loaded event's class must equal the chosen item's window class.
		ActionInfo other = fx(() -> trigger.getItems().stream().filter(i -> i.getActionWindowClass() != firstTrigger).findFirst().get());
		fxRun(() -> trigger.setValue(other));
		buildFlow(editor);
		save(editor);

		GlobalEventManager.get().load();
		// Found by id, which must stay the same across the edit and the reload.
		GlobalEventModel loaded = GlobalEventManager.get().getEvents().stream().filter(m -> m.getId() == model.getId()).findFirst().get();
		assertEquals("Flow editor event", loaded.getName());
		assertEquals(other.getActionWindowClass(), loaded.getEvent().getClass());
		assertFlow(loaded.getFlow());
		// Removes the event so it does not remain for later tests.
		GlobalEventManager.get().delete(loaded);
	}
}
