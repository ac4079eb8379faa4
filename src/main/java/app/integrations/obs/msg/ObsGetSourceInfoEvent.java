package app.integrations.obs.msg;

/**
 * Asks OBS for the properties of the source with this name.
 */
public class ObsGetSourceInfoEvent {
	private String sourceName;

	public ObsGetSourceInfoEvent(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getSourceName() {
		return sourceName;
	}
}
