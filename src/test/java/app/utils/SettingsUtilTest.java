/*
 * Checks that settings written through one SettingsUtil instance are read back by a second
 * instance from the same data folder, which is redirected to a JUnit temporary directory. This
 * includes the value the test expects TPSession.setClientIp to store under lastConnectedIp.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.api.Api;
import app.core.connection.multi.TPSession;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsUtilTest {

	@TempDir
	static Path dataDir;

	@BeforeAll
	static void pointDataFolderAtTempDir() {
		// Runs once before any test, so every SettingsUtil created below reads and writes under
		// the temporary folder.
		Api.touchPortalBaseDir = dataDir.toString();
	}

	@Test
	void savedSettingsAreReadBackByANewInstance() {
		SettingsUtil first = new SettingsUtil();
		first.setSetting("TouchButtonWidth", 1300.5);
		first.setSetting("FlowEditorWidth", "wide");
		// The session is created only for this call; the address it stores is read back below as
		// lastConnectedIp.
		new TPSession().setClientIp("127.0.0.20");

		SettingsUtil afterRestart = new SettingsUtil();
		assertEquals(1300.5, afterRestart.getSetting("TouchButtonWidth", 1142.0));
		assertEquals("127.0.0.20", afterRestart.getSetting("lastConnectedIp", ""));
		// A value that is not a number and a key never stored both give the default.
		assertEquals(1142.0, afterRestart.getSetting("FlowEditorWidth", 1142.0));
		assertEquals(667.0, afterRestart.getSetting("TouchButtonHeight", 667.0));
	}
}
