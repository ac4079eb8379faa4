/*
 * Types a stored text into the focused window: after state tags are replaced, the text is placed
 * on the system clipboard and a paste shortcut is sent through java.awt.Robot. The text can be
 * changed directly in the inline layout, and isValid refuses an empty stored text.
 */
package app.categories.input.actions;

import app.categories.input.RawKeyInfo;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.OSUtils;
import app.utils.StateStore;
import app.utils.Tools;

import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;

import javafx.scene.layout.Pane;

/**
 * Types a text into the window that has the focus. State tags are filled in first. The text is
 * put on the system clipboard and pasted with Ctrl+V (Cmd+V on macOS), so every character and
 * every keyboard layout works.
 */
public class WriteTextAction extends BaseAction {

	public static final String TYPE = "WRITE_TEXT_ACTION";

	private static final String KEY_TEXT = "kT";

	public WriteTextAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Write Text");
		setInfo("kColorIndex", 5);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_TEXT, "");
	}

	@Override
	public void doAction() {
		// Tags are replaced only when the action runs; the layout and isValid see the raw stored
		// text.
		String text = StateStore.formatWithStateReplacement((String) getData(KEY_TEXT));
		// A text that is empty only after replacement passes isValid but is skipped here.
		if (text == null || text.isEmpty()) {
			Logger.get().logError("Actions", "Cannot type an empty text, skipping action");
			return;
		}
		Robot robot = RawKeyInfo.createRobot();
		if (robot == null) {
			return;
		}
		try {
			// The clipboard's previous contents are overwritten and are not restored in this
			// method.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
		} catch (IllegalStateException e) {
			// setContents throws IllegalStateException when the clipboard cannot be reached; no
			// key is pressed in that case.
			Logger.get().logError("Actions", "Could not type the text, the clipboard is not available: " + e.getMessage());
			return;
		}
		// The modifier goes down before V and comes up after it, so the target sees a single paste
		// shortcut.
		int modifier = OSUtils.isMacOs() ? KeyEvent.VK_META : KeyEvent.VK_CONTROL;
		robot.keyPress(modifier);
		robot.keyPress(KeyEvent.VK_V);
		robot.keyRelease(KeyEvent.VK_V);
		robot.keyRelease(modifier);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("WriteTextAction.type_text"));
		// Each new value from the inline text control is written straight into the action data.
		container.addText(3, (String) getData(KEY_TEXT), (newValue) -> {
			updateData(KEY_TEXT, (String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		// Checks only the stored text, so a text made only of tags still counts as valid.
		if (Tools.isNullOrEmpty((String) getData(KEY_TEXT))) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty((String) getData(KEY_TEXT))) {
			return Messages.getString("WriteTextAction.error_no_text");
		}
		return super.getInvalidMessage();
	}
}
