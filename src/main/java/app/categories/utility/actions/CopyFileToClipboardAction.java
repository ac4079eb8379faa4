/*
 * Copies a chosen file to the system clipboard as a file list. The path under "kF" is set through
 * the file picker. On a run it is tag-filled, made absolute and checked for existence, then
 * wrapped in the nested FileSelection and handed to the AWT clipboard.
 */
package app.categories.utility.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.StateStore;
import app.utils.Tools;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javafx.scene.layout.Pane;

/**
 * Copies a file to the system clipboard the way a file manager does, so it can be pasted as a
 * file into a folder, a chat or a mail.
 */
public class CopyFileToClipboardAction extends BaseAction {

	public static final String TYPE = "COPY_FILE_TO_CLIPBOARD_ACTION";

	private static final String KEY_FILE = "kF";

	public CopyFileToClipboardAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Copy File to Clipboard");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_FILE, "");
	}

	@Override
	public void doAction() {
		String path = StateStore.formatWithStateReplacement((String) getData(KEY_FILE));
		if (Tools.isNullOrEmpty(path)) {
			Logger.get().logError("Actions", "Cannot copy a file to the clipboard when no file has been set, skipping action");
			return;
		}
		// Made absolute so that the copied path does not depend on this process's working
		// directory.
		File file = new File(path).getAbsoluteFile();
		// exists also holds for folders, so a folder path is copied too.
		if (!file.exists()) {
			Logger.get().logError("Actions", "Cannot copy " + file + " to the clipboard, it does not exist.");
			return;
		}
		try {
			// A null owner means no callback when another program takes the clipboard. setContents
			// throws IllegalStateException when the clipboard is unavailable at that moment, which
			// is logged here.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new FileSelection(file), null);
		} catch (IllegalStateException e) {
			Logger.get().logError("Actions", "Could not copy the file " + file + " to the clipboard: " + e.getMessage());
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("CopyFileToClipboardAction.copy_file"));
		container.addFile(3, (String) getData(KEY_FILE), (newValue) -> {
			updateData(KEY_FILE, (String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty((String) getData(KEY_FILE))) {
			return Messages.getString("CopyFileToClipboardAction.error_no_file");
		}
		return super.getInvalidMessage();
	}

	/**
	 * Clipboard content holding one file as a file list.
	 */
	private static class FileSelection implements Transferable {

		/**
		 * A one-element, unmodifiable list, since javaFileListFlavor delivers a list of files.
		 */
		private final List<File> files;

		FileSelection(File file) {
			this.files = Collections.singletonList(file);
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			// Only the file-list flavour is offered, so targets that accept only text get nothing
			// to paste.
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.javaFileListFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return files;
		}
	}
}
