/*
 * Starts a Twitter stub process with the port and four credential values, points the preferences
 * at it, and posts through actions and through TwitterApi.tweet. The stub prints MODEL lines for
 * accepted changes and a REFUSED line for a request it rejects. aWrongSecretIsRefused puts a wrong
 * access token secret in the preferences and restores it in finally, so the other test works
 * whatever the order.
 */
package app.integrations.twitter;

import static org.junit.jupiter.api.Assertions.assertFalse;

import app.StubProcess;
import app.core.api.Api;
import app.core.api.ExecuteFlowThread;
import app.core.api.actions.BaseAction;
import app.core.utilities.Pref;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Posts to the Twitter stand-in (stubs/twitter), which takes only correctly signed requests.
 */
class TwitterApiTest {

	@TempDir
	static Path dataDir;

	static StubProcess twitter;

	@BeforeAll
	static void start() throws Exception {
		// The program's files, its log among them, go to the temporary folder.
		Api.touchPortalBaseDir = dataDir.toString();
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		// The stub gets the same four credentials that the preferences receive below, and it
		// checks each request's signature against them.
		twitter = new StubProcess("stubs/twitter/TwitterStub.java", String.valueOf(port), "key", "key secret", "token", "token secret");
		twitter.await("READY");
		Pref.get().setTwitterApiUrl("http://127.0.0.1:" + port);
		Pref.get().setTwitterConsumerKey("key");
		Pref.get().setTwitterConsumerSecret("key secret");
		Pref.get().setTwitterAccessToken("token");
		Pref.get().setTwitterAccessTokenSecret("token secret");
	}

	@AfterAll
	static void stop() throws Exception {
		twitter.close();
	}

	@Test
	void tweetAndProfileNameReachTwitter() throws Exception {
		// The texts contain %, &, +, brackets, * and ~, which must be encoded the same way on both
		// sides for the signature to match.
		run(TwitterTweetAction.class, "Going live! 100% fun & games (+more)*~", "MODEL tweet #");
		run(TwitterSetProfileNameAction.class, "Streamer [live] 100% & more", "MODEL name=Streamer [live] 100% & more");
	}

	@Test
	void aWrongSecretIsRefused() throws Exception {
		try {
			Pref.get().setTwitterAccessTokenSecret("wrong");
			// tweet reports the refusal by returning false, and the stub names its reason.
			assertFalse(TwitterApi.tweet("never shown"));
			twitter.await("REFUSED wrong signature");
		} finally {
			Pref.get().setTwitterAccessTokenSecret("token secret");
		}
	}

	private static void run(Class<? extends BaseAction> type, String text, String expected) throws Exception {
		BaseAction action = type.getConstructor().newInstance();
		// JSONObject builds the kT value, so the text is escaped without the quote replacement the
		// other tests use.
		action.fromJsonString(new org.json.JSONObject().put("kT", text).toString());
		twitter.lines.clear();
		new ExecuteFlowThread(new ArrayList<>(List.of(action)), "page", null, false).run();
		// The line must start with the expected prefix and end with the text's last ten
		// characters, which for the tweet are " (+more)*~". A text shorter than ten characters
		// would make substring throw.
		twitter.await(l -> l.startsWith(expected) && l.endsWith(text.substring(text.length() - 10)), 10000);
	}
}
