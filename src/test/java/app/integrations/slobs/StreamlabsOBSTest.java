/*
 * Starts a Streamlabs stub process on a free local port, points the preferences at it and lets the
 * program connect, then checks what reaches the program and what its actions change. The stub
 * prints lines into its lines list, and a line starting with MODEL records a change to its model.
 * Each check clears the list, runs an action or sends a message, then waits for one such line. All
 * tests share the one connection made in connect, and stop waits for the reconnect log line before
 * the temporary folder is removed.
 */
package app.integrations.slobs;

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
import app.integrations.slobs.v2.StreamlabsOBS;
import app.integrations.slobs.v2.actions.*;
import app.integrations.slobs.v2.events.OnSlobsSceneSelected;
import app.integrations.slobs.v2.events.OnSlobsSourceVisibilityEvent;
import app.utils.StateStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Connects to the Streamlabs stand-in (stubs/slobs) as the program does at start, and runs the
 * Streamlabs actions and events against it.
 */
class StreamlabsOBSTest {

	/**
	 * JUnit creates this folder before connect runs, and connect makes it the program's base
	 * directory, so log.txt is written here.
	 */
	@TempDir
	static Path dataDir;

	static StubProcess slobs;

	@BeforeAll
	static void connect() throws Exception {
		// Set first, so that files the program writes later, log.txt among them, go to the
		// temporary folder.
		Api.touchPortalBaseDir = dataDir.toString();
		int port;
		// Binding port 0 makes the system pick a free port; the socket is closed again at once so
		// the stub can bind that same port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		slobs = new StubProcess("stubs/slobs/SlobsStub.java", String.valueOf(port), "token-1");
		// Blocks until the stub prints READY, so the program does not try to connect before the
		// stub listens.
		slobs.await("READY");
		// Host, port and token are set before StreamlabsOBS.get() below, which makes the
		// connection with them.
		Pref.get().setSlobsHost("127.0.0.1");
		Pref.get().setSlobsPort(port);
		Pref.get().setSlobsToken("token-1");
		// The state registry and the page manager exist before the connection starts; tests read
		// STATE_SLOBS_STREAMING through the registry.
		StateAwarenessManager.getInstance().registerStates();
		PageManager.getInstance();
		StreamlabsOBS.get();
		// The scene name Main reaching StateStore shows that the connection is up and the scenes
		// are read, so no test starts before that.
		waitFor(() -> "Main".equals(StateStore.getInstance().getStringState(StateStore.STATE_ID_ON_SLOBS_SCENE_CHANGED)));
	}

	/**
	 * The program keeps trying to reconnect; its one log line about that must be written before
	 * the data folder goes.
	 */
	@AfterAll
	static void stop() throws Exception {
		// Closing the stub drops the connection. waitFor then polls log.txt until the text appears
		// or 15 seconds pass; a read error, such as a file that does not exist yet, counts as not
		// yet.
		slobs.close();
		waitFor(() -> {
			try {
				return Files.readString(dataDir.resolve("log.txt")).contains("Streamlabs is not reachable");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	void sceneListAndOutputStatesAreRead() {
		// The expected values are the stub's model: two scenes, the first with two children, two
		// audio sources, and streaming Offline.
		assertEquals(List.of("Main", "Be Right Back"), DataStore.getInstance().getSlobsScenesStrings());
		assertEquals(2, DataStore.getInstance().getSlobsScenes().get(0).getChildren().size());
		assertEquals(List.of("Desktop Audio", "Mic/Aux"), StreamlabsOBS.get().getAudioSourceNames());
		assertEquals("Offline", StateAwarenessManager.getInstance().getStateById(States.STATE_SLOBS_STREAMING.id).get());
	}

	@Test
	void sceneAndSourceActions() throws Exception {
		// After the stub reports the switch, waitFor also checks that the new scene name came back
		// into StateStore.
		run(SlobsSceneSelectionAction.class, "{'kSc':'Be Right Back'}", "scene=Be Right Back");
		waitFor(() -> "Be Right Back".equals(StateStore.getInstance().getStringState(StateStore.STATE_ID_ON_SLOBS_SCENE_CHANGED)));
		// Three runs on the same item: kSt 0 flips visibility, first to false and then back to
		// true, while kSt 1 leaves the item visible, and the stub still reports that setting.
		run(SlobsSourceToggleAction.class, "{'kSc':'Be Right Back','kS':'Image','kSt':0}", "visible Be Right Back/Image=false");
		// The state id from getItemStateId for the scene and source must hold the text invisible
		// once the item is hidden.
		waitFor(() -> "invisible".equals(StateStore.getInstance().getStringState(StreamlabsOBS.getItemStateId("Be Right Back", "Image"))));
		run(SlobsSourceToggleAction.class, "{'kSc':'Be Right Back','kS':'Image','kSt':0}", "visible Be Right Back/Image=true");
		run(SlobsSourceToggleAction.class, "{'kSc':'Be Right Back','kS':'Image','kSt':1}", "visible Be Right Back/Image=true");
	}

	@Test
	void outputStudioModeAndMuteActions() throws Exception {
		// The second kSt 0 run expects no command, so kSt 0 only starts recording and kSt 1 stops
		// it; the wait for Recording makes sure the program knows recording is on before that
		// second run.
		run(SlobsRecordingAction.class, "{'kSt':0}", "recording=recording");
		waitFor(() -> "Recording".equals(StateAwarenessManager.getInstance().getStateById(States.STATE_SLOBS_RECORDING.id).get()));
		run(SlobsRecordingAction.class, "{'kSt':0}", null);
		run(SlobsRecordingAction.class, "{'kSt':1}", "recording=offline");
		// Streaming starts with kSt 2 and stops with kSt 1. The replay buffer starts with kSt 0,
		// saves one replay with kSt 2, so the stub counts replays-saved=1, and stops with kSt 1.
		run(SlobsSetStreamingAction.class, "{'kSt':2}", "streaming=live");
		run(SlobsSetStreamingAction.class, "{'kSt':1}", "streaming=offline");
		run(SlobsReplayBufferAction.class, "{'kSt':0}", "replay-buffer=running");
		run(SlobsReplayBufferAction.class, "{'kSt':2}", "replays-saved=1");
		run(SlobsReplayBufferAction.class, "{'kSt':1}", "replay-buffer=offline");
		// Studio mode is switched on before the transition and off after it; the stub counts one
		// studio transition.
		run(SlobsSetStudioModeAction.class, "{'kV':true}", "studio-mode=true");
		run(SlobsExecuteStudioModeTransition.class, "{}", "studio-transitions=1");
		run(SlobsSetStudioModeAction.class, "{'kV':false}", "studio-mode=false");
		// Two kSt 0 runs on Mic/Aux mute it and then unmute it, leaving the source as it started.
		run(SlobsToggleMuteVolumeAction.class, "{'kS':'Mic/Aux','kSt':0}", "muted Mic/Aux=true");
		run(SlobsToggleMuteVolumeAction.class, "{'kS':'Mic/Aux','kSt':0}", "muted Mic/Aux=false");
	}

	@Test
	void sceneAndVisibilityEventsRunTheButtonsEvents() throws Exception {
		// Builds and saves a page whose buttons carry events, reloads the pages and makes this
		// page active, so that the stub's scene and visibility messages run its flows.
		TemplatePage page = new TemplatePage();
		page.setTitle("Streamlabs events");
		// A button without title, icon or actions is not saved with the page.
		page.getTouchObject(0, 0).setTitle("Main");
		page.getTouchObject(1, 0).setTitle("Overlay");
		// Button (0,0) reacts to scene Main and mutes Desktop Audio with kSt 1. Button (1,0)
		// reacts to Main/Overlay becoming hidden and unmutes it with kSt 2.
		page.getTouchObject(0, 0).addEvent(action(OnSlobsSceneSelected.class, "{'KEY_STATE':'Main'}"));
		page.getTouchObject(0, 0).addEvent(action(SlobsToggleMuteVolumeAction.class, "{'kS':'Desktop Audio','kSt':1}"));
		// The visibility event is built through setSource and turned into JSON with toJsonString,
		// so action reads it back the same way it reads the other events.
		OnSlobsSourceVisibilityEvent hidden = new OnSlobsSourceVisibilityEvent();
		hidden.setSource("Main", "Overlay", false);
		page.getTouchObject(1, 0).addEvent(action(OnSlobsSourceVisibilityEvent.class, hidden.toJsonString()));
		page.getTouchObject(1, 0).addEvent(action(SlobsToggleMuteVolumeAction.class, "{'kS':'Desktop Audio','kSt':2}"));
		// The pause sits between saving and reloading, so load sees the saved page.
		page.save();
		Thread.sleep(500);
		PageManager.getInstance().load();
		// The finally block sets the active page back to none, so these buttons do not stay active
		// for the other tests.
		StateStore.getInstance().setString(StateStore.CURRENT_ACTIVE_PAGE, "Streamlabs events");
		try {
			// Clearing first means each await sees only the lines caused by the messages sent
			// here.
			slobs.lines.clear();
			slobs.send("scene Main");
			// The mute changes come in order: muted after the scene message, unmuted after the
			// visibility message.
			slobs.await("MODEL muted Desktop Audio=true");
			slobs.send("visible Main|Overlay|false");
			slobs.await("MODEL muted Desktop Audio=false");
		} finally {
			StateStore.getInstance().setString(StateStore.CURRENT_ACTIVE_PAGE, "none");
		}
	}

	/**
	 * Creates the action through its public no-argument constructor and fills it from JSON. Every
	 * single quote becomes a double quote, so a value cannot hold a quote of its own.
	 */
	private static BaseAction action(Class<? extends BaseAction> type, String json) throws Exception {
		BaseAction action = type.getConstructor().newInstance();
		action.fromJsonString(json.replace('\'', '"'));
		return action;
	}

	/**
	 * Runs the action as a button press does; with a null change, checks that it sent no command.
	 */
	private static void run(Class<? extends BaseAction> type, String json, String expectedChange) throws Exception {
		slobs.lines.clear();
		// Calling run instead of start executes the flow on the test thread, so its command has
		// already been sent when run returns.
		new ExecuteFlowThread(new ArrayList<>(List.of(action(type, json))), "page", null, false).run();
		if (expectedChange == null) {
			// With no change expected, the 300 ms pause lets any late line arrive before the check
			// that no MODEL line came; the failure message lists all the lines.
			Thread.sleep(300);
			assertTrue(slobs.lines.stream().noneMatch(l -> l.startsWith("MODEL")), slobs.lines.toString());
		} else {
			// Otherwise it waits up to ten seconds for the exact MODEL line.
			slobs.await(l -> l.equals("MODEL " + expectedChange), 10000);
		}
	}

	/**
	 * Polls every 100 ms and fails through assertTrue once 15 seconds have passed; a condition
	 * that already holds at the first check returns at once.
	 */
	private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.get()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}
}
