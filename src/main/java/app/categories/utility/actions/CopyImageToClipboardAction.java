/*
 * Copies an image file to the system clipboard as a picture rather than as a file. doAction
 * resolves the stored path, treating a relative one as a name inside Api.getIconsDir(). It decodes
 * the file with ImageIO into a BufferedImage and hands that to the AWT clipboard in the nested
 * ImageSelection. The path is used as stored, with no tag replacement.
 */
package app.categories.utility.actions;

import app.core.api.Api;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.Tools;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javafx.scene.layout.Pane;

import javax.imageio.ImageIO;

/**
 * Puts an image on the system clipboard. An imported button keeps only the file name of its
 * image, inside the icons folder, so a path that is not absolute is looked up there.
 */
public class CopyImageToClipboardAction extends BaseAction {

	public static final String TYPE = "COPY_IMAGE_TO_CLIPBOARD_ACTION";

	private static final String KEY_IMAGE = "kI";

	public CopyImageToClipboardAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Copy Image to Clipboard");
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_IMAGE, "");
	}

	public String getImagePath() {
		return (String) getData(KEY_IMAGE);
	}

	public void setImagePath(String imagePath) {
		updateData(KEY_IMAGE, imagePath);
	}

	@Override
	public void doAction() {
		if (Tools.isNullOrEmpty(getImagePath())) {
			Logger.get().logError("Actions", "Cannot copy an image to the clipboard when no image has been set, skipping action");
			return;
		}
		File file = new File(getImagePath());
		// An absolute path is used as it is; "logo.png" becomes that name inside the icons folder.
		if (!file.isAbsolute()) {
			file = new File(Api.getIconsDir(), getImagePath());
		}
		try {
			// ImageIO.read returns null when no installed reader recognises the format. It throws
			// IOException when the file cannot be read, including when it does not exist, so a
			// missing file is logged by the catch below.
			BufferedImage image = ImageIO.read(file);
			if (image == null) {
				Logger.get().logError("Actions", "Cannot copy " + file.getAbsolutePath() + " to the clipboard, it is not an image.");
				return;
			}
			// The decoded pixels are held in memory, so changing or deleting the file afterwards
			// does not alter what is pasted. A null owner means no notice when the clipboard is
			// taken over.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
		} catch (IOException | IllegalStateException e) {
			Logger.get().logError("Actions", "Could not copy the image " + file.getAbsolutePath() + " to the clipboard: " + e.getMessage());
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("CopyImageToClipboardAction.copy_image"));
		container.addFile(3, getImagePath(), (newValue) -> {
			setImagePath((String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		if (Tools.isNullOrEmpty(getImagePath())) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty(getImagePath())) {
			return Messages.getString("CopyImageToClipboardAction.error_no_image");
		}
		return super.getInvalidMessage();
	}

	/**
	 * Clipboard content holding one image.
	 */
	private static class ImageSelection implements Transferable {

		private final Image image;

		ImageSelection(Image image) {
			this.image = image;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			// Only imageFlavor is offered, so the clipboard holds a picture and no file or text.
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			// The same image object is returned for every request; no copy is made.
			return image;
		}
	}
}
