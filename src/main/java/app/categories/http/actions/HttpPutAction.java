package app.categories.http.actions;

import app.utils.HttpUtils;

/**
 * Sends an HTTP PUT request with a JSON body; the answer can go into a custom state.
 */
public class HttpPutAction extends HttpRequestAction {

	public static final String TYPE = "HTTP_PUT_ACTION";

	public HttpPutAction() {
		super(TYPE, "HTTP Put", "PUT");
	}

	@Override
	protected String send(String url, String body, String contentType) {
		return HttpUtils.doPutRequest(url, body);
	}
}
