package app.core.localevents;

/**
 * Posted when the running instance could not be asked to show itself.
 */
public class RestoreFailedEvent {
}
