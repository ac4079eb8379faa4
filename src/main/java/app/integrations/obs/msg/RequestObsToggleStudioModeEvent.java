/*
 * Marker message without fields, told apart from others only by type.
 */
package app.integrations.obs.msg;

public class RequestObsToggleStudioModeEvent {
    public RequestObsToggleStudioModeEvent() {}
}
