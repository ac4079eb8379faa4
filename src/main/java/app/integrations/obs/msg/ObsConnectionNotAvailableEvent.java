package app.integrations.obs.msg;

/**
 * Carries no data; tells that a request could not be sent because there is no OBS connection.
 */
public class ObsConnectionNotAvailableEvent {
	public ObsConnectionNotAvailableEvent() {
	}
}
