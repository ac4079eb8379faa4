package app.integrations.obs.msg;

/**
 * Asks OBS to save a screenshot of a source to filePath, in format (PNG or BMP) at quality
 * (percent).
 */
public class ObsTakeScreenshotMsg {
	private String sourceName;
	private String filePath;
	private String format;
	private int quality;

	public ObsTakeScreenshotMsg(String sourceName, String filePath, String format, int quality) {
		this.sourceName = sourceName;
		this.filePath = filePath;
		this.format = format;
		this.quality = quality;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFormat() {
		return format;
	}

	public int getQuality() {
		return quality;
	}
}
