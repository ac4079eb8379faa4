/*
 * Tests the run actions. A shell script and an executable are started, and each writes a result
 * file that the test waits for. Opening a file, a folder and a URL is checked only through the
 * lines these actions write to log.txt in the data folder.
 */
package app.categories.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.categories.navigation.OpenUrlAction;
import app.core.api.Api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunActionsTest {

	@TempDir
	static Path dir;

	/**
	 * The data folder, and with it log.txt, is not deleted after the tests: a url is opened on a
	 * thread of its own, which may still log then.
	 */
	@BeforeAll
	static void useDataDirInTarget() throws Exception {
		Api.touchPortalBaseDir = Files.createTempDirectory("run-actions").toString();
	}

	/** The started programs write into a temporary file and rename it when done. */
	private static String waitForFile(Path file) throws Exception {
		// Polls for up to 100 × 50 ms = 5 s. If the file is still missing, readString throws and
		// the test fails. trim removes the newline that pwd ends with.
		for (int i = 0; i < 100 && !Files.exists(file); i++) {
			Thread.sleep(50);
		}
		return Files.readString(file).trim();
	}

	@Test
	void shellScriptRunsWithQuotedArguments() throws Exception {
		// The argument string splits into three: the quoted "two words" stays one argument. The
		// relative "out.txt" in $3 is found in dir, so the script runs with dir as its working
		// folder.
		Path script = Files.writeString(dir.resolve("script.sh"), "printf '%s|%s' \"$1\" \"$2\" > \"$3.tmp\" && mv \"$3.tmp\" \"$3\"\n");
		StartApplicationAction action = new StartApplicationAction();
		action.setRunType(StartApplicationAction.RUN_TYPE_SHELL_SCRIPT);
		action.fromJsonString(new JSONObject().put("kF", script.toString()).put("kA", "\"two words\" one out.txt").toString());
		action.doAction();
		assertEquals("two words|one", waitForFile(dir.resolve("out.txt")));
	}

	@Test
	void applicationStartsInItsOwnFolder() throws Exception {
		Path program = Files.writeString(dir.resolve("program"), "#!/bin/sh\npwd > started.tmp && mv started.tmp started.txt\n");
		// The program needs the execute bit to be started as an application.
		program.toFile().setExecutable(true);
		StartApplicationAction action = new StartApplicationAction();
		action.setRunType(StartApplicationAction.RUN_TYPE_APPLICATION);
		action.fromJsonString(new JSONObject().put("kF", program.toString()).toString());
		action.doAction();
		// toRealPath resolves symbolic links, matching the resolved path that pwd prints.
		assertEquals(dir.toRealPath().toString(), waitForFile(dir.resolve("started.txt")));
	}

	@Test
	void fileFolderAndUrlAreHandedToTheDesktop() throws Exception {
		Path file = Files.writeString(dir.resolve("document.txt"), "x");
		OpenFileAction openFile = new OpenFileAction();
		openFile.fromJsonString(new JSONObject().put("kF", file.toString()).toString());
		openFile.doAction();
		OpenFolderAction openFolder = new OpenFolderAction();
		openFolder.setFolder(dir.toString());
		openFolder.doAction();
		OpenUrlAction openUrl = new OpenUrlAction();
		openUrl.setUrl("http://127.0.0.1:9/page");
		openUrl.doAction();

		// Only the log lines are checked, because what the desktop opens cannot be observed from
		// the test.
		String log = Files.readString(Path.of(Api.getBaseDataDir(), "log.txt"));
		for (String opened : Arrays.asList("Opening " + file, "Opening " + dir, "Opening url http://127.0.0.1:9/page")) {
			assertTrue(log.contains(opened), opened);
		}
	}
}
