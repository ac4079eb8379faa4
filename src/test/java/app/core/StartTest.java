/*
 * Starts the whole application as it would start after the first run, on a port that was free a
 * moment earlier. It then waits for the main window to be showing, and until the server answers
 * "pingtp" with "pongtp". Both waits share one 30-second deadline.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.api.Api;
import app.core.utilities.Pref;
import app.mainscreen.MainStage;
import app.utils.SettingsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void laterStartOpensTheMainWindowAndTheServerAnswersAPing() throws Exception {
		// Not deleted after the test: the started program goes on saving pages and logging there.
		Api.touchPortalBaseDir = Files.createTempDirectory("start").toString();
		int port;
		// Binding port 0 and closing the socket yields a port that was free a moment ago; another
		// process could take it before the application binds it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Pref.get().setFirstTimeStart(false);
		Pref.get().setPortOne(port);
		SettingsUtil.getInstance().setSetting("usedNetworkInterface", "127.0.0.1");

		// Platform.startup starts the JavaFX toolkit and runs the lambda on the FX thread. It can
		// only be called once per JVM.
		Platform.startup(() -> new MainJavaFXApp().start(new Stage()));

		long end = System.currentTimeMillis() + 30000;
		while (!mainWindowShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue(mainWindowShowing());

		String reply = null;
		// Keeps retrying until a reply line arrives or the shared deadline has passed.
		while (reply == null && System.currentTimeMillis() < end) {
			try (Socket phone = new Socket("127.0.0.1", port)) {
				phone.setSoTimeout(5000);
				new PrintWriter(phone.getOutputStream(), true, StandardCharsets.UTF_8).println("pingtp");
				reply = new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8)).readLine();
			} catch (java.net.ConnectException notYetListening) {
				Thread.sleep(200);
			}
		}
		assertEquals("pongtp", reply);
	}

	/**
	 * MainStage.ref is read on the FX thread through runLater. If the latch is not counted down
	 * within 5 s, the result is the AtomicBoolean's default, false.
	 */
	private static boolean mainWindowShowing() throws InterruptedException {
		AtomicBoolean showing = new AtomicBoolean();
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			showing.set(MainStage.ref != null && MainStage.ref.isShowing());
			done.countDown();
		});
		done.await(5, TimeUnit.SECONDS);
		return showing.get();
	}
}
