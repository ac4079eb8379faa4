/*
 * Tests the plugin SDK against the plugin described by stubs/plugin/entry.tp. In order, it checks
 * that the description is read and its start command runs, that a StubProcess connects on Sdk.PORT
 * and pairs, that actions reach the plugin, that the plugin's states arrive, that a broken
 * description is refused, and that exit tells the plugin to close. The @Order values let later
 * tests rely on earlier ones: the pairing test sets the stub field that the action, state and exit
 * tests use. The button action test runs before test 5 sets stub.state, so that state is still
 * empty there.
 */
package app.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.StubProcess;
import app.core.api.Api;
import app.core.api.ExecuteFlowThread;
import app.core.api.actions.ActionInfo;
import app.core.localevents.CloseAppGracefullyEvent;
import app.core.objects.GridLocation;
import app.core.objects.TouchObject;
import app.core.states.StateAwarenessManager;
import app.utils.PubSub;
import app.utils.StateStore;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SdkTest {

	/**
	 * Plugins directory under the temporary data dir; the plugin's working files appear in its
	 * stub folder.
	 */
	private static Path plugins;
	/**
	 * Null until pluginConnectsAndPairs runs; stop closes it only if it was set.
	 */
	private static StubProcess stub;

	/** Installs the stand-in's description; its start command only leaves a mark, the test starts the stand-in itself. */
	@BeforeAll
	static void installAndStart() throws Exception {
		// The base dir points at a fresh temporary directory before Sdk starts, so the SDK finds
		// only the plugin installed here.
		Path dataDir = Files.createTempDirectory("sdktest");
		Api.touchPortalBaseDir = dataDir.toString();
		plugins = dataDir.resolve("plugins");
		Files.createDirectories(plugins.resolve("stub"));
		JSONObject entry = new JSONObject(Files.readString(Path.of("stubs/plugin/entry.tp")));
		entry.put("startCmd", "echo started > started.txt");
		Files.writeString(plugins.resolve("stub/entry.tp"), entry.toString());
		Sdk.get().start();
	}

	@AfterAll
	static void stop() throws Exception {
		Sdk.get().killAll();
		if (stub != null) {
			stub.close();
		}
	}

	/**
	 * Lists the SDK's actions into a new list, filtering by searchKey when it is not empty, and
	 * returns the one named Echo a text, or null. Passing true as the last argument gives an empty
	 * list for this plugin, as the first test shows.
	 */
	private static ActionInfo echoEntry(String searchKey) {
		ArrayList<ActionInfo> list = new ArrayList<>();
		Sdk.get().loadActions(list, !searchKey.isEmpty(), searchKey, false);
		return list.stream().filter(info -> info.getName().equals("Echo a text")).findFirst().orElse(null);
	}

	@Test
	@Order(1)
	void descriptionIsReadItsProgramStartedAndItsActionsListed() throws Exception {
		ActionInfo info = echoEntry("");
		assertEquals(PluginAction.class, info.getActionWindowClass());
		// In the listing's args, index 1 holds the plugin id, index 0 the action id and index 2
		// the name.
		assertEquals("stub", info.getArgs()[1]);
		assertTrue(info.getCat() > ActionInfo.CAT_STATES);
		// One search term finds the echo action, and an unrelated phrase finds nothing.
		assertTrue(echoEntry("stand-in") != null && echoEntry("nothing like it") == null);
		ArrayList<ActionInfo> holdOnly = new ArrayList<>();
		Sdk.get().loadActions(holdOnly, false, "", true);
		assertTrue(holdOnly.isEmpty());

		File mark = plugins.resolve("stub/started.txt").toFile();
		// Polls up to 100 times at 50 ms, five seconds in all, for the mark left by the start
		// command.
		for (int i = 0; i < 100 && !mark.exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(mark.exists());
	}

	@Test
	@Order(2)
	void pluginConnectsAndPairs() throws Exception {
		stub = new StubProcess("stubs/plugin/PluginStub.java", String.valueOf(Sdk.PORT));
		// The stub prints a line made of received followed by JSON; the line containing "paired"
		// has its prefix cut off so it can be parsed.
		JSONObject info = new JSONObject(stub.await("\"paired\"").substring("received ".length()));
		assertEquals(1, info.getInt("pluginVersion"));
		assertEquals("hello", info.getJSONArray("settings").getJSONObject(0).getString("value"));
		// Waits for READY so that later tests send to a plugin that has finished setting up.
		stub.await("READY");
	}

	@Test
	@Order(3)
	void pairingWithAnUnknownIdClosesTheConnection() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", Sdk.PORT)) {
			new PrintWriter(socket.getOutputStream(), true).println("{\"type\":\"pair\",\"id\":\"unknown\"}");
			// readLine returns null once the server closes the socket, which an unknown id must
			// cause.
			assertNull(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
		}
	}

	@Test
	@Order(3)
	void aPluginEndingItsStreamEndsItsConnectionThread() throws Exception {
		// Threads that exist before connecting are excluded, so the new connection's thread can be
		// told apart.
		Set<Thread> before = instanceThreads();
		Thread instance = null;
		try (Socket socket = new Socket("127.0.0.1", Sdk.PORT)) {
			for (int i = 0; i < 100 && instance == null; i++) {
				Thread.sleep(50);
				instance = instanceThreads().stream().filter(thread -> !before.contains(thread)).findFirst().orElse(null);
			}
			// Ends the sending side only, as a plugin does that has no more to say.
			socket.shutdownOutput();
			// join waits at most five seconds; the thread must be dead afterwards.
			instance.join(5000);
		}
		assertFalse(instance.isAlive());
	}

	/**
	 * All live PluginCommunicationInstanceThreads, taken from the JVM's map of stack traces.
	 */
	private static Set<Thread> instanceThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof PluginCommunicationInstanceThread).collect(Collectors.toSet());
	}

	@Test
	@Order(4)
	@SuppressWarnings("unchecked")
	void buttonActionReachesThePluginWithItsValue() throws Exception {
		// Builds the action from the listing's args: 0 is the id, 1 the plugin id, 2 the name, 8
		// the execution type and 11 the list of values, whose first entry is copied with its
		// default.
		Object[] args = echoEntry("").getArgs();
		PluginAction action = new PluginAction();
		action.setId((String) args[0]);
		action.setPluginId((String) args[1]);
		action.setName((String) args[2]);
		action.setExecutionType((Integer) args[8]);
		PluginActionValue text = ((ArrayList<PluginActionValue>) args[11]).get(0).copyWithDefault();
		// stub.state has no value yet at this point in the order, so the placeholder becomes empty
		// and the plugin receives hi x.
		text.setValue("hi ${value:stub.state}x");
		action.setValues(new ArrayList<>(List.of(text)));
		TouchObject button = new TouchObject();
		button.addAction(action);

		// Uses start rather than run, so the flow runs on its own thread while the test waits for
		// the stub's line.
		new ExecuteFlowThread(button.getActions(), "page", new GridLocation(0, 0), false).start();
		stub.await("action stub.echo value hi x");
	}

	@Test
	@Order(4)
	void executeActionGivesEachValueAsOneArgument() throws Exception {
		PluginActionValue name = PluginActionValue.fromJson(new JSONObject("{\"id\":\"name\",\"type\":\"text\",\"default\":\"\"}"));
		name.setValue("two words");
		PluginAction action = new PluginAction();
		action.setPluginId("stub");
		action.setExecutionType(PluginAction.EXECUTION_TYPE_EXECUTE);
		// two words must arrive as a single argument, so touch makes one file with a space in its
		// name inside the plugin's folder.
		action.setCmd("touch {$name$}");
		action.setValues(new ArrayList<>(List.of(name)));
		action.doAction();

		File made = plugins.resolve("stub/two words").toFile();
		for (int i = 0; i < 100 && !made.exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(made.exists());
	}

	@Test
	@Order(5)
	void stateUpdateReachesStateSystemAndDynamicText() throws Exception {
		stub.send("{\"type\":\"setState\",\"id\":\"stub.state\",\"value\":\"42\"}");
		// Polls until the state system holds 42 before checking that dynamic text replaces the
		// placeholder.
		for (int i = 0; i < 100 && !"42".equals(StateAwarenessManager.getInstance().getStateById("stub.state").get()); i++) {
			Thread.sleep(50);
		}
		assertEquals("Count 42", StateStore.formatWithStateReplacement("Count ${value:stub.state}"));

		stub.send("{\"type\":\"createState\",\"id\":\"stub.made\",\"prettyName\":\"Made\",\"defaultValue\":\"new\"}");
		// createState adds an entry to the plugin's dynamic variables; its code is the placeholder
		// for the new state, and the text shows the default value new.
		for (int i = 0; i < 100 && Sdk.get().getPluginById("stub").getDynamicCreatedVariables().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals("${value:stub.made}", Sdk.get().getPluginById("stub").getDynamicCreatedVariables().get(0).getCode());
		assertEquals("is new", StateStore.formatWithStateReplacement("is ${value:stub.made}"));
	}

	@Test
	@Order(6)
	void brokenDescriptionIsRefused() throws Exception {
		File broken = plugins.resolve("broken").toFile();
		broken.mkdirs();
		// The JSON lacks its closing brace.
		Files.writeString(broken.toPath().resolve("entry.tp"), "{\"id\":\"broken\"");
		IOException e = assertThrows(IOException.class, () -> Sdk.get().installPlugin(broken));
		assertTrue(e.getMessage().contains("entry.tp"));
		// A refused install also removes the plugin's folder and registers nothing.
		assertFalse(broken.exists());
		assertNull(Sdk.get().getPluginById("broken"));
	}

	/**
	 * As the tray's Exit: the main window stops the plugins while the bus delivers the close event,
	 * and ends the program right after, so the plugin must have its message by then.
	 */
	@Test
	@Order(7)
	void exitTellsThePluginToCloseBeforeTheProgramEnds() throws Exception {
		AtomicBoolean closedBeforeEnd = new AtomicBoolean();
		// Subscribes to the close event and stops the plugins inside the handler, so the wait for
		// closing happens while post is still delivering the event.
		Object mainWindow = new Object() {
			@Subscribe
			public void onRequestGracefullyExit(CloseAppGracefullyEvent event) throws InterruptedException {
				Sdk.get().stopAllPlugins();
				closedBeforeEnd.set(stub.await("closing") != null);
			}
		};
		PubSub.get().register(mainWindow);
		PubSub.get().post(new CloseAppGracefullyEvent());
		PubSub.get().unregister(mainWindow);
		// Ends the plugin processes before the assert.
		Sdk.get().killAll();
		assertTrue(closedBeforeEnd.get());
	}
}
