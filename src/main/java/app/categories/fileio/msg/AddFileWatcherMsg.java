package app.categories.fileio.msg;

/**
 * Asks the server thread to watch a file for changes. A temporary watcher belongs to the page the
 * device shows and is dropped by RemoveAllFileWatchersMsg; a permanent one serves global events.
 */
public class AddFileWatcherMsg {

	private final String file;
	private final boolean isTemporary;

	/**
	 * A watcher for the events of the current page, so it is temporary.
	 */
	public AddFileWatcherMsg(String file) {
		this(file, true);
	}

	public AddFileWatcherMsg(String file, boolean isTemporary) {
		this.file = file;
		this.isTemporary = isTemporary;
	}

	/**
	 * @return the absolute path of the watched file
	 */
	public String getFile() {
		return file;
	}

	public boolean isTemporary() {
		return isTemporary;
	}
}
