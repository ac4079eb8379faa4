package app.integrations.obs.msg;

/**
 * Carries no data; asks to stop every thread that shows an OBS source as a button icon.
 */
public class ClearObsVideoThreads {
	public ClearObsVideoThreads() {
	}
}
