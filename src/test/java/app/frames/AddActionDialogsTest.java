/*
 * Opens each add-action window on the JavaFX thread with a recording flow editor passed in, then
 * drives it through its controls. The parameter source pairs each window class with a fill step, a
 * flag for a required field, and the action classes it must produce in order. Each step that
 * touches a scene runs through onFx and waits for its result. Nodes are found by style class: text
 * inputs are filled by index, a key is fired into the first input, and every primary button is
 * fired to confirm. A separate test opens an existing action for editing and expects it to change
 * in place.
 */
package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.categories.http.actions.HttpGetAction;
import app.categories.http.actions.HttpPostAction;
import app.categories.http.actions.HttpPutAction;
import app.categories.http.stages.AddHttpGetActionStage;
import app.categories.http.stages.AddHttpPostActionStage;
import app.categories.http.stages.AddHttpPutActionStage;
import app.categories.input.actions.HoldKeyPressAction;
import app.categories.input.actions.HoldKeyPressEndAction;
import app.categories.input.actions.KeyPressAction;
import app.categories.input.actions.MouseClickAction;
import app.categories.input.stages.AddHoldKeyPressActionStage;
import app.categories.input.stages.AddKeyPressActionStage;
import app.categories.input.stages.AddKeyPressActionV2Stage;
import app.categories.input.stages.AddMouseClickActionStage;
import app.categories.media.AddPlayAudioActionStage;
import app.categories.media.actions.PlayAudioAction;
import app.categories.run.AddOpenFolderActionStage;
import app.categories.run.AddRunPowershellScriptStage;
import app.categories.run.OpenFolderAction;
import app.categories.run.RunPowershellScriptAction;
import app.categories.visuals.AddChangeButtonVisualsStage;
import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.api.Api;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.os.macos.AddAppleSpecialActionStage;
import app.os.macos.AppleSpecialAction;
import app.os.macos.TextToSpeechAction;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Each add window is opened by the flow editor with null arguments, as the editors do. Add with
 * the required field empty must keep the window open and add nothing; a filled window must hand
 * its action(s) to the editor and close.
 */
class AddActionDialogsTest {

	@TempDir
	static Path dir;

	/**
	 * A flow editor that records what the add windows hand it.
	 */
	static class RecordingEditor extends FlowEditorStage {
		/**
		 * Actions in the order addAction received them; the tests compare their classes by
		 * position.
		 */
		final List<BaseAction> added = new ArrayList<>();

		RecordingEditor() {
			// Null first argument, the SHOW_TEMPLATE_CAPABLE flag and a listener that ignores save
			// and cancel, so only addAction calls are observed.
			super(null, FlowEditorStage.SHOW_TEMPLATE_CAPABLE, new OnFlowEditListener() {
				@Override
				public void onFlowSaved(int id, String title, BaseAction globalEvent, ArrayList<BaseAction> flow, ActionInfo eventInfoString, long cooldownTime, int queueIndex) {
				}

				@Override
				public void onCanceled() {
				}
			});
		}

		@Override
		public void addAction(BaseAction action) {
			// Records the action without calling super, so nothing is inserted into a real flow.
			added.add(action);
		}
	}

	@BeforeAll
	static void startToolkit() {
		Api.touchPortalBaseDir = dir.toString();
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// the toolkit runs already
		}
		// The windows close one after the other; the toolkit must outlive them.
		Platform.setImplicitExit(false);
	}

	/**
	 * Runs the task on the FX thread and blocks the caller until it finishes. Any throwable there,
	 * assertion errors included, resurfaces from get wrapped in ExecutionException. A task that
	 * runs past 20 seconds ends the wait with TimeoutException.
	 */
	private static <T> T onFx(java.util.concurrent.Callable<T> task) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	private static List<Node> nodes(Stage window, String selector) {
		// The set from lookupAll is copied into a list so the helpers can pick nodes by index.
		return new ArrayList<>(window.getScene().getRoot().lookupAll(selector));
	}

	private static Consumer<Stage> text(int index, String value) {
		// The index counts text-input nodes in lookup order; for the mouse click window, 0 and 1
		// receive "10" and "20".
		return window -> ((TextInputControl) nodes(window, ".text-input").get(index)).setText(value);
	}

	private static Consumer<Stage> pressKey() {
		// Fires a pressed F5 into the first text input so the key-press windows have a key to
		// record.
		return window -> nodes(window, ".text-input").get(0).fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false));
	}

	private static void confirm(Stage window) {
		// Every primary-style button is fired in lookup order, not just the first one found.
		for (Node button : nodes(window, ".primaryButton")) {
			((Button) button).fire();
		}
	}

	static Stream<Arguments> dialogs() {
		// Used for the window without a required field, where confirming it unchanged must already
		// produce its action.
		Consumer<Stage> nothing = window -> {
		};
		// The hold key press window is the only entry expecting two actions, the press followed by
		// its end action.
		return Stream.of(
			Arguments.of(AddHttpGetActionStage.class, text(0, "http://127.0.0.1:9/"), true, Arrays.asList(HttpGetAction.class)),
			Arguments.of(AddHttpPostActionStage.class, text(0, "http://127.0.0.1:9/"), true, Arrays.asList(HttpPostAction.class)),
			Arguments.of(AddHttpPutActionStage.class, text(0, "http://127.0.0.1:9/"), true, Arrays.asList(HttpPutAction.class)),
			Arguments.of(AddKeyPressActionStage.class, pressKey(), true, Arrays.asList(KeyPressAction.class)),
			Arguments.of(AddKeyPressActionV2Stage.class, pressKey(), true, Arrays.asList(KeyPressAction.class)),
			Arguments.of(AddHoldKeyPressActionStage.class, pressKey(), true, Arrays.asList(HoldKeyPressAction.class, HoldKeyPressEndAction.class)),
			Arguments.of(AddMouseClickActionStage.class, text(0, "10").andThen(text(1, "20")), true, Arrays.asList(MouseClickAction.class)),
			Arguments.of(AddPlayAudioActionStage.class, text(0, "/tmp/sound.mp3"), true, Arrays.asList(PlayAudioAction.class)),
			Arguments.of(AddOpenFolderActionStage.class, text(0, "/tmp"), true, Arrays.asList(OpenFolderAction.class)),
			Arguments.of(AddRunPowershellScriptStage.class, text(0, "C:\\script.ps1"), true, Arrays.asList(RunPowershellScriptAction.class)),
			Arguments.of(AddTextToSpeechStage.class, text(0, "hello"), true, Arrays.asList(TextToSpeechAction.class)),
			Arguments.of(AddChangeButtonVisualsStage.class, (Consumer<Stage>) window -> ((CheckBox) nodes(window, ".check-box").get(0)).setSelected(true), true,
				Arrays.asList(ChangeButtonVisualsAction.class)),
			Arguments.of(AddAppleSpecialActionStage.class, nothing, false, Arrays.asList(AppleSpecialAction.class)));
	}

	@ParameterizedTest
	@MethodSource("dialogs")
	void refusesAnEmptyRequiredFieldAndAddsAValidAction(Class<? extends Stage> dialogClass, Consumer<Stage> fill, boolean hasRequiredField, List<Class<?>> expected) throws Exception {
		RecordingEditor editor = onFx(RecordingEditor::new);
		Stage window = onFx(() -> {
			// newInstance(editor, null) passes null as the Object[] argument itself, not an array
			// containing null.
			Stage stage = dialogClass.getConstructor(Stage.class, Object[].class).newInstance(editor, null);
			stage.show();
			return stage;
		});

		// Only windows with a required field are first confirmed while empty; they must stay
		// showing and add nothing.
		if (hasRequiredField) {
			onFx(() -> {
				confirm(window);
				return null;
			});
			assertTrue(onFx(window::isShowing));
			assertEquals(0, editor.added.size());
		}

		// Filling and confirming run in one FX task, so no other FX event can run between them.
		onFx(() -> {
			fill.accept(window);
			confirm(window);
			return null;
		});
		// The valid path requires a closed window plus the expected action classes in order.
		assertFalse(onFx(window::isShowing));
		assertEquals(expected.size(), editor.added.size());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i), editor.added.get(i).getClass());
		}
	}

	@Test
	void editingChangesTheActionInPlace() throws Exception {
		RecordingEditor editor = onFx(RecordingEditor::new);
		HttpGetAction action = new HttpGetAction();
		action.setRequest("http://127.0.0.1:9/old", "", "", null);
		onFx(() -> {
			EditActionFactory.show(action, editor);
			return null;
		});
		// show returns nothing, so the opened window is found among all open windows by its class;
		// get() throws if none is open.
		Stage window = onFx(() -> (Stage) Window.getWindows().stream().filter(w -> w instanceof AddHttpGetActionStage).findFirst().get());
		onFx(() -> {
			text(0, "http://127.0.0.1:9/new").accept(window);
			confirm(window);
			return null;
		});

		// The edit writes the new URL into the same action object and hands nothing to addAction.
		assertEquals("http://127.0.0.1:9/new", action.getUrl());
		assertEquals(0, editor.added.size());
		assertFalse(onFx(window::isShowing));
	}
}
