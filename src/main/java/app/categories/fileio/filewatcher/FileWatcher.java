package app.categories.fileio.filewatcher;

import app.categories.fileio.events.OnFileChangesEvent;
import app.categories.fileio.msg.FileChangedMsg;
import app.core.logging.Logger;
import app.utils.PubSub;
import app.utils.StateUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.TimeUnit;

/**
 * Watches one file through a WatchService on its folder. Each time the file is created or changed,
 * the flows of the matching OnFileChangesEvents on the device's current page run, and a
 * FileChangedMsg is posted for the global events.
 */
public class FileWatcher extends Thread {

	/**
	 * Events that follow each other within this time count as one change, so a writer that
	 * truncates and then writes starts the flows once, after it is done.
	 */
	private static final long SETTLE_TIME_MS = 150;

	private final File file;
	private volatile boolean isRunning = true;
	private volatile WatchService watchService;

	public FileWatcher(File file) {
		this.file = file;
		setName("FileWatcher " + file.getName());
	}

	public File getFile() {
		return file;
	}

	/**
	 * Ends the watching; run() returns shortly after.
	 */
	public void stopThread() {
		isRunning = false;
		WatchService service = watchService;
		if (service != null) {
			try {
				service.close();
			} catch (IOException e) {
				// closing is all that is left to do
			}
		}
	}

	@Override
	public void run() {
		File folder = file.getAbsoluteFile().getParentFile();
		if (folder == null || !folder.isDirectory()) {
			Logger.get().logError("File Input/Output", "Cannot watch " + file.getAbsolutePath() + ", its folder does not exist.");
			return;
		}

		try (WatchService service = FileSystems.getDefault().newWatchService()) {
			watchService = service;
			folder.toPath().register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
			if (!isRunning) {
				return;
			}

			while (isRunning) {
				WatchKey key = service.take();
				boolean changed = concernsFile(key);
				key.reset();
				if (!changed) {
					continue;
				}

				// Fold the rest of this burst of events into the same change.
				WatchKey next;
				long settleEnd = System.currentTimeMillis() + SETTLE_TIME_MS;
				long wait;
				while ((wait = settleEnd - System.currentTimeMillis()) > 0
						&& (next = service.poll(wait, TimeUnit.MILLISECONDS)) != null) {
					if (concernsFile(next)) {
						settleEnd = System.currentTimeMillis() + SETTLE_TIME_MS;
					}
					next.reset();
				}

				if (isRunning) {
					onFileChanged();
				}
			}
		} catch (ClosedWatchServiceException | InterruptedException e) {
			// stopThread was called
		} catch (IOException e) {
			Logger.get().logError("File Input/Output", "Cannot watch " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	private boolean concernsFile(WatchKey key) {
		boolean result = false;
		for (WatchEvent<?> event : key.pollEvents()) {
			if (event.context() instanceof Path && ((Path) event.context()).toString().equalsIgnoreCase(file.getName())) {
				result = true;
			}
		}
		return result;
	}

	private void onFileChanged() {
		String path = file.getAbsolutePath();
		Logger.get().log("File Input/Output", "File changed: " + path);
		runPageEvents(path);
		PubSub.get().post(new FileChangedMsg(path));
	}

	/**
	 * Starts the flow of every OnFileChangesEvent for this file on the device's current page. A
	 * flow is the list of actions that follow the event, up to the next event of the button.
	 */
	private static void runPageEvents(String path) {
		StateUtils.runMatchingButtonEvents(event -> event instanceof OnFileChangesEvent && ((OnFileChangesEvent) event).getFilePath().equalsIgnoreCase(path));
	}
}
