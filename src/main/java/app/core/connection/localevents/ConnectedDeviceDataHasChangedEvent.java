package app.core.connection.localevents;

/**
 * Posted when the connection state or the data of the connected device has changed, so the
 * connection indicator and the device preview can be redrawn.
 */
public class ConnectedDeviceDataHasChangedEvent {

}
