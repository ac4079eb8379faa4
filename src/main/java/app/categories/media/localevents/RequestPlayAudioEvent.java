package app.categories.media.localevents;

/**
 * Asks the server thread to play an audio file or an http(s) URL at a volume of 0 to 100 percent.
 */
public class RequestPlayAudioEvent {

	private final String audioFile;
	private final int volumePercentage;

	public RequestPlayAudioEvent(String audioFile, int volumePercentage) {
		this.audioFile = audioFile;
		this.volumePercentage = volumePercentage;
	}

	public String getAudioFile() {
		return audioFile;
	}

	public int getVolumePercentage() {
		return volumePercentage;
	}
}
