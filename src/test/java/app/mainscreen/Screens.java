package app.mainscreen;

import app.DeviceStandIn;
import app.core.api.Api;
import app.core.objects.Message;
import app.mainscreen.views.BaseMainScreenView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.json.JSONObject;

/**
 * Test support for the main window: the data folder is the stand-in device's temp dir, the JavaFX
 * toolkit runs headless, and the device has reported the pro upgrade (which only tests may do).
 */
public final class Screens {

	private static MainStage stage;

	private Screens() {
	}

	/**
	 * The main window, built and shown once.
	 */
	public static synchronized MainStage main() throws Exception {
		if (stage == null) {
			DeviceStandIn.get();
			try {
				Platform.startup(() -> {
				});
			} catch (IllegalStateException alreadyStarted) {
				// another test started the toolkit
			}
			Platform.setImplicitExit(false);
			Api.deviceConnected.updateByMessage(Message.fromJsonString(new JSONObject().put("pT", "PING").put("pUP", true)
					.put("pAT", "123456789").put("pD", new JSONObject()).put("v", 200).put("pAC", "abc").put("pOS", "android")
					.put("pRX", 1920).put("pRY", 1080).put("pSO", 1).toString()));
			stage = fx(() -> {
				MainStage main = new MainStage();
				main.show();
				return main;
			});
		}
		return stage;
	}

	/**
	 * Opens a screen with its menu button and returns its main view.
	 */
	public static <T extends BaseMainScreenView> T open(String menuTitle, Class<T> type) throws Exception {
		MainStage main = main();
		return fx(() -> {
			for (Node n : main.getScene().getRoot().lookupAll(".mainMenuItem")) {
				if (((Button) n).getText().equals(menuTitle)) {
					((Button) n).fire();
				}
			}
			for (Node n : find(main.getScene().getRoot(), WorkAreaStackPane.class).getChildren()) {
				if (type.isInstance(n)) {
					return type.cast(n);
				}
			}
			throw new AssertionError("screen not shown: " + menuTitle);
		});
	}

	/**
	 * Every node of this type under the root, in scene order.
	 */
	public static <T> List<T> all(Node root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (Node child : children(root)) {
			found.addAll(all(child, type));
		}
		return found;
	}

	/**
	 * The children of a node, with the content of a scroll pane whose skin is not built yet.
	 */
	private static List<Node> children(Node node) {
		List<Node> children = new ArrayList<>();
		if (node instanceof ScrollPane && ((ScrollPane) node).getContent() != null && ((ScrollPane) node).getSkin() == null) {
			children.add(((ScrollPane) node).getContent());
		}
		if (node instanceof javafx.scene.Parent) {
			children.addAll(((javafx.scene.Parent) node).getChildrenUnmodifiable());
		}
		return children;
	}

	public static <T> T find(Node root, Class<T> type) {
		List<T> found = all(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The card of this type that shows a label with this text.
	 */
	public static <T extends Node> T card(Node root, Class<T> type, String text) {
		for (Label label : all(root, Label.class)) {
			if (text.equals(label.getText())) {
				for (Node p = label; p != null; p = p.getParent()) {
					if (type.isInstance(p)) {
						return type.cast(p);
					}
				}
			}
		}
		throw new AssertionError("no card showing " + text);
	}

	/**
	 * A button with this text under the node.
	 */
	public static Button button(Node root, String text) {
		for (Button button : all(root, Button.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static <T> T fx(Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(job.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	public static void fxRun(Runnable job) throws Exception {
		fx(() -> {
			job.run();
			return null;
		});
	}

	/**
	 * Fires the button later, so a dialog it opens with showAndWait does not block the test.
	 */
	public static void click(Button button) {
		Platform.runLater(button::fire);
	}

	/**
	 * Waits for a shown window of this type and returns it.
	 */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		waitFor(() -> {
			try {
				return fx(() -> Window.getWindows().stream().anyMatch(w -> type.isInstance(w) && w.isShowing()));
			} catch (Exception e) {
				return false;
			}
		});
		return fx(() -> type.cast(Window.getWindows().stream().filter(w -> type.isInstance(w) && w.isShowing()).findFirst().get()));
	}

	/**
	 * Answers the open question dialog with Yes.
	 */
	public static void answerYes() throws Exception {
		answer(ButtonType.YES);
	}

	/**
	 * Presses this button of the open dialog that has it.
	 *
	 * @return the text the dialog told
	 */
	public static String answer(ButtonType choice) throws Exception {
		AtomicReference<String> told = new AtomicReference<>();
		waitFor(() -> {
			try {
				return fx(() -> {
					for (Window w : Window.getWindows()) {
						if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane
								&& ((DialogPane) w.getScene().getRoot()).getButtonTypes().contains(choice)) {
							told.set(((DialogPane) w.getScene().getRoot()).getContentText());
							((Button) ((DialogPane) w.getScene().getRoot()).lookupButton(choice)).fire();
							return true;
						}
					}
					return false;
				});
			} catch (Exception e) {
				return false;
			}
		});
		return told.get();
	}

	/**
	 * Types the text into the open input dialog and presses OK.
	 */
	public static void answerText(String text) throws Exception {
		waitFor(() -> {
			try {
				return fx(() -> {
					for (Window w : Window.getWindows()) {
						if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane
								&& w.getScene().getRoot().lookup(".text-field") != null) {
							DialogPane pane = (DialogPane) w.getScene().getRoot();
							((TextField) pane.lookup(".text-field")).setText(text);
							((Button) pane.lookupButton(ButtonType.OK)).fire();
							return true;
						}
					}
					return false;
				});
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * Picks the entry with this text in the open context menu, later, as a click would.
	 */
	public static void menuItem(String text) throws Exception {
		ContextMenu menu = window(ContextMenu.class);
		fxRun(() -> {
			MenuItem item = menu.getItems().stream().filter(i -> text.equals(i.getText())).findFirst().get();
			menu.hide();
			if (item instanceof CheckMenuItem) {
				((CheckMenuItem) item).setSelected(!((CheckMenuItem) item).isSelected());
			}
			Platform.runLater(item::fire);
		});
	}

	/**
	 * The text field in the same row as the label with this text.
	 */
	public static TextField field(Node root, String label) {
		for (Node n : root.lookupAll(".label")) {
			if (n instanceof Label && label.equals(((Label) n).getText())) {
				for (Node sibling : n.getParent().getChildrenUnmodifiable()) {
					if (sibling instanceof TextField) {
						return (TextField) sibling;
					}
				}
			}
		}
		throw new AssertionError("no field " + label);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(50);
		}
	}
}
