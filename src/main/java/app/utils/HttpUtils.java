package app.utils;

import app.core.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP requests for actions. Errors are logged and give an empty answer.
 */
public class HttpUtils {

	private static final int TIMEOUT = 10000;

	/**
	 * Does a GET request.
	 *
	 * @return the body of the answer read as UTF-8, or "" when the request failed
	 */
	public static String doGetRequestUtf8(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, "GET");
			return readBody(connection);
		} catch (Exception e) {
			Logger.get().logError(Logger.TAG_HTTP, "GET " + url + " failed: " + e.getMessage());
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Does a PUT request with a JSON body.
	 *
	 * @return the body of the answer, or "" when the request failed
	 */
	public static String doPutRequest(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, "PUT");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			return readBody(connection);
		} catch (Exception e) {
			Logger.get().logError(Logger.TAG_HTTP, "PUT " + url + " failed: " + e.getMessage());
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		if (code >= 400) {
			Logger.get().logError(Logger.TAG_HTTP, connection.getRequestMethod() + " " + connection.getURL() + " answered " + code);
			return "";
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
