/*
 * Has no fields, so the class itself is the whole message.
 */
package app.integrations.obs.msg;

public class RequestObsEnableStudioModeEvent {
    public RequestObsEnableStudioModeEvent() {}
}
