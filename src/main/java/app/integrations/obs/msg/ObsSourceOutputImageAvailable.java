package app.integrations.obs.msg;

/**
 * A screenshot of an OBS source has arrived. img is the bare base64 PNG, without the data URL
 * prefix.
 */
public class ObsSourceOutputImageAvailable {
	private String source;
	private String img;

	public ObsSourceOutputImageAvailable(String source, String img) {
		this.source = source;
		this.img = img;
	}

	public String getSource() {
		return source;
	}

	public String getImg() {
		return img;
	}
}
