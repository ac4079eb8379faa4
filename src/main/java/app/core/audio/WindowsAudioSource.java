package app.core.audio;

/**
 * One audio endpoint of Windows: a playback (output) or recording (input) device.
 */
public class WindowsAudioSource {
	private String id;
	private String name;

	/**
	 * @param id the endpoint id Windows gives the device
	 * @param name the name Windows shows for the device
	 */
	public WindowsAudioSource(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
