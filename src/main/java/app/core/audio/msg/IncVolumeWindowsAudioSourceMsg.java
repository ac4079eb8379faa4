package app.core.audio.msg;

import app.core.audio.WindowsAudioApi;

/**
 * Raises or lowers the volume of one Windows audio source by a step; the result stays within 0 to 100.
 */
public class IncVolumeWindowsAudioSourceMsg {
	private String sourceId;
	private int sourceType;
	private int step;

	/**
	 * @param sourceId the endpoint id of the source, empty when no source was chosen
	 * @param sourceType 0 for an output, 1 for an input
	 * @param step the change of the volume, negative to lower it
	 */
	public IncVolumeWindowsAudioSourceMsg(String sourceId, int sourceType, int step) {
		this.sourceId = sourceId;
		this.sourceType = sourceType;
		this.step = step;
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

	public int getStep() {
		return step;
	}
}
