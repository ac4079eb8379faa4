/*
 * Here the program runs the server: XSplitServerThreadManager listens on a free port taken from
 * the preferences, and the XSplit stub process connects to it. Setup asks the stub for its scenes
 * and waits until three scene names reach DataStore. Actions run on the test thread, and each
 * waits for the stub's MODEL line; the current scene and the recording and streaming states come
 * back through StateStore and the state registry. stop waits for the disconnect log line before it
 * cancels the server.
 */
package app.integrations.xsplit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.StubProcess;
import app.core.api.Api;
import app.core.api.DataStore;
import app.core.api.ExecuteFlowThread;
import app.core.api.PageManager;
import app.core.api.actions.BaseAction;
import app.core.objects.TemplatePage;
import app.core.states.StateAwarenessManager;
import app.core.states.States;
import app.core.utilities.Pref;
import app.integrations.xsplit.actions.*;
import app.integrations.xsplit.events.XSplitOnSceneChangeEvent;
import app.utils.StateStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javafx.application.Platform;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XSplit stand-in (stubs/xsplit) connects to the program's XSplit server; its scene list and
 * state changes reach the program, and the XSplit actions reach it.
 */
class XSplitServerThreadManagerTest {

	@TempDir
	static Path dataDir;

	static StubProcess xsplit;
	static XSplitServerThreadManager server;

	@BeforeAll
	static void connect() throws Exception {
		// The program's files, log.txt among them, go to the temporary folder.
		Api.touchPortalBaseDir = dataDir.toString();
		// Platform.startup throws IllegalStateException if the toolkit already runs, and that case
		// is ignored.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyRunning) {
		}
		// The free port is stored in the preferences; the server started below and the stub both
		// use that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Pref.get().setXSplitPort(free.getLocalPort());
		}
		StateAwarenessManager.getInstance().registerStates();
		PageManager.getInstance();
		server = new XSplitServerThreadManager();
		server.start();
		xsplit = new StubProcess("stubs/xsplit/XSplitStub.java", String.valueOf(Pref.get().getXSplitPort()));
		xsplit.await("READY");
		// The scenes command makes the stub send its scene list, and setup waits until all three
		// names have arrived.
		xsplit.send("scenes");
		waitFor(() -> DataStore.getInstance().getXsplitScenesNames().size() == 3);
	}

	/**
	 * The server logs the lost connection; that must be written before the data folder goes.
	 */
	@AfterAll
	static void stop() throws Exception {
		// Closing the stub ends its connection, and the server then logs XSplit disconnected; the
		// wait polls log.txt for that text before the server is cancelled.
		xsplit.close();
		waitFor(() -> {
			try {
				return Files.readString(dataDir.resolve("log.txt")).contains("XSplit disconnected");
			} catch (Exception e) {
				return false;
			}
		});
		server.cancel();
	}

	@Test
	void sceneListReachesDataStore() {
		assertEquals(List.of("Gameplay", "Just Chatting", "Be Right Back"), DataStore.getInstance().getXsplitScenesNames());
		// The scene is looked up as gameplay, in lower case, while the list holds Gameplay.
		assertEquals(List.of("Game capture", "Webcam", "Alerts"), DataStore.getInstance().getXsplitSceneByName("gameplay").getSources());
	}

	@Test
	void actionsReachXSplitAndItsStatesComeBack() throws Exception {
		run(action(XSplitSceneSelectionAction.class, "{'kSc':'Be Right Back'}"), "scene=Be Right Back");
		waitFor(() -> "Be Right Back".equals(StateStore.getInstance().getStringState(StateStore.STATE_ID_ON_XSPLIT_SCENE_CHANGED)));
		// Toggling Webcam in Gameplay hides it, so the stub reports false.
		run(action(XSplitSourceToggleAction.class, "{'kSc':'Gameplay','kS':'Webcam'}"), "visible Gameplay/Webcam=false");
		// kV start starts recording; once the Started state is back, kV toggle stops it.
		run(action(XSplitRecordingAction.class, "{'kV':'start'}"), "recording=true");
		waitFor(() -> "Started".equals(StateAwarenessManager.getInstance().getStateById(States.STATE_XSPLIT_RECORDING.id).get()));
		run(action(XSplitRecordingAction.class, "{'kV':'toggle'}"), "recording=false");

		// Broadcast start and stop take their output from setBroadCastStream;
		// XSplitStreamingAction gets its output from kO and the on or off value from kV.
		XSplitStartBroadcastAction start = new XSplitStartBroadcastAction();
		start.setBroadCastStream("Twitch");
		run(start, "broadcast Twitch=true");
		waitFor(() -> "Started".equals(StateAwarenessManager.getInstance().getStateById(States.STATE_XSPLIT_TWITCH_STREAMING.id).get()));
		XSplitStopBroadcastAction stop = new XSplitStopBroadcastAction();
		stop.setBroadCastStream("Twitch");
		run(stop, "broadcast Twitch=false");
		run(action(XSplitStreamingAction.class, "{'kO':'YouTube','kV':true}"), "broadcast YouTube=true");

		// These three actions need no settings. The mic line is matched only up to mic-muted=,
		// because its value is not checked here, and push to live switches to Just Chatting.
		run(new XSplitToggleMuteVolumeAction(), "speaker-muted=true");
		run(new XSplitToggleMuteMicAction(), "mic-muted=");
		run(new XSplitPushToLive(), "scene=Just Chatting");
	}

	@Test
	void sceneChangeRunsTheButtonsEvent() throws Exception {
		// The page is saved with one button that reacts to scene Gameplay and starts the Facebook
		// broadcast, then reloaded and made active.
		TemplatePage page = new TemplatePage();
		page.setTitle("XSplit events");
		// A button without title, icon or actions is not saved with the page.
		page.getTouchObject(0, 0).setTitle("Gameplay");
		page.getTouchObject(0, 0).addEvent(action(XSplitOnSceneChangeEvent.class, "{'KEY_STATE':'Gameplay'}"));
		page.getTouchObject(0, 0).addEvent(action(XSplitStreamingAction.class, "{'kO':'Facebook','kV':true}"));
		page.save();
		// The pause sits between saving and reloading, so load sees the saved page.
		Thread.sleep(500);
		PageManager.getInstance().load();
		// The finally block sets the active page back to none, so this button does not stay active
		// for the other tests.
		StateStore.getInstance().setString(StateStore.CURRENT_ACTIVE_PAGE, "XSplit events");
		try {
			xsplit.lines.clear();
			xsplit.send("scene Gameplay");
			xsplit.await("MODEL broadcast Facebook=true");
		} finally {
			StateStore.getInstance().setString(StateStore.CURRENT_ACTIVE_PAGE, "none");
		}
	}

	private static BaseAction action(Class<? extends BaseAction> type, String json) throws Exception {
		BaseAction action = type.getConstructor().newInstance();
		action.fromJsonString(json.replace('\'', '"'));
		return action;
	}

	/**
	 * run executes the flow on the test thread. The match uses startsWith, so expectedChange may
	 * be just a prefix of the MODEL line.
	 */
	private static void run(BaseAction action, String expectedChange) throws Exception {
		xsplit.lines.clear();
		new ExecuteFlowThread(new ArrayList<>(List.of(action)), "page", null, false).run();
		xsplit.await(l -> l.startsWith("MODEL " + expectedChange), 10000);
	}

	/**
	 * Polls every 100 ms and fails through assertTrue after 15 seconds.
	 */
	private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.get()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}
}
