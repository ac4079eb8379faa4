package app.core.dynamictext.msg;

/**
 * The button at x, y of the current page has dynamic text that must be kept up to date.
 */
public class PageHasUpdaterEvent {
	private int x;
	private int y;
	private String text;

	public PageHasUpdaterEvent(int x, int y, String text) {
		this.x = x;
		this.y = y;
		this.text = text;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * The raw text with its dynamic text codes.
	 */
	public String getText() {
		return text;
	}
}
