package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.core.api.Api;
import app.core.localevents.RestoreFailedEvent;
import app.core.objects.NetworkObject;
import app.core.utilities.Pref;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.eventbus.Subscribe;

class ToolsTest {

	@TempDir
	static Path dataDir;

	@BeforeAll
	static void pointDataFolderAtTempDir() {
		Api.touchPortalBaseDir = dataDir.toString();
	}

	private static void useLoopbackInterface() {
		NetworkObject loopback = null;
		for (NetworkObject networkObject : Tools.getLocalIpAddresses()) {
			if (networkObject.getIp().equals("127.0.0.1")) {
				loopback = networkObject;
			}
		}
		assertNotNull(loopback, "loopback must be listed");
		SettingsUtil.getInstance().setSetting("usedNetworkInterface", loopback.toString());
	}

	@Test
	void parseFromMatchesTheEndMarkerLiterally() {
		String raid = "@badges=;msg-param-displayName=Someone;system-msg=1337\\sraiders\\sfrom\\sSomeone :tmi";
		// In the Java source "\\s" is the two characters backslash and s. The expected "1337"
		// shows the end marker is matched as that text, not as a regex whitespace class.
		assertEquals("1337", Tools.parseFrom(raid, "system-msg=", "\\s"));
		// " :" is found before "tmi", but the end marker does not occur, so the result runs to the
		// end of the string and gives "tmi".
		assertEquals("tmi", Tools.parseFrom(raid, " :", " is now hosting you"));
		// A start marker that never occurs gives an empty string, not null.
		assertEquals("", Tools.parseFrom(raid, "missing=", ";"));
	}

	@Test
	void currentNetworkInterfaceIsTheSavedOneOrTheFirst() {
		useLoopbackInterface();
		assertEquals("127.0.0.1", Tools.getCurrentNetworkInterface().getIp());

		// No listed interface has this address, so the lookup is expected to fall back to the
		// first entry of getLocalIpAddresses.
		SettingsUtil.getInstance().setSetting("usedNetworkInterface", "10.254.254.254 - gone");
		NetworkObject current = Tools.getCurrentNetworkInterface();
		assertNotNull(current);
		assertEquals(Tools.getLocalIpAddresses().get(0).toString(), current.toString());
	}

	@Test
	void sendMessageRestoreReachesTheRunningInstance() throws Exception {
		useLoopbackInterface();
		// Port 0 lets the system pick a free port, which is then stored as portOne so that
		// sendMessageRestore connects here. The 5 s timeout makes accept throw instead of hanging
		// if no connection comes.
		try (ServerSocket running = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			Pref.get().setPortOne(running.getLocalPort());
			running.setSoTimeout(5000);

			Tools.sendMessageRestore("restore");

			try (Socket client = running.accept()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				assertEquals("restore", reader.readLine());
			}
		}
	}

	@Test
	void sendMessageRestorePostsRestoreFailedWhenNothingListens() throws Exception {
		useLoopbackInterface();
		// The socket closes as soon as its port is known, so a connection to that port is refused.
		try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			Pref.get().setPortOne(closed.getLocalPort());
		}
		AtomicInteger failures = new AtomicInteger();
		Object listener = new Object() {
			@Subscribe
			public void onRestoreFailed(RestoreFailedEvent event) {
				failures.incrementAndGet();
			}
		};
		// The listener is removed in finally, so it cannot count events from later tests that use
		// the same PubSub.
		PubSub.get().register(listener);
		try {
			Tools.sendMessageRestore("restore");
		} finally {
			PubSub.get().unregister(listener);
		}
		assertEquals(1, failures.get());
	}
}
