/*
 * Supplies the POST request behind HttpRequestAction's send hook. It writes the body as UTF-8,
 * reads the full answer as UTF-8 and returns it, or it logs and returns "" when the status is 400
 * or more or the connection fails.
 */
package app.categories.http.actions;

import app.core.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends an HTTP POST request with a body of the chosen content type; the answer can go into a
 * custom state. An error answer (400 and up) counts as no answer, as with GET and PUT.
 */
public class HttpPostAction extends HttpRequestAction {

	public static final String TYPE = "HTTP_POST_ACTION";

	public HttpPostAction() {
		super(TYPE, "HTTP Post", "POST");
	}

	@Override
	protected String send(String url, String body, String contentType) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			// A blank or null content type falls back to DEFAULT_CONTENT_TYPE; " text/plain "
			// becomes "text/plain; charset=UTF-8".
			connection.setRequestProperty("Content-Type", (contentType == null || contentType.trim().isEmpty() ? DEFAULT_CONTENT_TYPE : contentType.trim()) + "; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// The output stream is closed above before getResponseCode, which waits for the
			// answer.
			int code = connection.getResponseCode();
			if (code >= 400) {
				Logger.get().logError("HTTP Request", "POST " + url + " answered " + code);
				// The error body is closed unread.
				InputStream err = connection.getErrorStream();
				if (err != null) {
					err.close();
				}
				connection.disconnect();
				return "";
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// transferTo reads until the stream ends, so the whole answer is held in memory.
				in.transferTo(bytes);
				return bytes.toString(StandardCharsets.UTF_8);
			}
		} catch (IOException | IllegalArgumentException e) {
			Logger.get().logError("HTTP Request", "Could not send POST to " + url + ": " + e.getMessage());
			return "";
		}
	}
}
