/*
 * Runs an end-to-end exchange between the desktop server thread and a separate phone process over
 * the loopback address. One-time setup points the data folder at a temp dir, puts both ports on
 * free local ports, and creates and loads a "(main)" page. It then starts the phone process, waits
 * for it to listen, starts a daemon server thread and waits for its first ping request. Each test
 * clears the phone's captured output, sends one command and waits for the matching reply line.
 * After all tests the phone is closed and the second port restored.
 */
package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.StubProcess;
import app.core.api.Api;
import app.core.api.PageManager;
import app.core.objects.TemplatePage;
import app.core.utilities.Pref;
import app.utils.SettingsUtil;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javafx.application.Platform;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The phone stand-in talks to the desktop's own server thread over 127.0.0.1.
 */
class PhoneConnectionTest {
	private static final String NAME = "Test phone";
	private static final String CODE = "987654321";

	private static StubProcess phone;
	/**
	 * Kept so that stopPhone can put the second port back after the tests.
	 */
	private static int previousPortTwo;

	@BeforeAll
	static void startServerAndPhone() throws Exception {
		// Not deleted after the tests: the server's OBS and Streamlabs connections still log there.
		Api.touchPortalBaseDir = Files.createTempDirectory("phone").toString();
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyRunning) {
		}
		// Both the interface and the last connected address are loopback, so the server's first
		// send after binding goes to the phone process.
		SettingsUtil.getInstance().setSetting("usedNetworkInterface", "127.0.0.1");
		SettingsUtil.getInstance().setSetting("lastConnectedIp", "127.0.0.1");
		// freePort closes its probe socket before returning, so the port is free at that moment
		// but is not reserved.
		Pref.get().setPortOne(freePort());
		previousPortTwo = Pref.get().getPortTwo();
		Pref.get().setPortTwo(freePort());
		Files.createDirectories(Path.of(Api.getIconsDir()));
		new TemplatePage().create("(main)");
		PageManager.getInstance().load();

		// The phone process gets both ports, its name and its code as arguments; await blocks
		// until it prints "listening".
		phone = new StubProcess("stubs/phone/PhoneStub.java", "" + Pref.get().getPortOne(), "" + Pref.get().getPortTwo(), NAME, CODE);
		phone.await("listening");

		ServerThread server = new ServerThread();
		// As a daemon, the thread does not keep the JVM running once the tests finish.
		server.setDaemon(true);
		server.start();
		// Once bound, the server sends the current page to the last known phone and asks for a
		// ping back.
		phone.await("NEED_PING");
	}

	@AfterAll
	static void stopPhone() throws Exception {
		phone.close();
		Pref.get().setPortTwo(previousPortTwo);
	}

	@Test
	void phoneAskingForTheCurrentPageGetsTheFullPage() throws Exception {
		// Clearing earlier lines stops a reply from a previous step from satisfying this wait.
		phone.lines.clear();
		phone.send("page");

		// The reply is "device> ufp=" followed by JSON whose page field is itself a JSON string,
		// so it is parsed twice.
		JSONObject message = new JSONObject(awaitPageLine().substring("device> ufp=".length()));
		JSONObject page = new JSONObject(message.getString("COMMUNICATION_RESULT_PAGE"));
		assertEquals("(main)", page.getString("KEY_TITLE"));
		assertTrue(Api.deviceConnected.isConnectedIncoming());
		assertEquals("Android", Api.deviceConnected.getMobileOsName());
		assertFalse(Api.deviceConnected.getUpgradeState(1).isActive());
	}

	@Test
	void iconRequestIsAnsweredWithTheIconAsBase64() throws Exception {
		byte[] icon = { 1, 2, 3, 4, 5 };
		Files.write(Path.of(Api.getIconsDir(), "stand-in.png"), icon);
		phone.lines.clear();
		// The reply echoes the 2 and 1 sent after the file name as x and y, next to the name and
		// the Base64 bytes.
		phone.send("img stand-in.png 2 1");

		String line = phone.await("device> ui=");
		JSONObject reply = new JSONObject(line.substring("device> ui=".length()));
		assertEquals("stand-in.png", reply.getString("COMMUNICATION_RESULT_IMAGE_NAME"));
		assertArrayEquals(icon, Base64.getDecoder().decode(reply.getString("COMMUNICATION_RESULT_IMAGE")));
		assertEquals(2, reply.getInt("x"));
		assertEquals(1, reply.getInt("y"));
	}

	@Test
	void withTheSecureCodeOnAnUnknownPhoneIsRefusedUntilItIsAllowed() throws Exception {
		Pref.get().setSecuredClientConnection(true);
		try {
			phone.lines.clear();
			phone.send("page");
			// With secured connections on, this name and code pair is not yet allowed, so the page
			// request is answered with the refusal token.
			phone.await("reply> TPNotAllowedTP");

			// Allowing exactly this name and code pair lets the next request through; Pref matches
			// both together.
			Communication.addAllowedAppId(NAME, CODE);
			phone.lines.clear();
			phone.send("page");
			awaitPageLine();
			// No line captured since clearing may contain the refusal once the pair is allowed.
			assertFalse(phone.lines.stream().anyMatch(l -> l.contains("TPNotAllowedTP")));
		} finally {
			// Runs even if an assertion fails, so the other tests run with secured connections
			// off.
			Pref.get().setSecuredClientConnection(false);
		}
	}

	private static String awaitPageLine() throws InterruptedException {
		// Skips ufp lines that carry NEED_PING, the kind the server sends when asking for a ping,
		// and waits with a limit of 20000.
		return phone.await(l -> l.startsWith("device> ufp=") && !l.contains("NEED_PING"), 20000);
	}

	private static int freePort() throws Exception {
		// Port 0 asks the OS for a free port; try-with-resources closes the socket before the
		// number is used.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
