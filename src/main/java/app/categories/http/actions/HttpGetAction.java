package app.categories.http.actions;

import app.utils.HttpUtils;

/**
 * Sends an HTTP GET request; the answer can go into a custom state.
 */
public class HttpGetAction extends HttpRequestAction {

	public static final String TYPE = "HTTP_GET_ACTION";

	public HttpGetAction() {
		super(TYPE, "HTTP Get", "GET");
	}

	@Override
	protected String send(String url, String body, String contentType) {
		return HttpUtils.doGetRequestUtf8(url);
	}
}
