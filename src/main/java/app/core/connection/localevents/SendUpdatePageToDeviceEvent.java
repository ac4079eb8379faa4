package app.core.connection.localevents;

/**
 * Marks that a page update is about to be sent to the device. The sender sends the page itself.
 */
public class SendUpdatePageToDeviceEvent {

}
