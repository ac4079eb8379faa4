package app.integrations.twitch;

import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.States;
import app.core.utilities.Pref;
import app.integrations.twitch.events.TwitchEvent;
import app.integrations.twitch.msg.TwitchChatDisconnectedMessage;
import app.integrations.twitch.msg.TwitchEventMessage;
import app.utils.PubSub;
import app.utils.SettingsUtil;
import app.utils.StateUtils;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedList;

import javax.websocket.DeploymentException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's Twitch account and everything the program asks of Twitch. The login token is entered
 * by the user and kept in the settings under SETTING_TOKEN; Twitch tells whose token it is, which
 * gives the login name and the channel id. At start the chat listener (owned by ServerThread) and
 * the PubSub listener are opened. The channel's title and category, clips, commercials and stream
 * markers go through Twitch's API. The last chat lines are kept for the ${twitch-chatN} and
 * ${twitch-senderN} texts, and the Twitch events on the buttons of the current page run when a
 * matching message comes in.
 * <br><br>
 * Pref.getTwitchHost() points chat, PubSub and API at another server instead of Twitch.
 */
public class TwitchApi {

	/**
	 * SettingsUtil key of the login token the user entered.
	 */
	public static final String SETTING_TOKEN = "twitchToken";

	/**
	 * Chat lines kept, newest first: ${twitch-chat0} to ${twitch-chat4}.
	 */
	private static final int CHAT_LINES_KEPT = 5;

	private static final String CLIP_ADDRESS = "https://clips.twitch.tv/";

	private static final TwitchApi eventRunner = new TwitchApi();
	private static final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
	private static final LinkedList<TwitchIncomingChatMessage> chatLines = new LinkedList<>();

	private static volatile String loginName = "";
	private static volatile String userId = "";
	private static volatile String clientId = "";
	/**
	 * The token the login name and ids belong to, and the last token Twitch refused. Each token is
	 * checked once.
	 */
	private static String validatedToken = "";
	private static String refusedToken = "";
	/**
	 * Guards the login alone. The listeners ask for the login while they connect, which happens
	 * under the class lock.
	 */
	private static final Object loginLock = new Object();

	private static TwitchWebSocketKeepAlive chatListener = null;
	private static TwitchPubSubWebSocket pubSubListener = null;

	private TwitchApi() {
	}

	// ==== account

	/**
	 * @return the login token without the "oauth:" prefix, empty when no account is connected
	 */
	public static String getChatToken() {
		String token = SettingsUtil.getInstance().getSetting(SETTING_TOKEN, "").trim();
		return token.startsWith("oauth:") ? token.substring("oauth:".length()) : token;
	}

	/**
	 * @return the lower-case login of the channel, empty while Twitch has not confirmed the token
	 */
	public static String getLoginName() {
		hasLogin();
		return loginName;
	}

	public static String getUserId() {
		hasLogin();
		return userId;
	}

	/**
	 * The user's own channel, so the same id as the user's.
	 */
	public static String getChannelId() {
		hasLogin();
		return userId;
	}

	/**
	 * Asks Twitch whose token the user entered, once per token.
	 *
	 * @return true when the login name and ids are known
	 */
	private static boolean hasLogin() {
		synchronized (loginLock) {
			return checkLogin();
		}
	}

	private static boolean checkLogin() {
		String token = getChatToken();
		if (token.isEmpty() || token.equals(refusedToken)) {
			return false;
		}
		if (token.equals(validatedToken)) {
			return true;
		}
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(getAddress("id.twitch.tv", "/oauth2/validate")))
					.timeout(Duration.ofSeconds(10)).header("Authorization", "OAuth " + token).GET().build();
			HttpResponse<String> response = http.send(request, BodyHandlers.ofString());
			if (response.statusCode() == 401) {
				refusedToken = token;
				handleNotConnected("Twitch did not accept the login. Please connect your Twitch account again.");
				return false;
			}
			if (response.statusCode() != 200) {
				Logger.get().logError("Twitch", "Checking the Twitch login failed: " + response.statusCode() + " " + response.body());
				return false;
			}
			JSONObject account = new JSONObject(response.body());
			loginName = account.getString("login").toLowerCase();
			userId = account.getString("user_id");
			clientId = account.getString("client_id");
			validatedToken = token;
			Logger.get().log("Twitch", "Logged in to Twitch as " + loginName);
			return true;
		} catch (IOException | InterruptedException | JSONException e) {
			Logger.get().logError("Twitch", "Checking the Twitch login failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Logs in with the token the user just entered and listens to that account as at start: the
	 * chat listener is opened again, and the PubSub listener of the old token ends, which opens a
	 * new one. A refused token is told to the user.
	 *
	 * @return the login name, or empty when Twitch did not accept the token
	 */
	public static String connectAccount() {
		if (!hasLogin()) {
			return "";
		}
		synchronized (TwitchApi.class) {
			if (pubSubListener != null) {
				pubSubListener.kill();
			}
		}
		PubSub.get().post(new TwitchChatDisconnectedMessage());
		return loginName;
	}

	/**
	 * Tells the user that Twitch refused the connection.
	 */
	public static void handleNotConnected(String userMessage) {
		Logger.get().logError("Twitch", userMessage);
		MessageUtil.showErrorMessage("Twitch", userMessage);
	}

	/**
	 * @return the address on Twitch's host, or on the host that stands in for Twitch
	 */
	private static String getAddress(String twitchHost, String path) {
		String host = Pref.get().getTwitchHost();
		return (host.isEmpty() ? "https://" + twitchHost : "http://" + host) + path;
	}

	// ==== listening

	/**
	 * Starts listening to the channel when an account is connected. ServerThread opens the chat
	 * listener when it gets the disconnected message; the PubSub listener follows the chat.
	 */
	public static void startTwitchListening() {
		PubSub.get().register(eventRunner);
		if (getChatToken().isEmpty()) {
			Logger.get().log("Twitch", "No Twitch account connected");
			return;
		}
		PubSub.get().post(new TwitchChatDisconnectedMessage());
	}

	/**
	 * Opens the chat listener, and the PubSub listener when that is not open. A listener that is
	 * still open is returned as it is, so there is only one.
	 *
	 * @return the listener, or null when it could not be opened
	 */
	public static synchronized TwitchWebSocketKeepAlive startTwitchChatListener() {
		if (chatListener != null && !chatListener.isKilled()) {
			return chatListener;
		}
		if (!hasLogin()) {
			return null;
		}
		try {
			chatListener = new TwitchWebSocketKeepAlive();
		} catch (DeploymentException e) {
			return null;
		}
		startTwitchPubSubListener();
		return chatListener;
	}

	/**
	 * Opens the PubSub listener unless one is open. A second open listener would close the first,
	 * and the closed one would ask for yet another.
	 */
	public static synchronized void startTwitchPubSubListener() {
		if ((pubSubListener != null && !pubSubListener.isKilled()) || !hasLogin()) {
			return;
		}
		try {
			pubSubListener = new TwitchPubSubWebSocket("");
			PubSub.get().register(pubSubListener);
		} catch (DeploymentException e) {
			pubSubListener = null;
		}
	}

	/**
	 * @return the PubSub LISTEN request for the topics, with the login token
	 */
	public static JSONObject getTwitchListenJsonObject(String[] topics) {
		JSONObject data = new JSONObject();
		data.put("topics", new JSONArray(topics));
		data.put("auth_token", getChatToken());
		JSONObject listen = new JSONObject();
		listen.put("type", "LISTEN");
		listen.put("nonce", Api.getUniqueId());
		listen.put("data", data);
		return listen;
	}

	/**
	 * @return 1 to 3 for the plans "1000" to "3000"; a Prime sub counts as tier 1; else 0
	 */
	public static int getTierFromSubPlanId(String subPlan) {
		switch (subPlan) {
			case "1000":
			case "Prime":
				return 1;
			case "2000":
				return 2;
			case "3000":
				return 3;
			default:
				return 0;
		}
	}

	// ==== chat lines

	public static void addNewChatMessage(TwitchIncomingChatMessage message) {
		synchronized (chatLines) {
			chatLines.addFirst(message);
			if (chatLines.size() > CHAT_LINES_KEPT) {
				chatLines.removeLast();
			}
		}
	}

	/**
	 * @param index 0 for the newest line
	 * @return the line, or null when there are not that many
	 */
	public static TwitchIncomingChatMessage getChatMessage(int index) {
		synchronized (chatLines) {
			if (index < 0 || index >= chatLines.size()) {
				return null;
			}
			return chatLines.get(index);
		}
	}

	// ==== channel, through Twitch's API

	public static void changeChannelStatus(String status) {
		callTwitch("Setting the stream title", "PATCH", "/channels?broadcaster_id=" + getChannelId(), new JSONObject().put("title", status));
	}

	/**
	 * Sets the stream's category; Twitch names the category's id.
	 */
	public static void changeChannelGameName(String gameName) {
		JSONObject games = callTwitch("Looking up the category", "GET", "/games?name=" + URLEncoder.encode(gameName, StandardCharsets.UTF_8).replace("+", "%20"), null);
		if (games == null) {
			return;
		}
		JSONArray found = games.optJSONArray("data");
		if (found == null || found.isEmpty()) {
			Logger.get().logError("Twitch", "Twitch has no category named " + gameName);
			return;
		}
		callTwitch("Setting the stream category", "PATCH", "/channels?broadcaster_id=" + getChannelId(),
				new JSONObject().put("game_id", found.getJSONObject(0).getString("id")));
	}

	/**
	 * Makes a clip of the stream; its address goes to the state TWITCH_LAST_CLIP_URL.
	 */
	public static void createClip() {
		JSONObject clip = callTwitch("Creating a clip", "POST", "/clips?broadcaster_id=" + getChannelId(), null);
		if (clip != null) {
			String id = clip.getJSONArray("data").getJSONObject(0).getString("id");
			StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_CLIP_URL.id, CLIP_ADDRESS + id);
		}
	}

	/**
	 * @param seconds 30 to 180
	 */
	public static void startCommercial(int seconds) {
		callTwitch("Starting a commercial", "POST", "/channels/commercial", new JSONObject().put("broadcaster_id", getChannelId()).put("length", seconds));
	}

	public static void createStreamMarker(String description) {
		callTwitch("Setting a stream marker", "POST", "/streams/markers", new JSONObject().put("user_id", getUserId()).put("description", description));
	}

	/**
	 * Calls Twitch's API and waits for the answer. Failures are logged.
	 *
	 * @param what what the call does, for the log
	 * @param body sent as JSON, or null
	 * @return the answer, empty when Twitch sent none; null when the call failed
	 */
	private static JSONObject callTwitch(String what, String method, String path, JSONObject body) {
		if (!hasLogin()) {
			Logger.get().logError("Twitch", what + " failed: no Twitch account connected");
			return null;
		}
		try {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(getAddress("api.twitch.tv", "/helix" + path)))
					.timeout(Duration.ofSeconds(10))
					.header("Authorization", "Bearer " + getChatToken())
					.header("Client-Id", clientId);
			if (body == null) {
				request.method(method, BodyPublishers.noBody());
			} else {
				request.header("Content-Type", "application/json").method(method, BodyPublishers.ofString(body.toString()));
			}
			HttpResponse<String> response = http.send(request.build(), BodyHandlers.ofString());
			if (response.statusCode() / 100 != 2) {
				Logger.get().logError("Twitch", what + " failed: " + response.statusCode() + " " + response.body());
				return null;
			}
			Logger.get().log("Twitch", what + ": done");
			return response.body().isBlank() ? new JSONObject() : new JSONObject(response.body());
		} catch (IOException | InterruptedException | JSONException e) {
			Logger.get().logError("Twitch", what + " failed: " + e.getMessage());
			return null;
		}
	}

	// ==== events

	/**
	 * Runs, for every Twitch event on a button of the current page that matches the message, the
	 * actions below it up to the next event, with that button as context.
	 */
	@Subscribe
	public void onTwitchEventMessage(TwitchEventMessage message) {
		StateUtils.runMatchingButtonEvents(event -> event instanceof TwitchEvent && ((TwitchEvent) event).matches(message));
	}
}
