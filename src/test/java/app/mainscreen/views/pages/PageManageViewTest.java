/*
 * Drives the pages screen through its manage menu and grid spinners, and checks each result on
 * disk by reading the page back from its .tml file in the pages directory. The first test chains
 * create, rename, duplicate, set as default, export, import and delete, so each step acts on
 * whichever page the step before it left selected. The second test checks that spinner changes
 * reach the saved file, that an oversized grid is refused, and that MainStage.setTouchObject
 * reaches the edited page. The static pages field is set by each test before the helpers read it.
 */
package app.mainscreen.views.pages;

import static app.mainscreen.Screens.answer;
import static app.mainscreen.Screens.answerText;
import static app.mainscreen.Screens.answerYes;
import static app.mainscreen.Screens.button;
import static app.mainscreen.Screens.click;
import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.menuItem;
import static app.mainscreen.Screens.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.api.Api;
import app.categories.navigation.GoToPageAction;
import app.core.api.PageManager;
import app.core.objects.TemplatePage;
import app.core.objects.TouchObject;
import app.core.views.TouchButton;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.mainscreen.Screens;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;

import org.junit.jupiter.api.Test;

class PageManageViewTest {

	/**
	 * Set at the start of each test; manage reads it to find the manage button.
	 */
	private static PagesView pages;

	/**
	 * File a page of this name has in the pages directory; tests poll exists() on it with waitFor
	 * rather than checking once.
	 */
	private static File page(String name) {
		return new File(Api.getPagesDir(), name + ".tml");
	}

	/**
	 * Opens the manage menu and picks the item whose text is the message for itemKey; the chosen
	 * action applies to the page currently selected in the pages view.
	 */
	private static void manage(String itemKey) throws Exception {
		click(fx(() -> button(pages, Messages.getString("MainFrame.Button_manage"))));
		menuItem(Messages.getString(itemKey));
	}

	@Test
	void pageIsCreatedRenamedDuplicatedMadeDefaultExportedImportedAndDeleted() throws Exception {
		pages = Screens.open(Messages.getString("MainStage.title_pages"), PagesView.class);
		click(fx(() -> button(pages, Messages.getString("MainFrame.Button_new"))));
		answerText("Scenes");
		waitFor(() -> page("Scenes").exists());

		// A link to the page on another page follows the rename.
		TemplatePage linking = saved("(main)");
		GoToPageAction link = new GoToPageAction();
		link.setPage("Scenes");
		linking.getTouchObject(1, 1).getActions().add(link);
		linking.save();

		// Acts on Scenes, the page left selected by the new button; the rename asks a yes question
		// before it asks for the new name.
		manage("MainFrame.MenuItem_rename_page");
		answerYes();
		answerText("Stream scenes");
		waitFor(() -> page("Stream scenes").exists() && !page("Scenes").exists());
		// Loads (main) afresh from disk on every poll, so this passes only once the saved link
		// names the new page.
		waitFor(() -> saved("(main)").getTouchObject(1, 1).getActions().stream().anyMatch(action -> action instanceof GoToPageAction && "Stream scenes".equals(((GoToPageAction) action).getPage())));

		manage("MainFrame.MenuItem_duplicate_page");
		answerText("Scenes copy");
		waitFor(() -> page("Scenes copy").exists());

		// Acts on Scenes copy, which the duplicate left selected.
		manage("MainFrame.MenuItem_set_as_default_page");
		waitFor(() -> "Scenes copy".equals(Pref.get().getDefaultPage()));

		// The export carries the page's icon; the import copies it under a new name, since the
		// original is still there, and the imported page points at its copy.
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", new File(Api.getIconsDir(), "face.png"));
		// Runs on the FX thread because the page belongs to the screen; the icon is set in memory
		// only.
		fxRun(() -> PageManager.getInstance().getPageIfExistsOrNull("Scenes copy").getTouchObject(0, 0).setImage("face.png"));
		manage("MainFrame.MenuItem_export_page");
		answerText("Shared scenes");
		// NO answers the second question the export asks; the .tpz file is then expected in the
		// export directory at once.
		answer(ButtonType.NO);
		File exported = new File(Api.getExportDir(), "Shared scenes.tpz");
		assertTrue(exported.exists());
		CompletableFuture<Integer> imported = new CompletableFuture<>();
		// importTpzFile reports through a callback, so a future turns its result code into a value
		// the test waits on for up to ten seconds; 0 is the code expected here.
		PageManager.getInstance().importTpzFile(exported, true, (code, misc, name) -> imported.complete(code));
		assertEquals(0, imported.get(10, TimeUnit.SECONDS));
		assertTrue(page("Shared scenes").exists());
		String copy = saved("Shared scenes").getTouchObject(0, 0).getImageName();
		// The copied icon must have a name other than face.png and must exist in the icons
		// directory; the name goes into the failure message.
		assertTrue(!copy.equals("face.png") && new File(Api.getIconsDir(), copy).exists(), copy);

		// Deleting the default page shows (main), and nothing brings the deleted page back.
		manage("MainFrame.MenuItem_delete_page");
		answerYes();
		waitFor(() -> !page("Scenes copy").exists());
		// The page selector is found by its style class.
		assertEquals("(main)", fx(() -> ((ComboBox<?>) pages.lookup(".pageSelectorCombobox")).getValue()));
		// Puts the default page back to (main) so later tests do not start from a deleted default.
		Pref.get().setDefaultPage("(main)");
	}

	@SuppressWarnings("unchecked")
	private static void setSpinner(PageInfoView info, int index, int value) throws Exception {
		fxRun(() -> ((Spinner<Integer>) Screens.all(info, Spinner.class).get(index)).getValueFactory().setValue(value));
	}

	/**
	 * Loads a new TemplatePage from the page's file, so checks see what was saved rather than the
	 * screen's copy.
	 */
	private static TemplatePage saved(String name) {
		TemplatePage saved = new TemplatePage();
		saved.loadFromFile(page(name).getPath());
		return saved;
	}

	@Test
	void gridSizeChangeIsSavedWithThePage() throws Exception {
		pages = Screens.open(Messages.getString("MainStage.title_pages"), PagesView.class);
		click(fx(() -> button(pages, Messages.getString("MainFrame.Button_new"))));
		answerText("Grid page");
		waitFor(() -> page("Grid page").exists());
		// PageInfoView is searched for anywhere in the main window's scene.
		PageInfoView info = fx(() -> Screens.find(Screens.main().getScene().getRoot(), PageInfoView.class));
		setSpinner(info, 0, 5);
		waitFor(() -> saved("Grid page").getColumns() == 5);
		setSpinner(info, 1, 8);
		waitFor(() -> saved("Grid page").getRows() == 8);
		// 15 x 8 is more than the 110 buttons a page may have, so the columns go back to 5.
		setSpinner(info, 0, 15);
		// A fixed wait instead of waitFor, because the expected outcome is that nothing changes:
		// the columns stay at 5.
		Thread.sleep(300);
		TemplatePage saved = saved("Grid page");
		assertEquals(5, fx(() -> ((Spinner<?>) Screens.all(info, Spinner.class).get(0)).getValue()));
		assertEquals(5, saved.getColumns());

		// The main window's setTouchObject changes a button of the page being edited.
		TouchObject set = new TouchObject();
		set.setTitle("Set here");
		MainStage main = Screens.main();
		fxRun(() -> main.setTouchObject(0, 0, set));
		// Passes only if some TouchButton in the main window shows the new title.
		assertTrue(fx(() -> Screens.all(main.getScene().getRoot(), TouchButton.class).stream().anyMatch(b -> "Set here".equals(b.getText()))));
	}
}
