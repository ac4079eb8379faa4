package app.mainscreen.views.guidesandhelp;

import static app.mainscreen.Screens.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.frames.Messages;
import app.mainscreen.Screens;

import java.net.ServerSocket;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class GuideAndHelpScreenTest {

	@Test
	void guidesScreenOpensTheGuidesAndTheFaq() throws Exception {
		// The pages load through a proxy address on this machine where nothing listens, so no
		// request leaves it.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(closedPort));
		try {
			GuideAndHelpScreen screen = Screens.open(Messages.getString("MainStage.title_guides_and_help"), GuideAndHelpScreen.class);
			List<String> locations = fx(() -> Screens.all(screen, WebView.class).stream().map(v -> v.getEngine().getLocation()).toList());
			assertEquals(2, locations.size());
			assertEquals(Set.of("https://www.guides-site.example/blog/post/tutorials/get_started.php", "https://www.guides-site.example/faq.php"), Set.copyOf(locations));
		} finally {
			Screens.open(Messages.getString("MainStage.title_logs"), app.mainscreen.views.BaseMainScreenView.class);
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/**
	 * WebKit shuts down on the toolkit's exit, or else from a JVM exit hook while the toolkit thread
	 * may still run it, and then the JVM can abort. So the toolkit ends here, and the test waits
	 * until its thread has ended.
	 */
	@AfterAll
	static void endToolkit() throws Exception {
		Thread toolkitThread = fx(Thread::currentThread);
		Platform.exit();
		toolkitThread.join(30000);
		assertFalse(toolkitThread.isAlive(), "the JavaFX toolkit did not end");
	}
}
