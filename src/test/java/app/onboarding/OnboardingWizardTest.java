/*
 * Walks the onboarding wizard through all its steps and checks the pages it creates. The current
 * step is read as the class of the node in the centre of the wizard's BorderPane, and buttons are
 * pressed by their text on the FX thread. Before the final press the test deletes every page file,
 * so the wizard finishes as on a first start. It then reads the saved pages back and checks the
 * link buttons between them and the first button of each. A change of MainStage.ref shows that the
 * wizard has opened a new main window.
 */
package app.onboarding;

import static app.mainscreen.Screens.button;
import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.categories.input.RawKeyInfo;
import app.categories.input.actions.KeyPressAction;
import app.categories.navigation.GoToPageAction;
import app.core.api.Api;
import app.core.api.PageManager;
import app.core.objects.TemplatePage;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.integrations.obs.actions.ObsSceneSelectionAction;
import app.mainscreen.MainStage;
import app.mainscreen.Screens;

import java.io.File;
import java.util.List;

import javafx.scene.layout.BorderPane;

import org.junit.jupiter.api.Test;

class OnboardingWizardTest {

	/**
	 * The first BorderPane found under the wizard's root holds the current step in its centre.
	 */
	private static Class<?> step(OnboardingWizard wizard) throws Exception {
		return fx(() -> ((BorderPane) Screens.find(wizard.getScene().getRoot(), BorderPane.class)).getCenter().getClass());
	}

	private static void press(OnboardingWizard wizard, String text) throws Exception {
		fxRun(() -> button(wizard.getScene().getRoot(), text).fire());
	}

	/**
	 * Button (3,1) is where the created pages hold their link to one another; its first action is
	 * cast to GoToPageAction.
	 */
	private static GoToPageAction link(TemplatePage page) {
		return (GoToPageAction) page.getTouchObject(3, 1).getActions().get(0);
	}

	@Test
	void wizardRunsThroughEveryStepAndCreatesThePickedPages() throws Exception {
		MainStage first = Screens.main();
		Pref.get().setFirstTimeStart(true);
		OnboardingWizard wizard = fx(() -> {
			OnboardingWizard w = new OnboardingWizard();
			w.show();
			return w;
		});

		assertEquals(OnboardingStepSelectLanguage.class, step(wizard));
		press(wizard, Messages.getString("General_next"));
		// Pressing next before a language is chosen leaves the wizard on the language step.
		assertEquals(OnboardingStepSelectLanguage.class, step(wizard));
		press(wizard, "English");
		press(wizard, Messages.getString("General_next"));

		assertEquals(OnboardingStepPremadePages.class, step(wizard));
		press(wizard, "Photoshop");
		press(wizard, "Aseprite");
		// The second press on the same page deselects it, so two of the three pages stay picked,
		// as the selected-button count checked below confirms.
		press(wizard, "Aseprite");
		press(wizard, "OBS Studio");
		for (Class<?> next : List.of(OnboardingStepAdditionalOptions.class, OnboardingStepFirewall.class, OnboardingStepNavigation.class, OnboardingStepOutro.class)) {
			press(wizard, Messages.getString("General_next"));
			assertEquals(next, step(wizard));
		}
		// Four presses of previous go back across the four steps just passed, and the picks must
		// survive the round trip.
		press(wizard, Messages.getString("General_previous"));
		press(wizard, Messages.getString("General_previous"));
		press(wizard, Messages.getString("General_previous"));
		press(wizard, Messages.getString("General_previous"));
		assertEquals(OnboardingStepPremadePages.class, step(wizard));
		assertEquals(2, fx(() -> wizard.getScene().getRoot().lookupAll(".ItemSelectionButtonSelected").size()));
		// Four presses of next return to the outro step, where the start button is.
		for (int i = 0; i < 4; i++) {
			press(wizard, Messages.getString("General_next"));
		}
		// As on a first start, there are no pages yet when the wizard finishes.
		for (File page : new File(Api.getPagesDir()).listFiles((dir, name) -> name.endsWith(".tml"))) {
			page.delete();
		}
		PageManager.getInstance().load();
		press(wizard, Messages.getString("General_start"));

		waitFor(() -> MainStage.ref != first);
		assertFalse(fx(wizard::isShowing));
		assertFalse(Pref.get().isFirstTimeStart());
		TemplatePage main = new TemplatePage();
		// The created pages are (main) and TP Generate Page 2; loadFromFile must return 1 for each
		// of them.
		assertEquals(1, main.loadFromFile(Api.getPagesDir() + File.separator + "(main).tml"));
		assertEquals("TP Generate Page 2", link(main).getPage());
		TemplatePage second = new TemplatePage();
		assertEquals(1, second.loadFromFile(Api.getPagesDir() + File.separator + "TP Generate Page 2.tml"));
		assertEquals("(main)", link(second).getPage());
		// Each premade button does what its title says.
		assertEquals("Ctrl + Z", RawKeyInfo.describe(((KeyPressAction) main.getTouchObject(0, 0).getActions().get(0)).getKeys()));
		assertEquals("Scene 1", ((ObsSceneSelectionAction) second.getTouchObject(0, 0).getActions().get(0)).getSceneName());
		// With two pages picked, no file exists for a third page.
		assertFalse(new File(Api.getPagesDir(), "TP Generate Page 3.tml").exists());
	}
}
