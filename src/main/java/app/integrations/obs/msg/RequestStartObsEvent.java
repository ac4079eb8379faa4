package app.integrations.obs.msg;

/**
 * Carries no data; asks to (re)start the connection to OBS.
 */
public class RequestStartObsEvent {
	public RequestStartObsEvent() {
	}
}
