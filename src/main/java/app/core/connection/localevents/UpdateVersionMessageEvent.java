package app.core.connection.localevents;

/**
 * Posted for every message of a device, after its data (and so its upgrades) has been stored.
 */
public class UpdateVersionMessageEvent {

}
