/*
 * Logs marker lines through Logger, opens the logs screen, and waits until its text area shows
 * them. It then picks the second entry of the level combo box in LogInfoView and checks that Pref
 * stores level 1. After a refresh, an error line must appear while a plain log line does not. The
 * test sets the level back to the first entry at its end.
 */
package app.mainscreen.views.logging;

import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.Screens;
import app.mainscreen.views.logging.msg.RefreshLogMsg;
import app.utils.PubSub;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;

class LogViewTest {

	/**
	 * Any failure of the FX call counts as not shown, so waitFor keeps polling.
	 */
	private static boolean shows(LogView view, String text) {
		try {
			return fx(() -> Screens.find(view, TextArea.class).getText().contains(text));
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	void logScreenShowsTheLogAndItsLevelSettingTakesEffect() throws Exception {
		Screens.main();
		Logger.get().log("Logs test", "shown marker");
		LogView view = Screens.open(Messages.getString("MainStage.title_logs"), LogView.class);
		waitFor(() -> shows(view, "shown marker"));

		LogInfoView info = fx(() -> Screens.find(Screens.main().getScene().getRoot(), LogInfoView.class));
		ComboBox<?> level = fx(() -> Screens.find(info, ComboBox.class));
		// fxRun waits for the selection to run, so Pref must already hold the new level when it
		// returns.
		fxRun(() -> level.getSelectionModel().select(1));
		assertEquals(1, Pref.get().getLogLevel());
		Logger.get().log("Logs test", "hidden marker");
		Logger.get().logError("Logs test", "error marker");
		// The refresh message makes the view reread the log, so both markers have been considered
		// before the checks.
		PubSub.get().post(new RefreshLogMsg());
		waitFor(() -> shows(view, "error marker"));
		assertFalse(shows(view, "hidden marker"));
		// Sets the level back to the first entry, so later tests log at that level.
		fxRun(() -> level.getSelectionModel().select(0));
	}
}
