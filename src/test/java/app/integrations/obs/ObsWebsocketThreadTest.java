/*
 * Starts an OBS websocket process on a free local port with a password, points Pref at it, and
 * builds DataStore, PageManager and a ServerThread before connecting through ObsConnectAction. All
 * tests share that one connection and the process's state. OrderAnnotation runs the two ordered
 * checks first: the connection test, then the list test. Most checks run an action, or make the
 * process send an event, and wait for an exact MODEL line or a state change, with helpers for
 * FX-thread work and polling.
 */
package app.integrations.obs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.StubProcess;
import app.categories.logic.events.OnStateChangeEvent;
import app.core.api.Api;
import app.core.api.DataStore;
import app.core.api.ExecuteFlowThread;
import app.core.api.PageManager;
import app.core.api.actions.BaseAction;
import app.core.connection.ConnectionHandler;
import app.core.connection.ServerThread;
import app.core.objects.TemplatePage;
import app.core.states.StateAwarenessManager;
import app.core.states.States;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.integrations.obs.actions.*;
import app.integrations.obs.events.OnObsSourceMutedEvent;
import app.integrations.obs.events.OnObsSourceVisibilityEvent;
import app.integrations.obs.events.OnSourceOutputToIconEvent;
import app.integrations.obs.msg.RequestObsProfilesEvent;
import app.integrations.obs.msg.RequestObsSceneCollectionsEvent;
import app.integrations.obs.msg.RequestObsScenesEvent;
import app.integrations.obs.msg.RequestObsSourcesEvent;
import app.integrations.obs.msg.RequestObsTransitionsEvent;
import app.utils.PubSub;
import app.utils.StateStore;
import app.utils.StateUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Drives the OBS connection against the stand-in (stubs/obs): the program connects through
 * ServerThread, and each check runs the program's actions, events and threads.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ObsWebsocketThreadTest {

	/**
	 * The password the process is started with, which Pref is restored to after the wrong-password
	 * check.
	 */
	private static final String PASSWORD = "secret";

	/** Not deleted after the tests: the OBS connection thread still logs there when the stand-in ends. */
	static Path dataDir;

	static StubProcess obs;

	@BeforeAll
	static void connect() throws Exception {
		dataDir = Files.createTempDirectory("obs");
		Api.touchPortalBaseDir = dataDir.toString();
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyRunning) {
		}
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		obs = new StubProcess("stubs/obs/ObsStub.java", "localhost", port + "", PASSWORD);
		obs.await("READY");

		Pref.get().setObsIp("localhost");
		Pref.get().setObsPort(port);
		Pref.get().setObsPassword(PASSWORD);
		// DataStore and PageManager are created and a ServerThread constructed before the first
		// connect, so later checks can read lists from DataStore and pages from PageManager.
		DataStore.getInstance();
		PageManager.getInstance();
		new ServerThread();
		reconnect("AUTH ok");
	}

	@AfterAll
	static void stop() throws Exception {
		obs.close();
	}

	/** The connect action restarts the connection; waits until the initial requests are in. */
	static void reconnect(String authResult) throws Exception {
		// Clears old lines so the awaits see only this connection's output. GetStudioModeStatus is
		// taken as the sign that the first requests went out, and the short sleep leaves time for
		// their replies.
		obs.lines.clear();
		new ObsConnectAction().doAction();
		obs.await(authResult);
		obs.await("GetStudioModeStatus");
		Thread.sleep(300);
	}

	@Test
	@Order(1)
	void connectsWithThePasswordAndIsRefusedWithAWrongOne() throws Exception {
		// These states come from the first replies after connecting: scene Main, streaming
		// stopped, studio mode Off.
		assertEquals("Main", StateStore.getInstance().getStringState(StateStore.STATE_ID_ON_OBS_SCENE_CHANGED));
		assertEquals("stopped", StateStore.getInstance().getStringState(StateStore.STATE_ID_ON_OBS_STREAMING_STATE));
		assertEquals("Off", StateAwarenessManager.getInstance().getStateById(States.STATE_OBS_STUDIO_MODE.id).get());

		// A wrong password must fail and leave both "OBS command failed" and "Authentication
		// Failed" in log.txt. The finally block restores the password and reconnects so the
		// following tests have a working connection even if this check fails.
		try {
			Pref.get().setObsPassword("wrong");
			reconnect("AUTH failed");
			String log = Files.readString(dataDir.resolve("log.txt"));
			assertTrue(log.contains("OBS command failed") && log.contains("Authentication Failed"), log);
		} finally {
			Pref.get().setObsPassword(PASSWORD);
			reconnect("AUTH ok");
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void listsReachDataStoreAndTheActionsDropdowns() throws Exception {
		// The four requests go out on the PubSub bus; the wait ends once scene collections and
		// profiles each hold their two entries.
		PubSub.get().post(new RequestObsScenesEvent());
		PubSub.get().post(new RequestObsSourcesEvent());
		PubSub.get().post(new RequestObsProfilesEvent());
		PubSub.get().post(new RequestObsSceneCollectionsEvent());
		waitFor(() -> DataStore.getInstance().getSceneSelections().size() == 2 && DataStore.getInstance().getObsProfiles().size() == 2);

		DataStore store = DataStore.getInstance();
		assertEquals(List.of("Main", "Be Right Back", "Ending"), store.getObsScenesStrings());
		assertEquals(List.of("Camera", "Mic", "Overlay", "Logo", "Chat"), store.getObsScenes().get(0).getSources());
		assertTrue(store.getObsSources().containsAll(List.of("Camera", "Mic", "Intro Video")));
		assertEquals(List.of("Untitled", "Streaming"), store.getObsProfiles());
		assertEquals(List.of("Main", "Backup"), store.getSceneSelections());

		// Four action layouts are built on the FX thread: scene-and-source visibility, transition,
		// and filter visibility for Camera and for Mic.
		BaseAction visibility = action(ObsSourceVisibilityAction.class, "{'kSc':'Main','kS':'Camera'}");
		BaseAction transition = action(ObsSetTransitionAction.class, "{}");
		BaseAction filter = action(ObsSetSourceFilterVisibility.class, "{'KEY_SOURCE_VALUE':'Camera'}");
		BaseAction micFilter = action(ObsSetSourceFilterVisibility.class, "{'KEY_SOURCE_VALUE':'Mic'}");
		List<Pane> layouts = new ArrayList<>();
		for (BaseAction a : List.of(visibility, transition, filter, micFilter)) {
			layouts.add(fx(() -> a.getActionLayout(10, 0, 0, 10, 10)));
		}
		// As an opening editor does; the transition list goes straight to the actions.
		PubSub.get().post(new RequestObsTransitionsEvent());
		Thread.sleep(1500);
		// Copies each combo box's items into new lists, in layout order, so they can be compared
		// off the FX thread. The first two are the visibility action's scene and source boxes; the
		// rest are looked for anywhere in the list.
		List<List<String>> boxes = fx(() -> layouts.stream().flatMap(l -> l.lookupAll(".combo-box").stream())
				.map(n -> new ArrayList<String>(((ComboBox<String>) n).getItems())).collect(Collectors.toList()));
		assertEquals(List.of("Main", "Be Right Back", "Ending"), boxes.get(0));
		assertEquals(List.of("Camera", "Mic", "Overlay", "Logo", "Chat"), boxes.get(1));
		// Filters differ per source: Camera has Blur and Color Correction, Mic has Noise
		// Suppression.
		assertTrue(boxes.contains(List.of("Fade", "Cut")), boxes.toString());
		assertTrue(boxes.contains(List.of("Blur", "Color Correction")), boxes.toString());
		assertTrue(boxes.contains(List.of("Noise Suppression")), boxes.toString());
	}

	@Test
	void sceneProfileCollectionTransitionAndStudioModeActions() throws Exception {
		// Studio-mode steps build on each other: enabled, a preview scene set, transitioned so the
		// program scene becomes Be Right Back, toggled off and on, then disabled.
		run(ObsSceneSelectionAction.class, "{'KEY_SCENE_VALUE':'Ending'}", "scene=Ending");
		run(ObsSetProfileAction.class, "{'KEY_PROFILE':'Streaming'}", "profile=Streaming");
		run(ObsSetSceneCollectionAction.class, "{'KEY_SCENE_COL':'Backup'}", "collection=Backup");
		run(ObsSetTransitionAction.class, "{'KEY_T_NAME':'Cut'}", "transition=Cut");
		run(ObsStudioModeAction.class, "{'kV':1}", "studio-mode=true");
		run(ObsSetPreviewSceneAction.class, "{'KEY_SCENE_VALUE':'Be Right Back'}", "preview=Be Right Back");
		run(ObsTransitionToProgramAction.class, "{}", "scene=Be Right Back");
		run(ObsToggleStudioModeAction.class, "{}", "studio-mode=false");
		run(ObsToggleStudioModeAction.class, "{}", "studio-mode=true");
		run(ObsDisableStudioModeAction.class, "{}", "studio-mode=false");
	}

	@Test
	void sourceVisibilityFilterVolumeAndMuteActions() throws Exception {
		// Without a source under kS the action is invalid and reports the localized no-source
		// message.
		BaseAction noSource = action(ObsSourceVisibilityAction.class, "{'kSc':'Main'}");
		assertFalse(noSource.isValid());
		assertEquals(Messages.getString("BadAction.no_obs_source_selected"), noSource.getInvalidMessage());
		// Held: shown while the button is down, hidden on release.
		BaseAction hold = action(ObsSourceVisibilityAction.class, "{'kSc':'Main','kS':'Chat','kSt':0}");
		// doButtonDown and doButtonUp are called directly, as a held button would call them;
		// expect clears the log and waits for each change.
		expect(hold::doButtonDown, "visible Main/Chat=true");
		expect(hold::doButtonUp, "visible Main/Chat=false");

		// kSt 2 hides and 1 shows; kSt 0 toggles, so after Camera was shown the third run hides it
		// again.
		run(ObsSourceVisibilityAction.class, "{'kSc':'Main','kS':'Camera','kSt':2}", "visible Main/Camera=false");
		run(ObsSourceVisibilityAction.class, "{'kSc':'Main','kS':'Camera','kSt':1}", "visible Main/Camera=true");
		run(ObsSourceVisibilityAction.class, "{'kSc':'Main','kS':'Camera','kSt':0}", "visible Main/Camera=false");
		run(ObsSetSourceFilterVisibility.class, "{'KEY_SOURCE_VALUE':'Camera','KEY_FILTER':'Blur','KEY_VISIBILITY':true}", "filter Camera/Blur=true");
		run(ObsSetSceneFilterVisibility.class, "{'KEY_SOURCE_VALUE':'Main','KEY_FILTER':'Sharpen','KEY_VISIBILITY':true}", "filter Main/Sharpen=true");
		// Volumes build on each other: set to 0.5, raised by 0.25 to 0.75, then lowered by 0.5 to
		// 0.25. KEY_STATE 0 toggles mute, so two runs give true, then false.
		run(ObsSetVolumeSourceAction.class, "{'KEY_SCENE':'Main','KEY_SOURCE':'Mic','KEY_VOLUME_PERCENTAGE':0.5}", "volume Mic=0.5");
		run(ObsIncreaseVolumeAction.class, "{'KEY_SOURCE':'Mic','KEY_VOLUME_INCREASE':0.25}", "volume Mic=0.75");
		run(ObsDecreaseVolumeSourceAction.class, "{'KEY_SOURCE':'Mic','KEY_VOLUME_DECREASE':0.5}", "volume Mic=0.25");
		run(ObsToggleMuteVolumeAction.class, "{'KEY_SOURCE':'Mic','KEY_STATE':0}", "muted Mic=true");
		run(ObsToggleMuteVolumeAction.class, "{'KEY_SOURCE':'Mic','KEY_STATE':0}", "muted Mic=false");
	}

	@Test
	void streamingRecordingAndReplayBufferActions() throws Exception {
		// kV 1 starts and kV 2 stops, for streaming, recording and the replay buffer alike. Each
		// toggle flips the state the step before left: recording was stopped, so it turns on, and
		// the buffer was stopped, so it starts.
		run(ObsStartStreamingAction.class, "{'kV':1}", "streaming=true");
		run(ObsStartStreamingAction.class, "{'kV':2}", "streaming=false");
		run(ObsRecordingAction.class, "{'kV':1}", "recording=true");
		run(ObsPauseRecordingAction.class, "{}", "recording-paused=true");
		run(ObsResumeRecordingAction.class, "{}", "recording-paused=false");
		run(ObsStopRecordingAction.class, "{}", "recording=false");
		run(ObsToggleRecordingAction.class, "{}", "recording=true");
		run(ObsRecordingAction.class, "{'kV':2}", "recording=false");
		run(ObsReplayBufferAction.class, "{'kV':1}", "replay-buffer=true");
		run(ObsSaveReplayBufferAction.class, "{}", "replays-saved=1");
		run(ObsStopReplayBufferAction.class, "{}", "replay-buffer=false");
		run(ObsToggleReplayBufferAction.class, "{}", "replay-buffer=true");
		// The state follows OBS's event, which comes after the change.
		waitFor(() -> "Started".equals(StateAwarenessManager.getInstance().getStateById(States.STATE_OBS_REPLAY_BUFFER_STATES.id).get()));
	}

	@Test
	void mediaActions() throws Exception {
		// Steps follow the process's media model: play-pause with kA 1 gives paused at item 0,
		// next moves to item 1, previous back to 0, restart plays item 0 again, and stop ends it.
		run(ObsMediaPlayPauseAction.class, "{'kS':'Intro Video','kA':1}", "media Intro Video=paused #0");
		run(ObsMediaNextAction.class, "{'kS':'Intro Video'}", "media Intro Video=playing #1");
		run(ObsMediaPreviousAction.class, "{'kS':'Intro Video'}", "media Intro Video=playing #0");
		run(ObsMediaRestartAction.class, "{'kS':'Intro Video'}", "media Intro Video=playing #0");
		run(ObsMediaStopAction.class, "{'kS':'Intro Video'}", "media Intro Video=stopped #0");
	}

	@Test
	void screenshotOfASourceOrTheCurrentSceneToAFile() throws Exception {
		File png = dataDir.resolve("shot.png").toFile();
		// The PNG is asked for at quality 100 and must be read back 1280 pixels wide.
		run(ObsTakeSourceScreenshotToFileAction.class, "{'kS':'Camera','kT':'PNG','kQ':100,'kF':'" + png + "'}", "screenshot Camera=" + png);
		BufferedImage image = ImageIO.read(png);
		assertEquals(1280, image.getWidth());

		// The current-scene entry is replaced by the scene OBS reported last.
		File bmp = dataDir.resolve("scene.bmp").toFile();
		// The last reported scene is read first so the expected model line can name it.
		String scene = StateStore.getInstance().getStringState(StateStore.STATE_ID_ON_OBS_SCENE_CHANGED);
		run(ObsTakeSourceScreenshotToFileAction.class, new JSONObject().put("kS", Messages.getString("OnSourceOutputToIconEvent.current_scene"))
				.put("kT", "BMP").put("kQ", 80).put("kF", bmp.toString()).toString(), "screenshot " + scene + "=" + bmp);
		assertTrue(ImageIO.read(bmp) != null);
	}

	@Test
	void obsEventsSetStatesAndRunTheButtonsEventFlows() throws Exception {
		// Four buttons in row 0 each pair an event with a Desktop Audio volume change of 0.1 to
		// 0.4, so the volume in the model line shows which button's flow ran.
		TemplatePage page = new TemplatePage();
		page.setTitle("OBS events");
		addEvent(page, 0, action(OnStateChangeEvent.class, "{'KEY_STATE_ID':'STATE_ID_ON_OBS_SCENE_CHANGED','KEY_STATE':'Ending'}"), 0.1);
		addEvent(page, 1, action(OnObsSourceVisibilityEvent.class, "{'KEY_SOURCE_NAME':'Logo','KEY_VISIBILITY':false}"), 0.2);
		addEvent(page, 2, action(OnObsSourceMutedEvent.class, "{'KEY_SOURCE_NAME':'Desktop Audio','KEY_MUTE_STATE':true}"), 0.3);
		addEvent(page, 3, action(OnObsSourceFilterVisibilityEvent.class, "{'KEY_SOURCE_VALUE':'Mic','KEY_FILTER':'Noise Suppression','KEY_VISIBILITY':false}"), 0.4);
		// The page is saved, PageManager reloads pages after half a second, and the page is made
		// active while the cases run.
		page.save();
		Thread.sleep(500);
		PageManager.getInstance().load();
		StateStore.getInstance().setString(StateStore.CURRENT_ACTIVE_PAGE, "OBS events");
		try {
			// Each case holds the line to send to the process, the state id to read, the value it
			// must then hold, and the volume change that marks the matching button's flow.
			String[][] cases = {
					{ "scene Ending", StateStore.STATE_ID_ON_OBS_SCENE_CHANGED, "Ending", "volume Desktop Audio=0.1" },
					{ "visible Main|Logo|false", "STATE_ID_OBS_PREFIXLogo", "invisible", "volume Desktop Audio=0.2" },
					{ "mute Desktop Audio|true", States.STATE_OBS_SOURCE_MUTED.id + "Desktop Audio", States.VALUE_MUTED, "volume Desktop Audio=0.3" },
					{ "filter Mic|Noise Suppression|false", States.STATE_OBS_FILTER_SOURCE_VISIBILITY.id + "MicNoise Suppression", "Hidden",
							"volume Desktop Audio=0.4" } };
			for (String[] c : cases) {
				obs.lines.clear();
				obs.send(c[0]);
				obs.await("MODEL " + c[3]);
				assertEquals(c[2], StateUtils.getCurrentStateValue(c[1]), c[0]);
			}
		} finally {
			// Resets the active page so this page is no longer active for later tests.
			StateStore.getInstance().setString(StateStore.CURRENT_ACTIVE_PAGE, "none");
		}

		// The stats line carries CPU and FPS first, then two more numbers, separated by |. States
		// are strings, so the FPS of 30 comes back as "30.0".
		obs.send("stats 12.5|30|512.5|10240");
		waitFor(() -> "12.5".equals(StateStore.getInstance().getStringState("STATE_OBS_CPU")));
		assertEquals("30.0", StateStore.getInstance().getStringState("STATE_OBS_FPS"));
		// formatWithStateReplacement must put the CPU state's value in place of $obs_cpu.
		assertTrue(StateStore.formatWithStateReplacement("CPU $obs_cpu").contains("12.5"));
	}

	@Test
	void aSourcesLiveImageBecomesTheButtonIconOnTheDevice() throws Exception {
		// A ConnectionHandler that only records its messages replaces the current one; the
		// previous handler is put back in finally.
		List<String> sent = new CopyOnWriteArrayList<>();
		ConnectionHandler before = StateStore.getInstance().getConnectionHandler();
		StateStore.getInstance().setConnectionHandler(new ConnectionHandler() {
			@Override
			public void sendMessage(String message) {
				sent.add(message);
			}
		});
		TemplatePage page = new TemplatePage();
		page.setTitle("Video");
		// The button at 1,1 gets a live-image event for Camera with kI 300 and low quality.
		page.getTouchObject(1, 1).addEvent(action(OnSourceOutputToIconEvent.class, "{'kS':'Camera','kI':300,'kQ':'low'}"));
		StateStore.getInstance().setString(StateStore.CURRENT_ACTIVE_PAGE, "Video");
		try {
			PageManager.registerForAutoTextIfAvailable(page);
			waitFor(() -> sent.stream().anyMatch(m -> m.contains("updateButtonBg64")));
		} finally {
			// Registering an empty page in finally takes the Video page's place again even if the
			// wait times out.
			PageManager.registerForAutoTextIfAvailable(new TemplatePage());
			StateStore.getInstance().setConnectionHandler(before);
			StateStore.getInstance().setString(StateStore.CURRENT_ACTIVE_PAGE, "none");
		}
		// The message is upk= followed by JSON, and substring(4) drops those four characters. The
		// first package must name button 1,1 on page Video and carry a base64 image of 128 by 72
		// pixels.
		String line = sent.stream().filter(m -> m.contains("updateButtonBg64")).findFirst().get();
		assertTrue(line.startsWith("upk="), line);
		JSONObject pkg = new JSONObject(line.substring(4)).getJSONArray("packages").getJSONObject(0);
		assertEquals(1, pkg.getInt("btnX"));
		assertEquals(1, pkg.getInt("btnY"));
		assertEquals("Video", pkg.getString("pageTitle"));
		BufferedImage icon = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(pkg.getString("btnIcon64"))));
		assertEquals(128, icon.getWidth());
		assertEquals(72, icon.getHeight());
	}

	/** A button whose event runs one action: set the volume of Desktop Audio. */
	private static void addEvent(TemplatePage page, int x, BaseAction event, double volume) throws Exception {
		// A button without title, icon, colour or actions is not saved.
		page.getTouchObject(x, 0).setTitle("OBS " + x);
		// The event is added first and then the volume action its flow runs, on the button in
		// column x of row 0.
		page.getTouchObject(x, 0).addEvent(event);
		page.getTouchObject(x, 0).addEvent(action(ObsSetVolumeSourceAction.class,
				"{'KEY_SCENE':'Main','KEY_SOURCE':'Desktop Audio','KEY_VOLUME_PERCENTAGE':" + volume + "}"));
	}

	private static BaseAction action(Class<? extends BaseAction> type, String json) throws Exception {
		BaseAction action = type.getConstructor().newInstance();
		// Single quotes in the test JSON are turned into double quotes before parsing.
		action.fromJsonString(json.replace('\'', '"'));
		return action;
	}

	/** Runs the action as a button press does and waits for the stand-in's model to change. */
	private static void run(Class<? extends BaseAction> type, String json, String expectedChange) throws Exception {
		ArrayList<BaseAction> flow = new ArrayList<>(List.of(action(type, json)));
		// The flow is started on its own thread with start(), and expect waits for the model line.
		expect(() -> new ExecuteFlowThread(flow, "page", null, false).start(), expectedChange);
	}

	private static void expect(Runnable trigger, String expectedChange) throws Exception {
		// Clearing first keeps an earlier identical line from ending the wait; the wait is capped
		// at 10 seconds.
		obs.lines.clear();
		trigger.run();
		obs.await(l -> l.equals("MODEL " + expectedChange), 10000);
	}

	/**
	 * Runs the call on the FX thread through a FutureTask and waits up to 10 seconds; an exception
	 * from the call surfaces as ExecutionException, a timeout as TimeoutException.
	 */
	private static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Polls every 100 milliseconds and fails with "timed out" once 15 seconds have passed.
	 */
	private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.get()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}
}
