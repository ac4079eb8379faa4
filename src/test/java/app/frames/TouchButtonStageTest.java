/*
 * Drives the button editor through the real main window. open shows the pages screen and
 * reflectively calls the page field's private showTouchObject on its first button, then waits for
 * the editor window. The tests change the editor's private fields through reflection and simulated
 * events, then save. The first test follows title, colours, font and icon into the page, the grid,
 * the page file on disk and a phone process. The second covers the action tree, the action line
 * menus, the hold tab and the snapshot.
 */
package app.frames;

import static app.mainscreen.Screens.answerYes;
import static app.mainscreen.Screens.fx;
import static app.mainscreen.Screens.fxRun;
import static app.mainscreen.Screens.menuItem;
import static app.mainscreen.Screens.waitFor;
import static app.mainscreen.Screens.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.StubProcess;
import app.categories.logic.actions.LogicEndIfAction;
import app.categories.logic.actions.LogicIfAction;
import app.categories.logic.actions.LogicStopButtonExecution;
import app.core.api.Api;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.objects.CategoryVisibilityState;
import app.core.objects.TemplatePage;
import app.core.objects.TouchObject;
import app.core.utilities.Pref;
import app.core.views.TouchButton;
import app.mainscreen.Screens;
import app.mainscreen.views.pages.PageButtonFieldView;
import app.mainscreen.views.pages.PagesView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

/**
 * The button editor, opened on the first button of the current page as the page field opens it.
 */
class TouchButtonStageTest {

	/**
	 * getDeclaredField looks only at the owner's own class, so the field must be declared there
	 * and not inherited.
	 */
	static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Looks up a method declared in the owner's own class by its parameter types; an exception
	 * thrown inside it comes back wrapped in InvocationTargetException.
	 */
	static Object call(Object owner, String name, Class<?>[] types, Object... args) throws Exception {
		Method method = owner.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(owner, args);
	}

	/**
	 * Builds one click as the toolkit delivers it: the primary or secondary button-down flag
	 * matches the button, the still-since-press flag is true, and the pick result names the given
	 * node.
	 */
	static MouseEvent click(MouseButton button, Node picked) {
		return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, button, 1, false, false, false, false, button == MouseButton.PRIMARY, false,
				button == MouseButton.SECONDARY, false, false, true, new PickResult(picked, 0, 0));
	}

	/**
	 * Types the entry's name into the search field and clicks the entry in the tree. Returns false
	 * when the tree does not offer it.
	 */
	@SuppressWarnings("unchecked")
	static boolean addFromTree(Object editor, String name) throws Exception {
		// The search text is set before the walk, so the walk sees the tree as it stands for that
		// text. Only two levels below the root are searched, categories and then their entries.
		return fx(() -> {
			((TextField) get(editor, "searchField")).setText(name.toLowerCase());
			TreeView<ActionInfo> tree = (TreeView<ActionInfo>) get(editor, "treeView");
			for (TreeItem<ActionInfo> category : tree.getRoot().getChildren()) {
				for (TreeItem<ActionInfo> entry : category.getChildren()) {
					if (name.equals(entry.getValue().getName())) {
						category.setExpanded(true);
						tree.getSelectionModel().select(entry);
						// The entry is selected before the click is fired, and the click is picked
						// on a Text node holding the entry's name.
						tree.fireEvent(click(MouseButton.PRIMARY, new Text(name)));
						return true;
					}
				}
			}
			return false;
		});
	}

	/**
	 * Whether the unfiltered tree lists the entry under one of its categories.
	 */
	@SuppressWarnings("unchecked")
	static boolean offered(Object editor, String name) throws Exception {
		// Walks the same two levels as addFromTree but leaves the search field alone.
		return fx(() -> ((TreeView<ActionInfo>) get(editor, "treeView")).getRoot().getChildren().stream()
				.anyMatch(category -> category.getChildren().stream().anyMatch(entry -> name.equals(entry.getValue().getName()))));
	}

	/**
	 * Right-clicks the line and picks the entry of its menu.
	 */
	static void lineMenu(Node line, String itemKey) throws Exception {
		fxRun(() -> line.fireEvent(click(MouseButton.SECONDARY, line)));
		// Menu items are matched by their text in the current locale, which is why callers pass
		// message keys.
		menuItem(Messages.getString(itemKey));
	}

	/**
	 * Picks the colour as the picker's palette does: the value, then the action.
	 */
	static void pick(ColorPicker picker, Color color) {
		picker.setValue(color);
		picker.fireEvent(new ActionEvent());
	}

	/**
	 * Screens.open shows the pages screen by its localized title. showTouchObject is private, so
	 * it is invoked reflectively with the first button and 0 for both int arguments, and window
	 * then waits for the TouchButtonStage this opens.
	 */
	static TouchButtonStage open() throws Exception {
		PagesView pages = Screens.open(Messages.getString("MainStage.title_pages"), PagesView.class);
		PageButtonFieldView field = fx(() -> Screens.find(pages, PageButtonFieldView.class));
		TouchButton first = fx(() -> Screens.find(field, TouchButton.class));
		fxRun(() -> {
			try {
				Method show = PageButtonFieldView.class.getDeclaredMethod("showTouchObject", TouchButton.class, int.class, int.class);
				show.setAccessible(true);
				show.invoke(field, first, 0, 0);
			} catch (Exception e) {
				// Wraps the checked reflection exceptions so the lambda can be passed to fxRun.
				throw new RuntimeException(e);
			}
		});
		return window(TouchButtonStage.class);
	}

	static TemplatePage page() throws Exception {
		// currentPage is read from the page field on the main window; the tests read the saved
		// button from it after the editor closes.
		PageButtonFieldView field = fx(() -> Screens.find(Screens.main().getScene().getRoot(), PageButtonFieldView.class));
		return (TemplatePage) get(field, "currentPage");
	}

	static void ok(TouchButtonStage editor) throws Exception {
		// Presses the editor's save button, found by the localized General_save text.
		fxRun(() -> Screens.button(editor.getScene().getRoot(), Messages.getString("General_save")).fire());
	}

	private static int freePort() throws Exception {
		// Binds port 0 so the system picks a free port, then closes the socket so the port can be
		// handed to a process.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void titleColoursFontAndIconsAreSavedToThePageAndSentToThePhone() throws Exception {
		// Makes sure the main window exists before anything looks it up.
		Screens.main();
		// Port two is pointed at the phone process below and restored in finally.
		int previousPortTwo = Pref.get().getPortTwo();
		int phonePort = freePort();
		// The phone process gets two free ports, a name and a number; phonePort is the one that
		// port two is then set to.
		try (StubProcess phone = new StubProcess("stubs/phone/PhoneStub.java", "" + freePort(), "" + phonePort, "Test phone", "987654321")) {
			phone.await("listening");
			Pref.get().setPortTwo(phonePort);
			TouchButtonStage editor = open();
			File picture = new File(Api.touchPortalBaseDir, "picture.png");
			// Writes a 300 by 200 transparent PNG as the file-chooser image and a 64 by 64 one as
			// the icon-pack image, both in the data folder.
			ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB), "png", picture);
			File packIcon = new File(Api.touchPortalBaseDir, "pack.png");
			ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", packIcon);

			fxRun(() -> {
				try {
					((TextArea) get(editor, "editTitle")).setText("Scene A");
					// pick sets the value and then fires an ActionEvent, so whatever the editor
					// does on a palette choice runs.
					pick((ColorPicker) get(editor, "colorPickerBackground"), Color.rgb(10, 20, 30));
					pick((ColorPicker) get(editor, "colorPickerText"), Color.rgb(200, 100, 50));
					ComboBox<String> fonts = (ComboBox<String>) get(editor, "fontSelectionComboBox");
					// Picks the last font in the list; it is read back afterwards so the saved
					// family is compared with what the combo box really holds.
					fonts.setValue(fonts.getItems().get(fonts.getItems().size() - 1));
					// the file chooser's pick, then the icon pack's pick, which wins
					call(editor, "setNewImage", new Class<?>[] { String.class }, picture.getAbsolutePath());
					editor.setIconFile(packIcon);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			String font = fx(() -> ((ComboBox<String>) get(editor, "fontSelectionComboBox")).getValue());
			ok(editor);
			// Saving must close the editor.
			assertFalse(fx(editor::isShowing));

			TouchObject saved = page().getTouchObject(0, 0);
			assertEquals("Scene A", saved.getTitle());
			// Colours are compared as packed ARGB integers, so the saved AWT colour matches only
			// when every channel agrees with the picked one.
			assertEquals(new java.awt.Color(10, 20, 30).getRGB(), saved.getBackgroundColor().getRGB());
			assertEquals(new java.awt.Color(200, 100, 50).getRGB(), saved.getTextColor().getRGB());
			// The grid shows the title in the button's own colour, not the windows' white.
			waitFor(() -> {
				try {
					// Finds the label in the first button of the page field on the main window; an
					// exception while the grid is being rebuilt counts as not yet.
					return Color.rgb(200, 100, 50).equals(fx(() -> Screens.find(Screens.find(Screens.find(Screens.main().getScene().getRoot(),
							PageButtonFieldView.class), TouchButton.class), Label.class).getTextFill()));
				} catch (Exception e) {
					return false;
				}
			});
			assertEquals(font, saved.getFontFamily());
			// The chosen image is expected in the icons folder under the file name the button
			// saved.
			assertTrue(new File(Api.getIconsDir(), saved.getImageName()).exists());
			// A fresh TemplatePage reads the page file named after the page title with .tml, so
			// this shows the title reached the disk and not only memory.
			TemplatePage reloaded = new TemplatePage();
			reloaded.loadFromFile(new File(Api.getPagesDir(), page().getTitle() + ".tml").getPath());
			assertEquals("Scene A", reloaded.getTouchObject(0, 0).getTitle());
			// Waits up to 15 seconds for a phone line starting with device> that carries
			// updateButtonTitle and the new title.
			phone.await(l -> l.startsWith("device>") && l.contains("updateButtonTitle") && l.contains("Scene A"), 15000);
		} finally {
			Pref.get().setPortTwo(previousPortTwo);
		}
	}

	@Test
	void actionsAreFoundAddedReorderedCopiedAndDeletedAndTheHoldActionAndSnapshotWork() throws Exception {
		Screens.main();
		// The Pref category visibility string is set to the localized logic category name only
		// while the editor opens, then cleared. The if entry is then missing from the tree until
		// every state in the editor's catVisibilities list is made visible.
		Pref.get().setCategoryVisibilities(Messages.getString("ActionCat.logic"));
		TouchButtonStage editor = open();
		Pref.get().setCategoryVisibilities("");
		// Offered on every system, under utility.
		assertTrue(offered(editor, Messages.getString("TouchObjectFrame.MenuItem_image_to_clipboard")));
		String ifName = Messages.getString("TouchObjectFrame.MenuItem_logic_if");
		String stopName = Messages.getString("TouchObjectFrame.MenuItem_stop_executing_actions");
		// The editor's action list is cleared so the counts below start at zero; the same list
		// object is watched through every step.
		TouchObject temp = fx(() -> (TouchObject) get(editor, "currentTemporaryTouchObject"));
		ArrayList<BaseAction> actions = temp.getActions();
		actions.clear();

		// the hidden category offers nothing until it is shown again
		assertFalse(addFromTree(editor, ifName));
		fxRun(() -> {
			try {
				for (CategoryVisibilityState state : (List<CategoryVisibilityState>) get(editor, "catVisibilities")) {
					state.setVisible(true);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// After the states change, updateCategoryList is called on the FX thread so the tree
			// offers the logic entries again.
			editor.updateCategoryList();
		});
		assertTrue(addFromTree(editor, ifName));
		assertTrue(addFromTree(editor, stopName));
		// The count is three, not two: adding the if also adds an end-if right after it, and the
		// stop entry comes third.
		assertEquals(3, actions.size());
		assertInstanceOf(LogicIfAction.class, actions.get(0));
		assertInstanceOf(LogicEndIfAction.class, actions.get(1));

		VBox lines = fx(() -> (VBox) get(editor, "onPressContainer"));
		// Moving the third line to the top turns the order from if, end-if, stop into stop, if,
		// end-if. waitFor is used because the menu's work may finish after menuItem returns.
		lineMenu(fx(() -> lines.getChildren().get(2)), "ActionsMenu_move_to_top");
		waitFor(() -> actions.get(0) instanceof LogicStopButtonExecution);
		// Copy-all and then paste-all brings the list from three actions to four, and
		// duplicate-all then brings it to five, three of them stop actions.
		lineMenu(fx(() -> lines.getChildren().get(0)), "ActionsMenu_copy_all_actions");
		lineMenu(fx(() -> lines.getChildren().get(2)), "ActionsMenu_paste_all_actions");
		waitFor(() -> actions.size() == 4);
		lineMenu(fx(() -> lines.getChildren().get(0)), "ActionsMenu_duplicate_all_actions");
		waitFor(() -> actions.size() == 5);
		assertEquals(3, actions.stream().filter(a -> a instanceof LogicStopButtonExecution).count());
		// Deleting asks for confirmation, answered yes; after it the four remaining actions must
		// each still have a line in the container.
		lineMenu(fx(() -> lines.getChildren().get(0)), "ActionsMenu_delete_action");
		answerYes();
		waitFor(() -> actions.size() == 4);
		assertEquals(4, fx(() -> lines.getChildren().size()));

		// hold tab: only hold-capable entries are offered
		fxRun(() -> {
			try {
				((TabPane) get(editor, "actionsPane")).getSelectionModel().select(2);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Tab index 2 is the hold tab. There the if entry is refused, while the OBS mute toggle is
		// accepted and becomes the hold action without changing the four press actions.
		assertFalse(addFromTree(editor, ifName));
		assertTrue(addFromTree(editor, Messages.getString("TouchObjectFrame.MenuItem_obs_toggle_mute_volume")));
		assertNotNull(temp.getHoldAction());
		assertEquals(4, actions.size());

		File snapshot = new File(Api.touchPortalBaseDir, "snapshot.png");
		// getSnapshotImage is private and takes no arguments, hence the empty type array; the
		// image is converted for ImageIO and written so its width can be read back from the file.
		WritableImage image = fx(() -> (WritableImage) call(editor, "getSnapshotImage", new Class<?>[0]));
		ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", snapshot);
		assertTrue(ImageIO.read(snapshot).getWidth() > 0);

		ok(editor);
		// After saving, the page's button at 0,0 holds the four actions and the hold action.
		TouchObject saved = page().getTouchObject(0, 0);
		assertEquals(4, saved.getActions().size());
		assertNotNull(saved.getHoldAction());
	}
}
