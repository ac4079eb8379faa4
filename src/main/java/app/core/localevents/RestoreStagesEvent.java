package app.core.localevents;

/**
 * Asks the main window to show itself again, for example when a second instance was started.
 */
public class RestoreStagesEvent {
}
