package app.core.localevents;

/**
 * Posted after a page was saved, so the page manager reloads that page from disk.
 */
public class RefreshPageManagerEvent {

	private final String title;

	public RefreshPageManagerEvent(String title) {
		this.title = title;
	}

	/**
	 * @return title of the saved page
	 */
	public String getTitle() {
		return title;
	}
}
