/*
 * Tests that Pref writes its settings to preferences.properties in the data folder and that a new
 * instance reads them back. Missing or non-numeric values must fall back to defaults. An allowed
 * app must match on both name and code. Each test repoints the data folder at its own temp dir
 * first.
 */
package app.core.utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.api.Api;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrefTest {

	@TempDir
	Path dataDir;

	@BeforeEach
	void pointDataFolderAtTempDir() {
		Api.touchPortalBaseDir = dataDir.toString();
	}

	@Test
	void settingsSavedAreReadBackByANewInstance() {
		// No save call follows the setters, so each setter must persist its value by itself for
		// the second instance to see it.
		Pref pref = new Pref();
		pref.setObsIp("127.0.0.1");
		pref.setObsPort(4455);
		pref.setFirstTimeStart(false);
		pref.saveWindowLocation(12.5, 40);
		// A null icon path reads back as the empty string.
		pref.setLastPathIcon(null);
		pref.addAllowedAppId("Phone", "abc123456");

		Pref restarted = new Pref();
		assertEquals("127.0.0.1", restarted.getObsIp());
		assertEquals(4455, restarted.getObsPort());
		assertFalse(restarted.isFirstTimeStart());
		// The fractional 12.5 must survive the save and read intact.
		assertArrayEquals(new double[] { 12.5, 40 }, restarted.getWindowLocation());
		assertEquals("", restarted.getLastPathIcon());
		assertTrue(restarted.isCommunicationAllowedBy("Phone", "abc123456"));
		assertTrue(Files.exists(dataDir.resolve("preferences.properties")));
	}

	@Test
	void defaultsApplyWhenNothingOrNoNumberIsStored() throws Exception {
		// "abc" is not a number, so portOne falls back to 12134, and obsIp, which is absent from
		// the file, falls back to "localhost".
		Files.write(dataDir.resolve("preferences.properties"), "portOne=abc\n".getBytes());

		Pref pref = new Pref();
		assertEquals(12134, pref.getPortOne());
		assertEquals("localhost", pref.getObsIp());
	}

	@Test
	void allowedDeviceNeedsBothNameAndCode() {
		Pref pref = new Pref();
		pref.addAllowedAppId("Phone", "abc123456");

		// The right name with the wrong code, then the right code with the wrong name: both are
		// refused.
		assertFalse(pref.isCommunicationAllowedBy("Phone", "zzz999999"));
		assertFalse(pref.isCommunicationAllowedBy("Tablet", "abc123456"));
	}
}
