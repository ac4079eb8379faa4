/*
 * Drives the play and stop media actions against a local HTTP server and records the requests they
 * post on the PubSub bus. The test subscribes itself to play and stop request events and serves a
 * four-byte body at /sound.mp3. It then runs both actions and checks the order and content of the
 * posted events, the User-Agent the fetch sent, and that the server thread holds no media players.
 * Cleanup unregisters the server thread and the test from the bus and stops the HTTP server.
 */
package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.categories.media.actions.PlayAudioAction;
import app.categories.media.actions.StopAudioAction;
import app.categories.media.localevents.RequestPlayAudioEvent;
import app.categories.media.localevents.RequestStopAudioEvent;
import app.core.api.Api;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media actions post their requests and the server thread's players take them: a sound given
 * by URL is first fetched from the (local) server. This machine has no audio output, so JavaFX
 * cannot create the player itself; the test stops short of that.
 */
class AudioActionsTest {

	@TempDir
	Path dir;
	/**
	 * A copy-on-write list, because events may be delivered on another thread while the test reads
	 * the list.
	 */
	private final CopyOnWriteArrayList<Object> requests = new CopyOnWriteArrayList<>();

	@Subscribe
	public void onPlay(RequestPlayAudioEvent event) {
		requests.add(event);
	}

	@Subscribe
	public void onStop(RequestStopAudioEvent event) {
		requests.add(event);
	}

	@Test
	void playFetchesTheSoundForTheServerThreadAndStopEndsAll() throws Exception {
		// The data folder has to point at the temp dir before the server thread is constructed.
		Api.touchPortalBaseDir = dir.toString();
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// the toolkit runs already
		}
		CopyOnWriteArrayList<String> agents = new CopyOnWriteArrayList<>();
		// Port 0 lets the OS pick a free port, which is read back through getAddress when the URL
		// is built.
		HttpServer sounds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sounds.createContext("/sound.mp3", exchange -> {
			agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
			// The content length of 4 matches the four zero bytes written next.
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write(new byte[4]);
			exchange.close();
		});
		sounds.start();

		ServerThread server = new ServerThread();
		PubSub.get().register(this);
		try {
			PlayAudioAction play = new PlayAudioAction();
			// The second argument, 40, is the volume percentage that the play request must carry.
			play.setAudio("http://127.0.0.1:" + sounds.getAddress().getPort() + "/sound.mp3", 40);
			play.doAction();
			new StopAudioAction().doAction();

			// Exactly two events are expected, play first and then stop, in the order the actions
			// ran.
			assertEquals(2, requests.size());
			assertEquals(40, ((RequestPlayAudioEvent) requests.get(0)).getVolumePercentage());
			assertTrue(requests.get(1) instanceof RequestStopAudioEvent);
			// The first fetch of the sound URL must carry the application's own User-Agent string.
			assertEquals("TouchPortal", agents.get(0));
			assertEquals(0, server.mediaplayers.size());
		} finally {
			// Unregistering the server thread as well keeps events posted by later tests from
			// reaching it.
			PubSub.get().unregister(server);
			PubSub.get().unregister(this);
			sounds.stop(0);
		}
	}
}
