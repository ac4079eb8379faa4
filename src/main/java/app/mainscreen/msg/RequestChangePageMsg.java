package app.mainscreen.msg;

/** Asks the pages screen to show another page. */
public class RequestChangePageMsg {

	private final String pagename;

	public RequestChangePageMsg(String pagename) {
		this.pagename = pagename;
	}

	public String getPagename() {
		return pagename;
	}
}
