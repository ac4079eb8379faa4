/*
 * Starts a stub gallery server as a child process and points the asset gallery URL at the address
 * it prints. It then opens the gallery screen and installs one page and one icon pack through
 * their cards. Each install is checked by the page it creates, the files it writes and the
 * requests the stub logs. install() clicks the card's install button through click, then answers
 * the confirmation with Yes. The stub process is closed by try-with-resources even when a check
 * fails.
 */
package app.mainscreen.views.assetmarket;

import static app.mainscreen.Screens.answerYes;
import static app.mainscreen.Screens.button;
import static app.mainscreen.Screens.click;
import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.StubProcess;
import app.core.api.Api;
import app.core.api.PageManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.Screens;

import java.io.File;
import java.util.List;

import javafx.scene.control.TabPane;

import org.junit.jupiter.api.Test;

class AssetsMarketViewTest {

	private static List<AssetItemView> items(AssetsMarketView view) throws Exception {
		return fx(() -> Screens.all(view, AssetItemView.class));
	}

	private static void install(AssetItemView item) throws Exception {
		// click fires later, so a confirmation shown with showAndWait does not block this thread
		// before answerYes can press Yes.
		click(fx(() -> button(item, Messages.getString("AssetItemView.label_install"))));
		answerYes();
	}

	@Test
	void galleryListsTheServersItemsAndInstallsAPageAndAnIconPack() throws Exception {
		try (StubProcess gallery = new StubProcess("stubs/assets/AssetsStub.java", "0")) {
			// await returns the stub's READY line, and the URL is everything from its first "http"
			// onward.
			String ready = gallery.await("READY");
			Pref.get().setAssetGalleryUrl(ready.substring(ready.indexOf("http")));
			AssetsMarketView view = Screens.open(Messages.getString("MainStage.title_asset_gallery"), AssetsMarketView.class);

			// The page tab is expected to hold exactly one item from the stub.
			waitFor(() -> {
				try {
					return items(view).size() == 1;
				} catch (Exception e) {
					return false;
				}
			});
			// card throws AssertionError when no label shows this text, so this line asserts the
			// item's author line.
			fx(() -> Screens.card(view, AssetItemView.class, "by Stand-in & Co"));
			install(items(view).get(0));
			// The page is awaited in three steps: doesPageExist reports its name, the stub logs
			// the download of its file, and then the page object can be fetched.
			waitFor(() -> PageManager.getInstance().doesPageExist("Stand-in Page"));
			gallery.await("GET /files/standin_page.tpz");
			waitFor(() -> PageManager.getInstance().getPageIfExistsOrNull("Stand-in Page") != null);
			assertEquals("Stand-in", PageManager.getInstance().getPageIfExistsOrNull("Stand-in Page").getTouchObject(0, 0).getTitle());
			assertTrue(new File(Api.getIconsDir(), "standin_button.png").exists());

			// Selecting the second tab is what makes the view ask the stub for the icon-pack list,
			// as the await below shows.
			fxRun(() -> {
				TabPane tabs = Screens.find(view, TabPane.class);
				tabs.getSelectionModel().select(1);
			});
			gallery.await("GET /api/iconpacks.php");
			waitFor(() -> {
				try {
					return fx(() -> Screens.all(view, javafx.scene.control.Label.class).stream().anyMatch(l -> "Stand-in Icons".equals(l.getText())));
				} catch (Exception e) {
					return false;
				}
			});
			install(fx(() -> Screens.card(view, AssetItemView.class, "Stand-in Icons")));
			File pack = new File(Api.getIconPacksDir(), "Stand-in Icons");
			// Both images of the pack must land in a folder named after the pack, and the
			// download's asset.tmp must then be gone from the base dir.
			waitFor(() -> new File(pack, "standin_blue.png").exists() && new File(pack, "standin_green.png").exists());
			waitFor(() -> !new File(Api.getBaseDir(), "asset.tmp").exists());
		}
	}
}
