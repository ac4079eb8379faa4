package app.categories.fileio.msg;

/**
 * Posted by a FileWatcher each time its file was created or changed, so that the global events
 * waiting for that file can run their flows.
 */
public class FileChangedMsg {

	private final String file;

	public FileChangedMsg(String file) {
		this.file = file;
	}

	/**
	 * @return the absolute path of the changed file
	 */
	public String getFile() {
		return file;
	}
}
