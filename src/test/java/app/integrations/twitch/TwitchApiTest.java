/*
 * Starts a Twitch stub process on a free local port, points the Twitch host and token setting at
 * it, and begins chat and PubSub listening before any test runs. The stub echoes what it receives
 * with prefixes such as CHAT<, PUBSUB< and HTTP<, and it prints results as lines such as ROOM,
 * MESSAGE or CHANNEL, all kept in its lines list. Tests also send it commands that produce chat
 * lines, subs, bits and other Twitch events. Actions run through ExecuteFlowThread, and a match is
 * looked for only among the lines added after the action starts. Event tests add and open pages
 * through device.
 */
package app.integrations.twitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.DeviceStandIn;
import app.StubProcess;
import app.categories.logic.events.AutoUpdaterEvent;
import app.core.api.DataStore;
import app.core.api.ExecuteFlowThread;
import app.core.api.PageManager;
import app.core.api.actions.BaseAction;
import app.core.connection.ServerThread;
import app.core.dynamictext.AutoTextUpdaterThread;
import app.core.objects.TemplatePage;
import app.core.utilities.Pref;
import app.integrations.twitch.actions.*;
import app.integrations.twitch.events.*;
import app.mainscreen.Screens;
import app.utils.PubSub;
import app.utils.SettingsUtil;
import app.utils.StateStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives Twitch against the stand-in (stubs/twitch): the chat and PubSub listen from the start as
 * ServerThread runs them, actions run as a button press runs them, and the stand-in's events run
 * the buttons' event flows.
 */
class TwitchApiTest {

	/**
	 * The stub is started with this token; the program's setting holds it with an oauth: prefix.
	 */
	private static final String TOKEN = "stub-token";

	static StubProcess twitch;
	static DeviceStandIn device;
	/**
	 * Kept so that stop can unregister it from PubSub.
	 */
	static ServerThread server;

	@BeforeAll
	static void connect() throws Exception {
		device = DeviceStandIn.get();
		// Platform.startup throws IllegalStateException when the toolkit is already running, for
		// example after another test class in the same JVM started it; that case is ignored.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyRunning) {
		}
		// As the main window sets it: closing the last dialog does not end the toolkit.
		Platform.setImplicitExit(false);
		// Binding port 0 picks a free port, which is read and released before the stub binds it.
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		twitch = new StubProcess("stubs/twitch/TwitchStub.java", port + "", TOKEN);
		twitch.await("READY");

		// For Twitch, host and port go into one string.
		Pref.get().setTwitchHost("127.0.0.1:" + port);
		SettingsUtil.getInstance().setSetting(TwitchApi.SETTING_TOKEN, "oauth:" + TOKEN);
		DataStore.getInstance();
		PageManager.getInstance();
		// The ServerThread is created but not started.
		server = new ServerThread();
		// As ServerThread.run starts it.
		TwitchApi.startTwitchListening();
		// Setup waits for the chat capability request and for the PubSub LISTEN on the
		// channel-points-channel-v1.12345 topic (up to 20 seconds), so the tests start with both
		// connections open.
		twitch.await("CHAT< CAP REQ");
		twitch.await(l -> l.startsWith("PUBSUB< ") && l.contains("LISTEN") && l.contains("channel-points-channel-v1.12345"), 20000);
	}

	@AfterAll
	static void stop() throws Exception {
		// server is null if connect failed before creating it.
		if (server != null) {
			PubSub.get().unregister(server);
		}
		SettingsUtil.getInstance().setSetting(TwitchApi.SETTING_TOKEN, "");
		twitch.close();
	}

	@Test
	void chatLogsInAtStartAndComesBackAfterTheServerDropsIt() throws Exception {
		// Each login line is awaited in turn: PASS with the token, NICK and JOIN with the login
		// name streamer.
		for (String line : List.of("CHAT< PASS oauth:" + TOKEN, "CHAT< NICK streamer", "CHAT< JOIN #streamer")) {
			twitch.await(line);
		}
		assertEquals("streamer", TwitchApi.getLoginName());
		// CAP REQ lines are counted before the drop; a higher count afterwards, within 20 seconds,
		// shows that chat connected again.
		long joined = twitch.lines.stream().filter(l -> l.startsWith("CHAT< CAP REQ")).count();
		twitch.send("drop");
		twitch.await(l -> twitch.lines.stream().filter(x -> x.startsWith("CHAT< CAP REQ")).count() > joined, 20000);
	}

	@Test
	void aTokenEnteredInTheSettingsLogsInAgainAndARefusedOneIsTold() throws Exception {
		// With a wrong token, connectAccount returns an empty name, and the dialog answered with
		// OK must carry the refusal text.
		SettingsUtil.getInstance().setSetting(TwitchApi.SETTING_TOKEN, "wrong-token");
		assertEquals("", TwitchApi.connectAccount());
		assertEquals("Twitch did not accept the login. Please connect your Twitch account again.", Screens.answer(ButtonType.OK));

		// PASS lines are counted before the good token is set back, so the wait below can tell a
		// new login from the earlier ones.
		long logins = twitch.lines.stream().filter(l -> l.startsWith("CHAT< PASS")).count();
		SettingsUtil.getInstance().setSetting(TwitchApi.SETTING_TOKEN, "oauth:" + TOKEN);
		assertEquals("streamer", TwitchApi.connectAccount());
		twitch.await(l -> twitch.lines.stream().filter(x -> x.startsWith("CHAT< PASS")).count() > logins, 20000);
	}

	@Test
	void chatModesClearAndMessagesReachTheChannel() throws Exception {
		// Each chat mode is switched on and then off, and the ROOM line must contain the stub's
		// tag. For example, followers-only=0; means on and followers-only=-1; means off, and
		// slow=20; follows from kS 20.
		run(TwitchChatSubscribersOn.class, "{'kV':true}", "ROOM", "subs-only=1");
		run(TwitchChatSubscribersOn.class, "{'kV':false}", "ROOM", "subs-only=0");
		run(TwitchEmoteOnlyModeOn.class, "{'kV':true}", "ROOM", "emote-only=1");
		run(TwitchEmoteOnlyModeOn.class, "{'kV':false}", "ROOM", "emote-only=0");
		run(TwitchFollowersOnlyModeOn.class, "{'kV':true}", "ROOM", "followers-only=0;");
		run(TwitchFollowersOnlyModeOn.class, "{'kV':false}", "ROOM", "followers-only=-1;");
		run(TwitchSlowChatOn.class, "{'kV':true,'kS':20}", "ROOM", "slow=20;");
		run(TwitchSlowChatOn.class, "{'kV':false}", "ROOM", "slow=0;");
		// Actions with no value to check need only the start of the line.
		run(TwitchClearChatAction.class, "{}", "CLEAR");
		run(TwitchSendChatMessageAction.class, "{'kTxt':'Hello chat'}", "MESSAGE Hello chat");
	}

	@Test
	void titleCategoryClipCommercialAndMarkerGoThroughTheApi() throws Exception {
		run(TwitchSetStreamStatusAction.class, "{'kCStatus':'Speedrun night'}", "CHANNEL title=Speedrun night");
		run(TwitchSetStreamGameNameAction.class, "{'kCgn':'Minecraft'}", "CHANNEL", "game=Minecraft");
		// run returns the matching line. The text after CLIP is the clip id, and the state
		// $twitch_last_clip_url must become the clip address built from that id.
		String clip = run(TwitchCreateClipAction.class, "{}", "CLIP ").substring("CLIP ".length());
		waitFor(() -> StateStore.formatWithStateReplacement("$twitch_last_clip_url").equals("https://clips.twitch.tv/" + clip));
		run(TwitchStartAdertisementAction.class, "{'kL':90}", "COMMERCIAL 90");
		run(TwitchSetMarkerAction.class, "{'kD':'Boss fight'}", "MARKER Boss fight");

		// A category Twitch does not know leaves the channel as it is.
		int seen = twitch.lines.size();
		run(TwitchSetStreamGameNameAction.class, "{'kCgn':'No Such Game'}", "HTTP< GET /helix/games?name=No%20Such%20Game");
		Thread.sleep(1000);
		assertFalse(twitch.lines.subList(seen, twitch.lines.size()).stream().anyMatch(l -> l.startsWith("CHANNEL")));
	}

	@Test
	void eachTwitchEventRunsItsButtonsFlowWhenItsFilterMatches() throws Exception {
		// Each button gets an event and a chat message action whose text uses state tokens; the
		// stub's MESSAGE line shows what those tokens held when the flow ran.
		TemplatePage page = device.addPage("Twitch events");
		addEvent(page, 0, action(OnNewTwitchChatMessageEvent.class, "{'kTxt':'!HYPE'}"), "hype from ${twitch-sender0}");
		addEvent(page, 1, action(OnNewSubscriberEvent.class, "{'kT':3,'kTier':2}"), "gift to $twitch_last_sub");
		addEvent(page, 2, action(OnNewTwitchBitsEvent.class, "{'kA':100}"), "bits $twitch_last_bits_person $twitch_last_bits_amount");
		addEvent(page, 3, action(OnTwitchRaidEvent.class, "{}"), "raid $twitch_raid_name $twitch_raid_amount");
		// Two buttons sit in the second row, at (0,1) and (1,1).
		addEvent(page, 0, 1, action(OnTwitchHostEvent.class, "{}"), "host $twitch_host_name");
		addEvent(page, 1, 1, action(OnNewChannelPointRedeemEvent.class, "{'kR':'hydrate'}"), "points $twitch_last_channel_point_redeemer");
		device.openPage("Twitch events");

		// Each case pairs a stub command with the chat message its flow must send. For example,
		// bits Cheerer 150 passes the kA 100 filter and sends bits Cheerer 150, while bits Cheerer
		// 50 among the quiet commands sends nothing.
		String[][] cases = {
				{ "chat Viewer ready? !hype", "MESSAGE hype from Viewer" },
				{ "sub subgift Gifter Lucky 2000", "MESSAGE gift to Lucky" },
				{ "bits Cheerer 150", "MESSAGE bits Cheerer 150" },
				{ "raid Raider 15", "MESSAGE raid Raider 15" },
				{ "host Hoster", "MESSAGE host Hoster" },
				{ "points Fan Hydrate", "MESSAGE points Fan" } };
		// Lines printed before this point are left out of the final count.
		int seen = twitch.lines.size();
		// Filtered out: another chat line, a plain sub, too few bits, another reward.
		for (String quiet : List.of("chat Viewer hello", "sub sub Alice", "bits Cheerer 50", "points Fan Stretch")) {
			// The quiet commands are sent first; any flow they wrongly ran would add a MESSAGE
			// line and raise the count checked at the end.
			twitch.send(quiet);
		}
		for (String[] c : cases) {
			twitch.send(c[0]);
			twitch.await(c[1]);
		}
		// A one-second pause lets a late message arrive, and then exactly one MESSAGE line per
		// case may follow seen.
		Thread.sleep(1000);
		assertEquals(cases.length, twitch.lines.subList(seen, twitch.lines.size()).stream().filter(l -> l.startsWith("MESSAGE ")).count(),
				twitch.lines.toString());
	}

	@Test
	void aChatLineShowsInAButtonsTextThroughItsToken() throws Exception {
		// The updater runs as a daemon thread, so it does not keep the JVM alive after the tests;
		// the device then gets an upk= line with the filled-in title.
		Thread updater = new AutoTextUpdaterThread();
		updater.setDaemon(true);
		updater.start();
		TemplatePage page = device.addPage("Twitch text");
		// The title uses the index 1 tokens. After Alice and then Bob, index 1 holds Alice's line
		// and index 0 holds Bob's, so the newest message sits at 0.
		page.getTouchObject(0, 0).addEvent(action(AutoUpdaterEvent.class, "{'kTxt':'${twitch-sender1}: ${twitch-chat1}'}"));
		device.openPage("Twitch text");

		twitch.send("chat Alice first line");
		twitch.send("chat Bob second line");
		assertNotNull(device.await("upk=", "\"btnTitle\":\"Alice: first line\""));
		assertEquals("Bob", TwitchApi.getChatMessage(0).getSender());
	}

	/** A button whose event runs one action: a chat message with the text. */
	private static void addEvent(TemplatePage page, int x, BaseAction event, String text) throws Exception {
		addEvent(page, x, 0, event, text);
	}

	/**
	 * The event is added to the button before the message action, so the button's flow has the
	 * event first.
	 */
	private static void addEvent(TemplatePage page, int x, int y, BaseAction event, String text) throws Exception {
		page.getTouchObject(x, y).addEvent(event);
		TwitchSendChatMessageAction message = new TwitchSendChatMessageAction();
		message.setText(text);
		page.getTouchObject(x, y).addEvent(message);
	}

	/**
	 * Same as in the other tests: every single quote becomes a double quote before parsing, so
	 * values cannot contain quotes.
	 */
	private static BaseAction action(Class<? extends BaseAction> type, String json) throws Exception {
		BaseAction action = type.getConstructor().newInstance();
		action.fromJsonString(json.replace('\'', '"'));
		return action;
	}

	/**
	 * Runs the action as a button press does and waits for a new line of the stand-in that starts
	 * with start and contains the text.
	 */
	private static String run(Class<? extends BaseAction> type, String json, String start, String... texts) throws Exception {
		// Only lines after seen are scanned, so lines left over from earlier runs cannot match.
		int seen = twitch.lines.size();
		// Here start runs the flow on its own thread, and the loop polls every 50 ms for up to ten
		// seconds. With no texts, allMatch is true, so only the start of the line must match.
		new ExecuteFlowThread(new ArrayList<>(List.of(action(type, json))), "page", null, false).start();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (String line : twitch.lines.subList(seen, twitch.lines.size())) {
				if (line.startsWith(start) && List.of(texts).stream().allMatch(line::contains)) {
					return line;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + start + " " + List.of(texts) + " after " + json + "; stand-in printed: " + twitch.lines);
	}

	/**
	 * Polls every 100 ms and throws an AssertionError after ten seconds.
	 */
	private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.get()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}
}
