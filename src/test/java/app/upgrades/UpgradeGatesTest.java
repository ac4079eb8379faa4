/*
 * Checks how the main window's paid features react to the upgrade state that
 * Communication.handleMessage records from the device messages reportDevice builds. Before all
 * tests the pages view is opened, a reload listener is registered and the second page is made if
 * missing. Before each test that page is selected, its graphics upgrade is reset and the device
 * info is replaced, and settle waits for reloads to go quiet so a late reload cannot overwrite a
 * choice. The tests drive dialogs, spinners, comboboxes and the tools menu on the FX thread, and
 * read results back from the page file with savedPage. The device info saved in before is restored
 * after all tests.
 */
package app.upgrades;

import static app.mainscreen.Screens.all;
import static app.mainscreen.Screens.answerText;
import static app.mainscreen.Screens.button;
import static app.mainscreen.Screens.click;
import static app.mainscreen.Screens.find;
import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.DeviceStandIn;
import app.core.api.Api;
import app.core.api.PageManager;
import app.core.connection.Communication;
import app.core.connection.ConnectedDeviceInfo;
import app.core.localevents.RefreshPageManagerEvent;
import app.core.objects.TemplatePage;
import app.frames.Messages;
import app.frames.TouchButtonStage;
import app.mainscreen.MainStage;
import app.mainscreen.Screens;
import app.mainscreen.views.pages.PageInfoView;
import app.mainscreen.views.pages.PageManageView;
import app.mainscreen.views.pages.PagesView;
import app.upgrades.model.EdgeGraphicsUpgradeModel;
import app.utils.PubSub;
import app.utils.StateStore;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Spinner;
import javafx.stage.Window;

import com.google.common.eventbus.Subscribe;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The paid features in the main window, with the state the device reports through Communication:
 * a free device meets the upgrade popup and the feature stays off, an owner goes through.
 */
class UpgradeGatesTest {

	/**
	 * The page every test edits; it is created only when its file is missing, so a file left from
	 * an earlier run is reused.
	 */
	private static final String SECOND = "Upgrades second";
	/**
	 * Title of the edge graphics upgrade, used both to pick it and to find the combobox that lists
	 * it.
	 */
	private static final String EDGE = new EdgeGraphicsUpgradeModel().getTitle();

	private static ConnectedDeviceInfo before;
	private static MainStage main;
	private static PagesView pages;
	/**
	 * Registered with PubSub once for the whole class; settle reads its timestamp.
	 */
	private static final PageReloads reloads = new PageReloads();

	/**
	 * Each page save reloads the page in place on a thread of its own; a reload that reads the file
	 * before the next choice is saved puts the old value back.
	 */
	public static class PageReloads {
		/**
		 * Time in milliseconds of the last reload event; written by the subscriber and read by
		 * settle on the test thread, hence atomic.
		 */
		final AtomicLong last = new AtomicLong();

		@Subscribe
		public void onReload(RefreshPageManagerEvent event) {
			last.set(System.currentTimeMillis());
		}
	}

	@BeforeAll
	static void openPages() throws Exception {
		main = Screens.main();
		// Kept so restoreDevice can put the original device info back.
		before = Api.deviceConnected;
		pages = Screens.open(Messages.getString("MainStage.title_pages"), PagesView.class);
		// The page manager subscribes first, so the listener hears of each reload after it is done.
		PageManager.getInstance();
		PubSub.get().register(reloads);
		// A fresh ConnectedDeviceInfo receives the reports that follow.
		Api.deviceConnected = new ConnectedDeviceInfo();
		// Reported as pro, so createPage's upgrade check passes and it waits for the file.
		reportDevice(true, null);
		if (!page(SECOND).exists()) {
			createPage(SECOND);
		}
	}

	@AfterAll
	static void restoreDevice() {
		Api.deviceConnected = before;
		PubSub.get().unregister(reloads);
	}

	@BeforeEach
	void secondPageWithoutUpgradeNorDevice() throws Exception {
		// Waits out reloads started by the previous test before anything changes.
		settle();
		reportDevice(true, null);
		// Selects the second page in the manage view's combobox, found as the one that lists it.
		fxRun(() -> comboWith(find(pages, PageManageView.class), SECOND).setValue(SECOND));
		// Clears any graphics upgrade an earlier test left on the page, while pro is still
		// reported.
		choosePageGraphicsUpgrade(UpgradeApi.NO_UPGRADE);
		// Replaces the device info so each test starts from what it reports itself; the settle
		// that follows lets the reload from the reset save finish.
		Api.deviceConnected = new ConnectedDeviceInfo();
		settle();
	}

	@Test
	void freeDeviceMeetsThePopupAndThePaidFeaturesStayOff() throws Exception {
		// Not pro, and no upgrades reported.
		reportDevice(false, null);

		createPage("Upgrades third");
		// Each gated step must bring up a popup with its own message and then leave its effect
		// undone.
		assertTrue(closeUpgradePopup(Messages.getString("ProUpgrade.msg_multiple_pages_needs_pro")));
		assertFalse(page("Upgrades third").exists());

		setGridColumns(5);
		assertTrue(closeUpgradePopup(Messages.getString("ProUpgrade.msg_change_grid_size_needs_pro")));
		// 4 is the column count the second page has before the refused change, in both the spinner
		// and the file.
		assertEquals(4, (int) fx(() -> all(info(), Spinner.class).get(0).getValue()));
		assertEquals(4, savedPage().getColumns());

		CompletableFuture<Boolean> fileChooserReached = new CompletableFuture<>();
		MenuItem importPlugin = openImportPluginItem();
		// Fired through runLater rather than fx, so this thread stays free to find and close the
		// popup while the item's handler runs; the future then carries whether a file chooser was
		// reached.
		Platform.runLater(() -> fileChooserReached.complete(firesFileChooser(importPlugin)));
		assertTrue(closeUpgradePopup(Messages.getString("ProUpgrade.msg_use_plugin_needs_pro")));
		assertFalse(fileChooserReached.get(5, TimeUnit.SECONDS));

		choosePageGraphicsUpgrade(EDGE);
		assertTrue(closeUpgradePopup(new EdgeGraphicsUpgradeModel().getUpgradeWarningInfo().getMessage()));
		// The combobox listing EDGE must not end with it selected, and the file keeps -1.
		assertFalse(EDGE.equals(fx(() -> comboWith(info(), EDGE).getValue())));
		assertEquals(-1, savedPage().getGraphicsUpgradeId());
	}

	@Test
	void ownerGoesThroughTheSameSteps() throws Exception {
		// Pro, with upgrade 101 marked as owned under pUI.
		reportDevice(true, new JSONObject().put("101", true));

		createPage("Upgrades owned");
		assertTrue(page("Upgrades owned").exists());
		// The new page became the selected one, so the second page is selected again before
		// editing.
		fxRun(() -> comboWith(find(pages, PageManageView.class), SECOND).setValue(SECOND));

		setGridColumns(5);
		assertEquals(5, savedPage().getColumns());
		// Goes back to 4 columns, the count the free test expects.
		setGridColumns(4);

		MenuItem importPlugin = openImportPluginItem();
		// Called through fx directly, since no popup is expected to hold the handler.
		assertTrue(fx(() -> firesFileChooser(importPlugin)));

		choosePageGraphicsUpgrade(EDGE);
		// The edge upgrade is saved on the page under id 101.
		assertEquals(101, savedPage().getGraphicsUpgradeId());
		choosePageGraphicsUpgrade(UpgradeApi.NO_UPGRADE);
		// After going back to no upgrade, no dialog window may be showing.
		assertFalse(fx(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)));
	}

	@Test
	void freeBannerShowsWhileAnUnpaidDeviceIsConnected() throws Exception {
		reportDevice(false, null);
		// The banner follows the pro flag of the latest report, appearing and disappearing.
		waitFor(() -> isFreeMessageShowing());
		reportDevice(true, null);
		waitFor(() -> !isFreeMessageShowing());
	}

	@Test
	void graphicsUpgradeSettingsOfAPageAndAButtonAreSavedAndSentToTheDevice() throws Exception {
		DeviceStandIn device = DeviceStandIn.get();
		device.send("EMPTY", new JSONObject());
		reportDevice(true, new JSONObject().put("101", true));
		// Makes the second page the current one, the page whose updates the device is then
		// expected to receive.
		StateStore.getInstance().setString("CURRENT_PAGE", SECOND);
		settle();

		choosePageGraphicsUpgrade(EDGE);
		String outline = Messages.getString("EdgeGraphicsUpgradeModel.option_outline");
		fxRun(() -> comboWith(info(), outline).setValue(outline));
		// The awaited message must contain all four parts: upk=, the updatePageGU type, guid 101
		// and option 1, the last one escaped because it sits inside a JSON string.
		assertNotNull(device.await("upk=", "\"updatePageGU\"", "\"guid\":101", "\\\"option\\\":1"));
		assertEquals(101, savedPage().getGraphicsUpgradeId());

		// Opens a TouchButtonStage for button (3,1) as loaded from the page file.
		TouchButtonStage editor = fx(() -> {
			TouchButtonStage stage = new TouchButtonStage(main);
			stage.setTouchObject(3, 1, savedPage().getTouchObject(3, 1), 100, 100);
			stage.show();
			return stage;
		});
		fxRun(() -> {
			comboWith(editor.getScene().getRoot(), EDGE).setValue(EDGE);
			String glow = Messages.getString("EdgeGraphicsUpgradeModel.option_glow");
			comboWith(editor.getScene().getRoot(), glow).setValue(glow);
			button(editor.getScene().getRoot(), Messages.getString("General_save")).fire();
		});
		// Same check for the button: updateGU, btnX 3, guid 101 and option 2 for glow.
		assertNotNull(device.await("upk=", "\"updateGU\"", "\"btnX\":3", "\"guid\":101", "\\\"option\\\":2"));
		// The saved button data is a JSON string whose option must be 2.
		assertEquals(2, new JSONObject(savedPage().getTouchObject(3, 1).getGraphicsUpgradeData()).getInt("option"));
	}

	/**
	 * Reports the device the way the phone does with every message.
	 */
	private static void reportDevice(boolean pro, JSONObject upgrades) {
		// Only pUP and pUI vary between reports; every other field is the same fixed value each
		// time.
		JSONObject msg = new JSONObject().put("pT", "EMPTY").put("pUP", pro).put("pAT", "123456789").put("pD", new JSONObject())
				.put("v", 200).put("pAC", "abc").put("pOS", "android").put("pRX", 1920).put("pRY", 1080).put("pSO", 1);
		if (upgrades != null) {
			msg.put("pUI", upgrades);
		}
		// Called directly on the test thread, as if the message had arrived.
		Communication.handleMessage(msg.toString());
	}

	private static boolean isFreeMessageShowing() {
		try {
			// Any failure while reading the banner counts as not showing, so waitFor keeps polling
			// instead of failing.
			return fx(main::isFreeMessageShowing);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Looked up anew on every call rather than kept.
	 */
	private static PageInfoView info() {
		return find(main.getScene().getRoot(), PageInfoView.class);
	}

	private static File page(String name) {
		return new File(Api.getPagesDir(), name + ".tml");
	}

	private static TemplatePage savedPage() {
		TemplatePage page = new TemplatePage();
		page.loadFromFile(page(SECOND).getPath());
		return page;
	}

	/**
	 * Asks for a page with the "new" button of the page editor. Without the upgrade no page is
	 * made; with it, this waits for the file.
	 */
	private static void createPage(String name) throws Exception {
		click(fx(() -> button(pages, Messages.getString("MainFrame.Button_new"))));
		answerText(name);
		// Checks upgrade state 1 of the current device info; when it is not active, no file should
		// appear, so none is waited for.
		if (Api.deviceConnected.getUpgradeState(1).isActive()) {
			waitFor(() -> page(name).exists());
		}
	}

	/**
	 * Lets the pages view redraw for the device just reported, and waits until the page reloads
	 * that the saves so far started have ended.
	 */
	private static void settle() throws Exception {
		// An empty fxRun returns only after the FX thread has handled what was queued before it.
		fxRun(() -> {
		});
		// Quiet means no reload for 500 ms: with a reload at time t, the check passes after t +
		// 500.
		waitFor(() -> System.currentTimeMillis() - reloads.last.get() > 500);
	}

	private static void setGridColumns(int columns) throws Exception {
		// Spinner 0 under the page info view is the column count.
		fxRun(() -> all(info(), Spinner.class).get(0).getValueFactory().setValue(columns));
	}

	/**
	 * Opens the graphics upgrade section of the page settings and picks the upgrade.
	 */
	private static void choosePageGraphicsUpgrade(String title) throws Exception {
		fxRun(() -> {
			PageInfoView info = info();
			// The section's button is fired first; the upgrade combobox is then found as the one
			// listing NO_UPGRADE.
			button(info, Messages.getString("TouchObjectFrame.Label_page_graphic_upgrades")).fire();
			comboWith(info, UpgradeApi.NO_UPGRADE).setValue(title);
		});
	}

	/**
	 * Opens the tools menu of the title bar and returns its import plugin item.
	 */
	private static MenuItem openImportPluginItem() throws Exception {
		return fx(() -> {
			for (Button b : all(main.getScene().getRoot(), Button.class)) {
				// Fires every button with the toolsButton style class; its menu then shows as a
				// ContextMenu window.
				if (b.getStyleClass().contains("toolsButton")) {
					b.fire();
				}
			}
			for (Window window : Window.getWindows()) {
				if (window instanceof ContextMenu) {
					for (MenuItem item : ((ContextMenu) window).getItems()) {
						if (Messages.getString("MainFrame.MenuItem_import_plugin").equals(item.getText())) {
							((ContextMenu) window).hide();
							return item;
						}
					}
				}
			}
			// Reached when no open context menu holds the item.
			throw new AssertionError("no import plugin item");
		});
	}

	/**
	 * Fires the item. The headless toolkit has no file chooser and throws when one is opened, so
	 * the exception shows that the import went ahead.
	 */
	private static boolean firesFileChooser(MenuItem item) {
		try {
			item.fire();
			return false;
		} catch (UnsupportedOperationException noFileChooser) {
			return true;
		}
	}

	/**
	 * Closes the open upgrade popup that tells this text. False when none came.
	 */
	private static boolean closeUpgradePopup(String text) throws Exception {
		// Polls every 50 ms for up to five seconds.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			boolean closed = fx(() -> {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
						DialogPane pane = (DialogPane) window.getScene().getRoot();
						// A matching popup has a CLOSE button and content text that contains the
						// message; other dialogs are left alone.
						if (pane.getButtonTypes().contains(ButtonType.CLOSE) && pane.getContentText() != null && pane.getContentText().contains(text)) {
							((Button) pane.lookupButton(ButtonType.CLOSE)).fire();
							return true;
						}
					}
				}
				return false;
			});
			if (closed) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static ComboBox<String> comboWith(Node root, String item) {
		// Returns the first ComboBox under root whose items include item; the cast to String items
		// is unchecked.
		for (ComboBox<?> combo : all(root, ComboBox.class)) {
			if (combo.getItems().contains(item)) {
				return (ComboBox<String>) combo;
			}
		}
		throw new AssertionError("No list with " + item);
	}
}
