/*
 * Opens the category-visibility window on the JavaFX thread with two ticked categories, then
 * unticks the first check box and presses the exit button. It checks that only the first state
 * became invisible, that exactly one UpdateCategoryListEvent went out on the PubSub bus, and that
 * the window closed. All UI work goes through onFx, which blocks the test thread until the FX
 * thread has run the call.
 */
package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.api.Api;
import app.core.localevents.UpdateCategoryListEvent;
import app.core.objects.CategoryVisibilityState;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelectingCategoriesStageTest {

	@TempDir
	static Path dataDir;

	@BeforeAll
	static void startToolkit() {
		Api.touchPortalBaseDir = dataDir.toString();
		// Startup throws IllegalStateException when another test class in the same JVM already
		// started the toolkit; that case is ignored.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
		}
		// Without this, hiding the last window could end the FX thread, and later onFx calls would
		// then time out.
		Platform.setImplicitExit(false);
	}

	public static class UpdateListener {
		final AtomicInteger received = new AtomicInteger();

		@Subscribe
		public void onUpdate(UpdateCategoryListEvent event) {
			received.incrementAndGet();
		}
	}

	@Test
	void untickedCategoryIsHiddenAndClosingAnnouncesTheList() throws Exception {
		ArrayList<CategoryVisibilityState> states = new ArrayList<>();
		states.add(new CategoryVisibilityState("Run", true));
		states.add(new CategoryVisibilityState("OBS", true));
		UpdateListener listener = new UpdateListener();
		PubSub.get().register(listener);

		SelectingCategoriesStage stage = onFx(() -> {
			SelectingCategoriesStage s = new SelectingCategoriesStage(new Stage(), states);
			s.show();
			return s;
		});
		onFx(() -> {
			CheckBox first = (CheckBox) stage.getScene().getRoot().lookupAll(".check-box").iterator().next();
			first.fire();
			((Button) stage.getScene().getRoot().lookup(".exitButton")).fire();
			return null;
		});
		// Unregistered before the assertions so the listener does not stay on the shared bus for
		// other tests.
		PubSub.get().unregister(listener);

		assertFalse(states.get(0).isVisible());
		assertTrue(states.get(1).isVisible());
		assertEquals(1, listener.received.get());
		assertFalse(stage.isShowing());
	}

	private interface FxCall<T> {
		T call();
	}

	/**
	 * Queues the call with Platform.runLater and waits up to 20 seconds on the latch. The latch is
	 * counted down in finally, so a throwing call still releases the wait, and its throwable is
	 * rethrown on the test thread as an AssertionError.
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
