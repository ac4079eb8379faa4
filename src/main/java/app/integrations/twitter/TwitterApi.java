package app.integrations.twitter;

import app.core.logging.Logger;
import app.core.utilities.Pref;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Posts to the Twitter API for the account whose credentials are in the settings (consumer key and
 * secret of the app, access token and secret of the account). Every request is signed with OAuth
 * 1.0a (HMAC-SHA1). The API's base address is a setting too.
 */
public class TwitterApi {

	private static final int TIMEOUT = 10000;
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Posts a tweet.
	 *
	 * @return true when Twitter took it
	 */
	public static boolean tweet(String text) {
		String url = Pref.get().getTwitterApiUrl() + "/2/tweets";
		return post(url, "application/json", new JSONObject().put("text", text).toString(), new TreeMap<>());
	}

	/**
	 * Changes the name shown on the account's profile.
	 *
	 * @return true when Twitter took it
	 */
	public static boolean updateProfileName(String name) {
		String url = Pref.get().getTwitterApiUrl() + "/1.1/account/update_profile.json";
		Map<String, String> form = new TreeMap<>();
		form.put("name", name);
		return post(url, "application/x-www-form-urlencoded", "name=" + encode(name), form);
	}

	/**
	 * @param formParameters the parameters of a form body, which are part of the signature; a JSON
	 *        body is not
	 */
	private static boolean post(String url, String contentType, String body, Map<String, String> formParameters) {
		Pref pref = Pref.get();
		if (pref.getTwitterConsumerKey().isEmpty() || pref.getTwitterAccessToken().isEmpty()) {
			Logger.get().logError(Logger.TAG_TWITTER, "No Twitter account is set up in the settings");
			return false;
		}
		HttpURLConnection connection = null;
		try {
			String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			String authorization = getAuthorizationHeader("POST", url, formParameters, pref.getTwitterConsumerKey(), pref.getTwitterConsumerSecret(),
					pref.getTwitterAccessToken(), pref.getTwitterAccessTokenSecret(), nonce, timestamp);

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Authorization", authorization);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			int code = connection.getResponseCode();
			if (code >= 300) {
				InputStream error = connection.getErrorStream();
				String answer = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
				Logger.get().logError(Logger.TAG_TWITTER, "Twitter answered " + code + " to " + url + ": " + answer);
				return false;
			}
			connection.getInputStream().readAllBytes();
			return true;
		} catch (Exception e) {
			Logger.get().logError(Logger.TAG_TWITTER, "POST " + url + " failed: " + e.getMessage());
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Builds the OAuth 1.0a Authorization header. The signature base is the method, the address
	 * and the sorted, encoded oauth_* and request parameters; its HMAC-SHA1 key is the encoded
	 * consumer secret and token secret joined by "&".
	 */
	static String getAuthorizationHeader(String method, String url, Map<String, String> requestParameters, String consumerKey, String consumerSecret,
			String token, String tokenSecret, String nonce, String timestamp) throws Exception {
		Map<String, String> oauth = new TreeMap<>();
		oauth.put("oauth_consumer_key", consumerKey);
		oauth.put("oauth_nonce", nonce);
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_timestamp", timestamp);
		oauth.put("oauth_token", token);
		oauth.put("oauth_version", "1.0");

		Map<String, String> all = new TreeMap<>();
		for (Map.Entry<String, String> entry : oauth.entrySet()) {
			all.put(encode(entry.getKey()), encode(entry.getValue()));
		}
		for (Map.Entry<String, String> entry : requestParameters.entrySet()) {
			all.put(encode(entry.getKey()), encode(entry.getValue()));
		}
		StringBuilder parameters = new StringBuilder();
		for (Map.Entry<String, String> entry : all.entrySet()) {
			parameters.append(parameters.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		String base = method + "&" + encode(url) + "&" + encode(parameters.toString());

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		oauth.put("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))));

		StringBuilder header = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> entry : oauth.entrySet()) {
			header.append(header.length() == 6 ? "" : ", ").append(encode(entry.getKey())).append("=\"").append(encode(entry.getValue())).append('"');
		}
		return header.toString();
	}

	/**
	 * Percent-encodes as RFC 3986 asks: everything but letters, digits and "-._~".
	 */
	static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
