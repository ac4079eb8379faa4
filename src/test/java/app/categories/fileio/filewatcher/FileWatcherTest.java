/*
 * Tests that a FileWatcher thread makes a page's button flow run when its file changes. The flow
 * appends "ran" to a marker file, and this class, registered on PubSub, records every
 * FileChangedMsg it receives. The scenario runs twice: once alone, and once while another file in
 * the same folder is written every 50 ms. The marker must hold exactly "ran" with no second line,
 * so the flow must run only once. The page is added to the shared PageManager and made active for
 * the run, then removed again in the finally block.
 */
package app.categories.fileio.filewatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.categories.fileio.actions.AppendToFileAction;
import app.categories.fileio.events.OnFileChangesEvent;
import app.categories.fileio.msg.FileChangedMsg;
import app.core.api.Api;
import app.core.api.PageManager;
import app.core.objects.TemplatePage;
import app.utils.PubSub;
import app.utils.StateStore;

import com.google.common.eventbus.Subscribe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileWatcherTest {

	@TempDir
	Path dir;
	/**
	 * onFileChanged adds to this list while the test thread reads it, and a copy-on-write list
	 * allows both without locking.
	 */
	private final CopyOnWriteArrayList<String> changedFiles = new CopyOnWriteArrayList<>();

	/**
	 * Guava's EventBus calls this only while the instance is registered, that is, between the
	 * register and unregister calls in changeRunsTheFlow.
	 */
	@Subscribe
	public void onFileChanged(FileChangedMsg msg) {
		changedFiles.add(msg.getFile());
	}

	@Test
	void aChangedFileRunsTheFlowOfItsEventOnce() throws Exception {
		changeRunsTheFlow(false);
	}

	@Test
	void aChangeRunsTheFlowWhileAnotherFileInTheFolderKeepsBeingWritten() throws Exception {
		changeRunsTheFlow(true);
	}

	private void changeRunsTheFlow(boolean busyNeighbour) throws Exception {
		// The temp folder is per test, so the data folder is set again on each call.
		Api.touchPortalBaseDir = dir.toString();
		Path watched = Files.writeString(dir.resolve("watched.txt"), "start");
		Path marker = dir.resolve("marker.txt");

		// A page whose button (1, 1) appends a line to the marker file when the watched file changes.
		TemplatePage page = new TemplatePage();
		page.setTitle("fileWatchTestPage");
		OnFileChangesEvent event = new OnFileChangesEvent();
		// The event is configured with the watched path under "kF". It is added to button (1, 1)
		// before the append action.
		event.fromJsonString(new JSONObject().put("kF", watched.toString()).toString());
		AppendToFileAction flow = new AppendToFileAction();
		flow.fromJsonString(new JSONObject().put("kF", marker.toString()).put("kT", "ran").toString());
		page.getTouchObject(1, 1).getEvents().add(event);
		page.getTouchObject(1, 1).getEvents().add(flow);
		PageManager.getInstance().getPageList().add(page);
		// The test page is made the active page in StateStore before the watcher starts.
		StateStore.getInstance().setString(StateStore.CURRENT_ACTIVE_PAGE, "fileWatchTestPage");

		FileWatcher watcher = new FileWatcher(watched.toFile());
		// As a daemon, a watcher thread that never ends cannot keep the JVM running.
		watcher.setDaemon(true);
		// Another file in the folder, like a log, that is written every 50 ms while the watcher runs.
		Thread neighbour = new Thread(() -> {
			try {
				// When busyNeighbour is false the loop ends at once. Otherwise it keeps writing
				// until the watcher thread is no longer alive, so the join in finally waits for
				// the watcher to end.
				while (busyNeighbour && watcher.isAlive()) {
					Files.writeString(dir.resolve("busy.log"), "line\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
					Thread.sleep(50);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PubSub.get().register(this);
		try {
			watcher.start();
			// The 300 ms give the watcher time to start before the neighbour's writes and the
			// change begin.
			Thread.sleep(300);
			neighbour.start();
			Files.writeString(watched, "changed");

			// Polls for up to 100 × 50 ms = 5 s for the marker. The extra 500 ms that follow give
			// a second, duplicate run time to append before the content is checked.
			for (int i = 0; i < 100 && !Files.exists(marker); i++) {
				Thread.sleep(50);
			}
			Thread.sleep(500);
			assertEquals("ran", Files.readString(marker));
			// The list of received files is printed as the failure message.
			assertTrue(changedFiles.contains(watched.toString()), changedFiles.toString());
		} finally {
			// Stopping, joining, unregistering and removing the page undo what the test added to
			// shared singletons.
			watcher.stopThread();
			neighbour.join();
			PubSub.get().unregister(this);
			PageManager.getInstance().getPageList().remove(page);
		}
	}
}
