/*
 * Checks that pasting selected buttons onto a new page with the flag set to true puts each one at
 * the column and row it was copied from, here (1,0) and (2,1).
 */
package app.core.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.api.Api;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class TemplatePageTest {

	@Test
	void pastingOverExistingButtonsPutsEachButtonInTheCellItWasCopiedFrom() throws Exception {
		// Each run uses a fresh temp data folder before any page is created.
		Api.touchPortalBaseDir = Files.createTempDirectory("templatepage").toString();
		TemplatePage copied = new TemplatePage();
		copied.getTouchObject(1, 0).setTitle("A");
		copied.getTouchObject(1, 0).setSelected(true);
		copied.getTouchObject(2, 1).setTitle("B");
		copied.getTouchObject(2, 1).setSelected(true);

		TemplatePage page = new TemplatePage();
		page.pasteMultiObjects(copied.getSelectedTouchObjects(), true);
		assertEquals("A", page.getTouchObject(1, 0).getTitle());
		assertEquals("B", page.getTouchObject(2, 1).getTitle());
	}
}
