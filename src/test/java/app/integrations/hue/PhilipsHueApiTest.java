/*
 * Starts a Hue bridge process on a free local port and pairs with it once for the whole class. An
 * unreachable address and a bridge whose link button is not yet pressed each make pair return null
 * and show a dialog; the third attempt succeeds after the process is told to press it. Pairing is
 * checked to store the address and user name in Pref and to load lights, rooms, zones and scenes.
 * The tests then build actions from JSON, run them through ExecuteFlowThread and wait for the
 * process to log the light's new state.
 */
package app.integrations.hue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.StubProcess;
import app.core.api.Api;
import app.core.api.ExecuteFlowThread;
import app.core.api.actions.BaseAction;
import app.core.utilities.Pref;
import app.core.views.ValueSpinner;
import app.frames.Messages;
import app.integrations.hue.actions.*;
import app.mainscreen.Screens;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pairs with the bridge stand-in (stubs/hue), which the user is told to press first, and runs the
 * Hue actions on a light and on a room.
 */
class PhilipsHueApiTest {

	@TempDir
	static Path dataDir;

	static StubProcess hue;
	static String ip;

	@BeforeAll
	static void pair() throws Exception {
		Api.touchPortalBaseDir = dataDir.toString();
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyRunning) {
		}
		// As the main window sets it: closing the last dialog does not end the toolkit.
		Platform.setImplicitExit(false);
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ip = "127.0.0.1:" + free.getLocalPort();
		}
		hue = new StubProcess("stubs/hue/HueStub.java", ip.substring(10));
		hue.await("READY");

		// Port 1 on localhost is used as an address where nothing answers; Screens.answer closes
		// the dialog with OK and returns its message, which is compared with the localized text.
		assertNull(PhilipsHueApi.pair("127.0.0.1:1"));
		assertEquals(Messages.getString("PhilipsHueApi.msg_not_reachable", "127.0.0.1:1"), Screens.answer(ButtonType.OK));
		assertNull(PhilipsHueApi.pair(ip), "paired before the link button was pressed");
		assertEquals(Messages.getString("PhilipsHueApi.msg_press_link_button", ip), Screens.answer(ButtonType.OK));
		hue.send("link");
		hue.await("LINK BUTTON PRESSED");
		PhilipsHueBridge bridge = PhilipsHueApi.pair(ip);

		assertEquals(ip, Pref.get().getHueBridgeIp());
		assertEquals(bridge.getUserName(), Pref.get().getHueUserName());
		assertEquals(bridge, PhilipsHueApi.getBridgeForIp(ip));
		assertEquals(List.of("Desk lamp", "Ceiling", "Light strip"), names(bridge.getLights()));
		assertEquals(List.of("Office"), names(bridge.getRooms()));
		assertEquals(List.of("Desk area"), names(bridge.getZones()));
		assertEquals(List.of("Relax"), names(bridge.getScenesFor(HueSource.TYPE_ROOM, "1")));
		assertEquals(List.of("Read", "Relax"), names(bridge.getScenesFor(HueSource.TYPE_LIGHT, "1")));
	}

	@AfterAll
	static void stop() throws Exception {
		hue.close();
	}

	@Test
	void actionsOnALight() throws Exception {
		// Source type 1 with id 1 targets the single light Desk lamp; its scene check expects
		// bri=254, while the room test expects bri=144 for Relax.
		runAll("'KEY_LIGHT_SOURCE_TYPE_VALUE':1,'KEY_LIGHT_ID_VALUE':'1','KEY_LIGHT_NAME_VALUE':'Desk lamp'", "1", "Read", "Rd7Qp1Zc", "bri=254");
	}

	@Test
	void actionsOnARoom() throws Exception {
		runAll("'KEY_LIGHT_SOURCE_TYPE_VALUE':2,'KEY_LIGHT_ID_VALUE':'1','KEY_LIGHT_NAME_VALUE':'Office'", "2", "Relax", "Rlx4k2Ab", "bri=144");
	}

	@Test
	void aNumberTypedPastTheLimitIsShownAsTheLimit() throws Exception {
		BaseAction action = new HueChangeBrightnessAction();
		action.fromJsonString(("{'kB':'" + ip + "','KEY_LIGHT_SOURCE_TYPE_VALUE':1,'KEY_LIGHT_ID_VALUE':'1','kV':0}").replace('\'', '"'));
		// The first ValueSpinner in the layout, and the first TextField inside it, is the field a
		// user types into.
		TextField field = Screens.fx(() -> Screens.all(Screens.all(action.getActionLayout(10, 0, 0, 10, 10), ValueSpinner.class).get(0), TextField.class).get(0));
		Screens.fxRun(() -> field.setText("150"));
		assertEquals("100", Screens.fx(field::getText));
	}

	/**
	 * Runs every Hue action on the target and checks the state of one of its lights.
	 */
	private static void runAll(String target, String light, String sceneName, String sceneId, String sceneBrightness) throws Exception {
		// Steps run in order on the same light, so each one starts from the state the last left.
		// kSt 1 and 2 switch on and off, and kSt 0 toggles back to on. 50 percent gives bri 127,
		// and a change of -20 then leaves 76.
		run(HueLightOnOffAction.class, target + ",'kSt':1", light, "on=true");
		run(HueLightOnOffAction.class, target + ",'kSt':2", light, "on=false");
		run(HueLightOnOffAction.class, target + ",'kSt':0", light, "on=true");
		run(HueSetBrightnessAction.class, target + ",'KEY_BRIGHTNESS_CHANGE_VALUE':50", light, "bri=127");
		run(HueChangeBrightnessAction.class, target + ",'kV':-20", light, "bri=76");
		run(HueLightSetColorAction.class, target + ",'kC':'#ff0000'", light, "xy=[0.7006,0.2993]");
		// Kelvin becomes mireds: 2500 K gives 1,000,000 / 2500 = 400. 10000 K would give 100, but
		// 153 is expected, so the value is held at that limit. A change of 20 from 153 then gives
		// 173.
		run(HueSetColorTemperatureAction.class, target + ",'kV':2500", light, "ct=400");
		run(HueSetColorTemperatureAction.class, target + ",'kV':10000", light, "ct=153");
		run(HueChangeColorTemperatureAction.class, target + ",'kV':20", light, "ct=173");
		run(HueSetAlertAction.class, target + ",'kV':'lselect'", light, "alert=lselect");
		run(HueSetEffectAction.class, target + ",'kV':'colorloop'", light, "effect=colorloop");
		run(HueSetSceneAction.class, target + ",'kSc':'" + sceneId + "','kScN':'" + sceneName + "'", light, sceneBrightness);
	}

	private static void run(Class<? extends BaseAction> type, String json, String light, String change) throws Exception {
		BaseAction action = type.getConstructor().newInstance();
		// Single quotes are swapped for double quotes, and the bridge address goes in under kB.
		action.fromJsonString(("{'kB':'" + ip + "'," + json + "}").replace('\'', '"'));
		// Old output is cleared so await only matches a line produced by this action.
		hue.lines.clear();
		// Calling run() rather than start() executes the flow on the test thread, so it has
		// finished before the wait begins.
		new ExecuteFlowThread(new ArrayList<>(List.of(action)), "page", null, false).run();
		hue.await(l -> l.equals("MODEL light " + light + " " + change), 10000);
	}

	private static List<String> names(List<HueSource> sources) {
		// Keeps only the names, in the order the bridge listed them, so the lists can be compared
		// directly.
		return sources.stream().map(s -> s.name).collect(Collectors.toList());
	}
}
