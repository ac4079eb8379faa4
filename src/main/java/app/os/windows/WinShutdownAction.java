/*
 * Keeps no data of its own. When run on Windows, it starts shutdown.exe through
 * StartApplicationAction.startProcess. On other systems it logs an error and does nothing. The
 * layout is a single label.
 */
package app.os.windows;

import app.categories.run.StartApplicationAction;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.OSUtils;

import java.util.Arrays;

import javafx.scene.layout.Pane;

/**
 * Shuts Windows down at once.
 */
public class WinShutdownAction extends BaseAction {

	public static final String TYPE = "WIN_SHUTDOWN_ACTION";

	public WinShutdownAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Shutdown Computer");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
	}

	@Override
	public void doAction() {
		// The Windows arguments mean something else to the shutdown command of other systems.
		if (!OSUtils.isWindowsOs()) {
			Logger.get().logError("Services", "Shutting down the computer is only available on Windows.");
			return;
		}
		// /s asks for a shutdown and /t 0 sets the delay before it to zero seconds, so it begins
		// at once with no countdown.
		StartApplicationAction.startProcess("Services", Arrays.asList("shutdown.exe", "/s", "/t", "0"), null);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(4, Messages.getString("WinShutdownAction.shutdown_computer"));
		return container;
	}
}
