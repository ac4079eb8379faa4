package app.core.localevents;

/**
 * Asks the main window to stop the plugins and end the program.
 */
public class CloseAppGracefullyEvent {
}
