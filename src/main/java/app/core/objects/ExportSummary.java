package app.core.objects;

import java.io.File;

/**
 * Result of a page export: the written file and whether images of clipboard actions were packed
 * with it.
 */
public class ExportSummary extends Summary {

	private File exportedFile;
	private boolean hasExportedClipboardImages = false;

	public ExportSummary(boolean success) {
		setSuccess(success);
	}

	public void setExportedFile(File exportedFile) {
		this.exportedFile = exportedFile;
	}

	public void setHasExportedClipboardImages(boolean hasExportedClipboardImages) {
		this.hasExportedClipboardImages = hasExportedClipboardImages;
	}
}
