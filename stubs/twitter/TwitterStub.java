// Stand-in for the Twitter API, for runs and tests without Twitter: it takes a tweet
// (POST /2/tweets, JSON {"text"}) and a profile name change (POST /1.1/account/update_profile.json,
// form name=), each only when its OAuth 1.0a HMAC-SHA1 signature matches the credentials it was
// started with, and keeps the account's tweets and name.
// Start: java -cp "$(cat cp.txt)" stubs/twitter/TwitterStub.java [port=8090] [consumerKey=ck]
//        [consumerSecret=cs] [accessToken=at] [accessTokenSecret=ats]
// then use http://127.0.0.1:PORT as the API address. Prints READY once it listens, "<- " + every
// request, "MODEL tweet #N=TEXT" / "MODEL name=NAME" for every change, "REFUSED ..." otherwise.
// Commands on stdin: quit
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Requests are checked against the four credentials given at start, and tweets and the name are
 * kept only in memory. Tweet ids count up from 1001, unlike Twitter's own ids.
 */
public class TwitterStub {

	private static String consumerKey;
	private static String consumerSecret;
	private static String accessToken;
	private static String accessTokenSecret;
	private static final List<String> tweets = new ArrayList<>();
	private static String name = "Stand-in account";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		consumerKey = args.length > 1 ? args[1] : "ck";
		consumerSecret = args.length > 2 ? args[2] : "cs";
		accessToken = args.length > 3 ? args[3] : "at";
		accessTokenSecret = args.length > 4 ? args[4] : "ats";

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TwitterStub::handle);
		server.start();
		System.out.println("READY");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().equals("quit")) {
				break;
			}
		}
		server.stop(0);
		System.exit(0);
	}

	private static synchronized void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			System.out.println("<- " + exchange.getRequestMethod() + " " + path + " " + body);

			Map<String, String> form = new TreeMap<>();
			if (contentType.startsWith("application/x-www-form-urlencoded")) {
				for (String pair : body.split("&")) {
					String[] kv = pair.split("=", 2);
					form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
			// The URL is rebuilt as http plus Host and path, and query parameters never enter the
			// signature, where OAuth 1.0a as Twitter checks it includes them.
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
			String problem = checkSignature(exchange.getRequestMethod(), url, form, exchange.getRequestHeaders().getFirst("Authorization"));
			if (problem != null) {
				System.out.println("REFUSED " + problem);
				answer(exchange, 401, new JSONObject().put("errors", new org.json.JSONArray().put(new JSONObject().put("code", 32).put("message", "Could not authenticate you."))));
			} else if (exchange.getRequestMethod().equals("POST") && path.equals("/2/tweets")) {
				String text = new JSONObject(body).getString("text");
				// Any text is accepted, with no length limit and no duplicate check, where Twitter
				// refuses overlong and repeated tweets.
				tweets.add(text);
				System.out.println("MODEL tweet #" + tweets.size() + "=" + text);
				answer(exchange, 201, new JSONObject().put("data", new JSONObject().put("id", String.valueOf(1000 + tweets.size())).put("text", text)));
			} else if (exchange.getRequestMethod().equals("POST") && path.equals("/1.1/account/update_profile.json") && form.containsKey("name")) {
				name = form.get("name");
				System.out.println("MODEL name=" + name);
				answer(exchange, 200, new JSONObject().put("name", name).put("screen_name", "standin"));
			} else {
				answer(exchange, 404, new JSONObject().put("errors", new org.json.JSONArray().put(new JSONObject().put("code", 34).put("message", "Sorry, that page does not exist."))));
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		} finally {
			exchange.close();
		}
	}

	/**
	 * @return why the request's OAuth header does not fit, or null when it does
	 */
	private static String checkSignature(String method, String url, Map<String, String> form, String header) throws Exception {
		if (header == null || !header.startsWith("OAuth ")) {
			return "no OAuth header";
		}
		Map<String, String> oauth = new TreeMap<>();
		Matcher m = Pattern.compile("([a-z_]+)=\"([^\"]*)\"").matcher(header);
		while (m.find()) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		// Only the key, token and signature are checked here, while Twitter also rejects stale
		// oauth_timestamp values and reused nonces.
		if (!consumerKey.equals(oauth.get("oauth_consumer_key")) || !accessToken.equals(oauth.get("oauth_token"))) {
			return "unknown consumer key or token";
		}
		String signature = oauth.remove("oauth_signature");
		Map<String, String> all = new TreeMap<>();
		oauth.forEach((k, v) -> all.put(encode(k), encode(v)));
		form.forEach((k, v) -> all.put(encode(k), encode(v)));
		StringBuilder parameters = new StringBuilder();
		all.forEach((k, v) -> parameters.append(parameters.length() == 0 ? "" : "&").append(k).append('=').append(v));
		String base = method + "&" + encode(url) + "&" + encode(parameters.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(accessTokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		return expected.equals(signature) ? null : "wrong signature";
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static void answer(HttpExchange exchange, int code, JSONObject json) throws Exception {
		byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}
}
