package app.core.audio.msg;

import app.core.audio.WindowsAudioApi;

/**
 * Mutes, unmutes or toggles the mute of one Windows audio source.
 */
public class ToggleMuteWindowsAudioSourceMsg {
	private String sourceId;
	private int sourceType;
	private int state;

	/**
	 * @param sourceId the endpoint id of the source, empty when no source was chosen
	 * @param sourceType 0 for an output, 1 for an input
	 * @param state 0 toggles, 1 mutes, 2 unmutes
	 */
	public ToggleMuteWindowsAudioSourceMsg(String sourceId, int sourceType, int state) {
		this.sourceId = sourceId;
		this.sourceType = sourceType;
		this.state = state;
		// The audio api applies this message, so it must be listening before the message is
		// posted.
		WindowsAudioApi.get();
	}

	public String getSourceId() {
		return sourceId;
	}

	public int getSourceType() {
		return sourceType;
	}

	public int getState() {
		return state;
	}
}
