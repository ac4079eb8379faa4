package app.integrations.obs.msg;

/**
 * Asks OBS for an embedded screenshot of a source, sized outputX by outputY pixels.
 */
public class RequestNewSourceScreenshot {
	private String sourceName;
	private int outputX;
	private int outputY;

	public RequestNewSourceScreenshot(String sourceName, int outputX, int outputY) {
		this.sourceName = sourceName;
		this.outputX = outputX;
		this.outputY = outputY;
	}

	public String getSourceName() {
		return sourceName;
	}

	public int getOutputX() {
		return outputX;
	}

	public int getOutputY() {
		return outputY;
	}
}
