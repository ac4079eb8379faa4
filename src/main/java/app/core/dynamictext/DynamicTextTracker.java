package app.core.dynamictext;

import app.core.objects.GridLocation;

/**
 * Follows the dynamic text of one button on the current page. It keeps the raw text with its
 * codes and the text last sent to the device, so only changes are sent.
 */
public class DynamicTextTracker {
	private GridLocation btnLocation = new GridLocation(-1, -1);
	private String text = "";
	private String lastGeneratedText = null;
	private long lastUpdated = 0;

	public void setButtonIndex(int x, int y) {
		btnLocation = new GridLocation(x, y);
	}

	public GridLocation getBtnLocation() {
		return btnLocation;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLastGeneratedText() {
		return lastGeneratedText;
	}

	public void setLastGeneratedText(String lastGeneratedText) {
		this.lastGeneratedText = lastGeneratedText;
	}

	/**
	 * True until the text has been sent once.
	 */
	public boolean needsUpdate() {
		return lastUpdated == 0;
	}

	/**
	 * Records when the text was last sent.
	 */
	public void lastUpdated(long millis) {
		lastUpdated = millis;
	}
}
