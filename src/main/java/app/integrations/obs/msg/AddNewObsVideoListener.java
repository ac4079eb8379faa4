package app.integrations.obs.msg;

/**
 * Asks for a thread that shows the live image of an OBS source on the button at column x, row y
 * of the current page, refreshed every interval milliseconds in the given quality.
 */
public class AddNewObsVideoListener {
	private int x;
	private int y;
	private String sourceName;
	private long interval;
	private String quality;

	public AddNewObsVideoListener(int x, int y, String sourceName, long interval, String quality) {
		this.x = x;
		this.y = y;
		this.sourceName = sourceName;
		this.interval = interval;
		this.quality = quality;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getSourceName() {
		return sourceName;
	}

	public long getInterval() {
		return interval;
	}

	public String getQuality() {
		return quality;
	}
}
