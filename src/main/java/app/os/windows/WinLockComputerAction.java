/*
 * Keeps no data of its own. When run on Windows, it starts rundll32 with the user32
 * LockWorkStation entry point through StartApplicationAction.startProcess. On any other system it
 * only logs an error. The layout is a single label.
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
 * Locks the Windows workstation, as Windows+L does.
 */
public class WinLockComputerAction extends BaseAction {

	public static final String TYPE = "WIN_LOCK_COMPUTER_ACTION";

	public WinLockComputerAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Lock Computer");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
	}

	@Override
	public void doAction() {
		// rundll32 and user32.dll exist only on Windows, so elsewhere the action stops with a log
		// entry instead of trying to start a process.
		if (!OSUtils.isWindowsOs()) {
			Logger.get().logError("Services", "Locking the computer is only available on Windows.");
			return;
		}
		StartApplicationAction.startProcess("Services", Arrays.asList("rundll32.exe", "user32.dll,LockWorkStation"), null);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(4, Messages.getString("WinLockComputerAction.lock_computer"));
		return container;
	}
}
