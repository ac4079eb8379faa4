/*
 * Exercises the settings window on the JavaFX thread. Saving a changed check box writes it to Pref
 * and closes the window, while an out-of-range port keeps it open and leaves the stored port
 * unchanged. A changed plugin setting is sent to a running plugin process and written to its
 * settings file. Controls are found by their localized label or button text through find, so the
 * tests follow the current Messages locale.
 */
package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.api.Api;
import app.StubProcess;
import app.core.utilities.Pref;
import app.mainscreen.Screens;
import app.sdk.Plugin;
import app.sdk.Sdk;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsStageTest {

	@TempDir
	static Path dataDir;

	@BeforeAll
	static void startToolkit() throws Exception {
		Api.touchPortalBaseDir = dataDir.toString();
		// Ignores the IllegalStateException thrown when another class already started the toolkit
		// in this JVM.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
		}
		Platform.setImplicitExit(false);
	}

	@Test
	void savesChangedSettingBackToPref() throws Exception {
		boolean before = Pref.get().shouldAutoCreateBackButtons();
		SettingsStage stage = onFx(() -> {
			SettingsStage s = new SettingsStage();
			s.show();
			// The check box is set to the opposite of what Pref held, so the test works whichever
			// value it starts from.
			find(s.getScene().getRoot(), CheckBox.class, Messages.getString("SettingsStage.checkbox_auto_back_buttons")).setSelected(!before);
			find(s.getScene().getRoot(), Button.class, Messages.getString("General_save")).fire();
			return s;
		});
		assertEquals(!before, Pref.get().shouldAutoCreateBackButtons());
		assertFalse(stage.isShowing());
	}

	@Test
	void invalidPortKeepsWindowOpenAndSavesNothing() throws Exception {
		int portBefore = Pref.get().getPortOne();
		SettingsStage stage = onFx(() -> {
			SettingsStage s = new SettingsStage();
			s.show();
			// Port two gets 70000, above the 65535 TCP limit, while port one gets a valid value.
			// The assertions then require the window to stay open and port one to keep its old
			// value, so nothing is saved while any field is invalid.
			portField(s, Messages.getString("SettingsStage.label_port_two")).setText("70000");
			portField(s, Messages.getString("SettingsStage.label_port_one")).setText("13001");
			find(s.getScene().getRoot(), Button.class, Messages.getString("General_save")).fire();
			return s;
		});
		assertTrue(stage.isShowing());
		assertEquals(portBefore, Pref.get().getPortOne());
		// Closed here because the failed save left it showing.
		onFx(() -> {
			stage.hide();
			return null;
		});
	}

	@Test
	void changedPluginSettingReachesThePluginAndItsFile() throws Exception {
		Path folder = dataDir.resolve("plugins/stub");
		Files.createDirectories(folder);
		// Copies the plugin description into the data folder with startCmd emptied; the test then
		// runs the plugin itself as a StubProcess given Sdk.PORT.
		Files.writeString(folder.resolve("entry.tp"), new JSONObject(Files.readString(Path.of("stubs/plugin/entry.tp"))).put("startCmd", "").toString());
		Sdk.get().start();
		try (StubProcess plugin = new StubProcess("stubs/plugin/PluginStub.java", String.valueOf(Sdk.PORT))) {
			plugin.await("READY");
			onFx(() -> {
				SettingsStage s = new SettingsStage();
				s.show();
				Screens.field(s.getScene().getRoot(), "greeting").setText("hi there");
				find(s.getScene().getRoot(), Button.class, Messages.getString("General_save")).fire();
				return s;
			});
			// Waits up to 10 seconds for the plugin's output line that carries a settings message,
			// drops its "received " prefix and parses the rest as JSON.
			JSONObject sent = new JSONObject(plugin.await(l -> l.contains("\"type\":\"settings\""), 10000).substring("received ".length()));
			assertEquals("hi there", sent.getJSONArray("values").getJSONObject(0).getString("value"));
			assertTrue(Files.readString(folder.resolve(Plugin.SETTINGS_FILE)).contains("hi there"));
		} finally {
			// Stops the SDK's plugins even when an assertion fails.
			Sdk.get().killAll();
		}
	}

	/**
	 * Relies on each port's label and text field sharing one HBox, with the field as its second
	 * child.
	 */
	private static TextField portField(SettingsStage stage, String labelText) {
		Label label = find(stage.getScene().getRoot(), Label.class, labelText);
		return (TextField) ((HBox) label.getParent()).getChildren().get(1);
	}

	/**
	 * Depth-first search that returns the first node of the given type whose Labeled text equals
	 * the text, or null. ScrollPane content is searched explicitly as well as each Parent's
	 * children.
	 */
	private static <T> T find(Node node, Class<T> type, String text) {
		if (type.isInstance(node)) {
			if (node instanceof Labeled && text.equals(((Labeled) node).getText())) {
				return type.cast(node);
			}
		}
		if (node instanceof ScrollPane && ((ScrollPane) node).getContent() != null) {
			T found = find(((ScrollPane) node).getContent(), type, text);
			if (found != null) {
				return found;
			}
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private interface FxCall<T> {
		T call();
	}

	/**
	 * Same pattern as the category test: the call runs on the FX thread, the wait is capped at 20
	 * seconds, and failures are rethrown as AssertionError.
	 */
	private static <T> T onFx(FxCall<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			try {
				result.set(call.call());
			} catch (Throwable t) {
				error.set(t);
			} finally {
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
		return result.get();
	}
}
