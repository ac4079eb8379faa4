/*
 * Tests the flow templates screen end to end: a template is added through the flow editor, renamed
 * through its card's edit button, run by an ExecuteFlowTemplateAction and deleted through its
 * card. The template holds one LogicSetCustomStateAction, so running it shows up as a value on a
 * custom state the test creates. Each change is checked in TemplateManager's memory and again
 * after TemplateManager.load() reads templates back from storage. The custom state is removed at
 * the end.
 */
package app.mainscreen.views.templates;

import static app.mainscreen.Screens.answerYes;
import static app.mainscreen.Screens.button;
import static app.mainscreen.Screens.click;
import static app.mainscreen.Screens.field;
import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.waitFor;
import static app.mainscreen.Screens.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.categories.logic.actions.ExecuteFlowTemplateAction;
import app.categories.states.actions.LogicSetCustomStateAction;
import app.core.api.ExecuteFlowThread;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.mainscreen.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TemplatesScreenTest {

	/**
	 * A fresh screen is opened before each card lookup, so its cards reflect the templates as they
	 * are at that point.
	 */
	private static TemplatesScreen open() throws Exception {
		return Screens.open(Messages.getString("MainStage.title_flow_templates"), TemplatesScreen.class);
	}

	/**
	 * Names the flow in the open editor, adds the actions and saves.
	 */
	private static void saveEditor(String name, LogicSetCustomStateAction... actions) throws Exception {
		// The editor is the open FlowEditorStage window; the name field and save button are found
		// by their message texts, and everything runs on the FX thread in one batch.
		FlowEditorStage editor = window(FlowEditorStage.class);
		fxRun(() -> {
			field(editor.getScene().getRoot(), Messages.getString("FlowEditorStage.label_name")).setText(name);
			for (LogicSetCustomStateAction action : actions) {
				editor.addAction(action);
			}
			button(editor.getScene().getRoot(), Messages.getString("General_save")).fire();
		});
	}

	@Test
	void templateIsCreatedEditedRunByItsActionAndDeleted() throws Exception {
		CustomState state = new CustomState();
		state.setId("ft.result");
		CustomStateManager.getInstance().addAndSave(state);
		LogicSetCustomStateAction set = new LogicSetCustomStateAction();
		// The action stores its target state as the state's JSON under kS and the value to set
		// under kV.
		set.updateData("kS", state.getJson().toString());
		set.updateData("kV", "from template");

		click(button(open(), Messages.getString("TemplatesScreen.btn_add_template")));
		saveEditor("Intro", set);
		FlowTemplate template = TemplateManager.get().getTemplates().stream().filter(t -> "Intro".equals(t.getName())).findFirst().get();
		// One action was added, so the saved flow must hold exactly one element.
		assertEquals(1, template.getFlow().size());

		TemplatesScreen screen = open();
		click(fx(() -> button(Screens.card(screen, TemplateView.class, "Intro"), Messages.getString("GlobalEventView.btn_edit"))));
		// No actions are passed, so only the name changes and the flow keeps its one action.
		saveEditor("Outro");
		assertEquals("Outro", TemplateManager.get().getFlowById(template.getId()).getName());
		// load re-reads the stored templates, so the second assert proves the rename was persisted
		// and not only kept in memory.
		TemplateManager.get().load();
		assertEquals("Outro", TemplateManager.get().getFlowById(template.getId()).getName());

		ExecuteFlowTemplateAction run = new ExecuteFlowTemplateAction();
		run.setFlowId(template.getId());
		// run is called directly rather than start, so the flow finishes on this thread before the
		// state is checked.
		new ExecuteFlowThread(new ArrayList<>(List.of(run)), null, null, false).run();
		assertEquals("from template", StateAwarenessManager.getInstance().getStateById("ft.result").get());

		TemplatesScreen reopened = open();
		click(fx(() -> button(Screens.card(reopened, TemplateView.class, "Outro"), Messages.getString("GlobalEventView.btn_delete"))));
		answerYes();
		waitFor(() -> TemplateManager.get().getFlowById(template.getId()) == null);
		// The delete handler saves after removing; let it finish.
		fxRun(() -> {
		});
		TemplateManager.get().load();
		// The template must still be missing after a reload, which proves the removal was saved.
		assertEquals(null, TemplateManager.get().getFlowById(template.getId()));
		CustomStateManager.getInstance().removeStateById("ft.result");
	}
}
