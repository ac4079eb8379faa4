/*
 * Tests the file actions through the common BaseAction entry. Each action is configured from a
 * JSON object with short keys ("kF" for the path, "kT" for the text, and so on), then run, and the
 * test checks the file system afterwards. Every test shares one static temp folder, which is set
 * as the program's data folder before any test runs.
 */
package app.categories.fileio.actions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.core.api.Api;
import app.core.api.actions.BaseAction;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileActionsTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void useTempDataDir() {
		// Anything the program writes to its data folder while the actions run ends up inside the
		// temp folder.
		Api.touchPortalBaseDir = dir.toString();
	}

	/**
	 * fromJsonString has to come before doAction, because the action only works on the values it
	 * has loaded.
	 */
	private static void run(BaseAction action, JSONObject data) {
		action.fromJsonString(data.toString());
		action.doAction();
	}

	@Test
	void writeReplacesTheFileAndCreatesItsFolder() throws Exception {
		Path file = dir.resolve("new/out.txt");
		// The file already holds other text, so the assertion tells a replacing write apart from
		// an appending one. "héllo" checks that a non-ASCII character survives, since
		// Files.readString decodes UTF-8.
		Files.createDirectories(file.getParent());
		Files.writeString(file, "old content");
		run(new WriteToFileAction(), new JSONObject().put("kF", file.toString()).put("kT", "héllo"));
		assertEquals("héllo", Files.readString(file));
	}

	@Test
	void appendAddsANewLineOrDirectly() throws Exception {
		Path file = dir.resolve("deeper/append.txt");
		// The same JSONObject is reused, and put changes it in place. The second run keeps "kF"
		// and gets new text, and the third also adds "kM". Trace: "one", then a separator plus
		// "two", then "!" appended directly, giving "one" + separator + "two!". The first append
		// starts a file that does not exist yet, with no separator in front.
		JSONObject data = new JSONObject().put("kF", file.toString()).put("kT", "one");
		run(new AppendToFileAction(), data);
		run(new AppendToFileAction(), data.put("kT", "two"));
		run(new AppendToFileAction(), data.put("kT", "!").put("kM", AppendToFileAction.MODE_DIRECT));
		assertEquals("one" + System.lineSeparator() + "two!", Files.readString(file));
	}

	@Test
	void deleteRemovesTheFile() throws Exception {
		// Files.writeString returns the path it wrote, so the file is created and named in one
		// step.
		Path file = Files.writeString(dir.resolve("gone.txt"), "x");
		run(new DeleteFileAction(), new JSONObject().put("kF", file.toString()));
		assertFalse(Files.exists(file));
	}

	@Test
	void fileContentsGoIntoTheCustomState() throws Exception {
		// The "\n" inside the content checks that line breaks reach the state unchanged.
		Path file = Files.writeString(dir.resolve("in.txt"), "line 1\nline 2");
		CustomState state = new CustomState();
		state.setId("fileStateForTest");
		FileContentsToStateAction action = new FileContentsToStateAction();
		// The target state goes in under "kS" as the JSON string of a CustomState. Its value is
		// then read from the shared StateAwarenessManager singleton.
		run(action, new JSONObject().put("kF", file.toString()).put("kS", state.getJson().toString()));
		assertEquals("fileStateForTest", action.getId());
		assertEquals("line 1\nline 2", StateAwarenessManager.getInstance().getStateById("fileStateForTest").get());
	}

	@Test
	void urlIsDownloadedToTheFileAndErrorsLeaveItAlone() throws Exception {
		// The body holds the bytes 0 and 255, so it only matches if the download copies binary
		// data byte for byte. Port 0 lets the system pick a free port.
		byte[] body = { 0, 1, 2, (byte) 255 };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data.bin", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/missing", exchange -> {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Path file = dir.resolve("download/data.bin");
			run(new UrlToFileAction(), new JSONObject().put("kU", base + "/data.bin").put("kF", file.toString()));
			assertArrayEquals(body, Files.readAllBytes(file));

			// The second download fails, and the file must still hold the 4 bytes from the first
			// one.
			run(new UrlToFileAction(), new JSONObject().put("kU", base + "/missing").put("kF", file.toString()));
			assertEquals(4, Files.size(file));
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			server.stop(0);
		}
	}
}
