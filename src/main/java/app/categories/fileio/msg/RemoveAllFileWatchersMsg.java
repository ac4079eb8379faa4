package app.categories.fileio.msg;

/**
 * Asks the server thread to stop every temporary (page) file watcher.
 */
public class RemoveAllFileWatchersMsg {

}
