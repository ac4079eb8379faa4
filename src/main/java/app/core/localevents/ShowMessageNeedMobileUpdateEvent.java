package app.core.localevents;

/**
 * Posted when the connected device runs an app version older than the minimum this program needs.
 */
public class ShowMessageNeedMobileUpdateEvent {
}
