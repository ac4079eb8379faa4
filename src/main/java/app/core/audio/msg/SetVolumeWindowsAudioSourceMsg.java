package app.core.audio.msg;

import app.core.audio.WindowsAudioApi;

/**
 * Sets the volume of one Windows audio source, 0 to 100.
 */
public class SetVolumeWindowsAudioSourceMsg {
	private String sourceId;
	private int sourceType;
	private int volume;

	/**
	 * @param sourceId the endpoint id of the source, empty when no source was chosen
	 * @param sourceType 0 for an output, 1 for an input
	 * @param volume the new volume, 0 to 100
	 */
	public SetVolumeWindowsAudioSourceMsg(String sourceId, int sourceType, int volume) {
		this.sourceId = sourceId;
		this.sourceType = sourceType;
		this.volume = volume;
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

	public int getVolume() {
		return volume;
	}
}
