/*
 * Calls MainJavaFXApp's private initLogging by reflection, with log.txt prepared in a temp data
 * folder. A log of 1,000,001 bytes is replaced by a short fresh log that starts with a cleanup
 * header. A log of exactly 1,000,000 bytes is kept, and the start entry is appended after it.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.api.Api;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainJavaFXAppTest {

	@TempDir
	Path dataDir;

	private Path log;

	@BeforeEach
	void pointDataFolderAtTempDir() {
		Api.touchPortalBaseDir = dataDir.toString();
		log = dataDir.resolve("log.txt");
	}

	private void initLogging() throws Exception {
		// getDeclaredMethod also finds private methods, and setAccessible allows calling this one
		// from the test.
		Method m = MainJavaFXApp.class.getDeclaredMethod("initLogging");
		m.setAccessible(true);
		m.invoke(new MainJavaFXApp());
	}

	@Test
	void logOverOneMillionBytesIsCutBackAtStart() throws Exception {
		// One byte over 1,000,000, so the log is cut back.
		byte[] big = new byte[1_000_001];
		Arrays.fill(big, (byte) 'x');
		Files.write(log, big);

		initLogging();

		List<String> lines = Files.readAllLines(log, StandardCharsets.UTF_8);
		assertEquals("--- Cleaned Log File at Startup ---", lines.get(0));
		assertTrue(lines.get(1).contains("START EVENT"));
		// Under 1000 bytes shows that none of the old million bytes remain.
		assertTrue(Files.size(log) < 1000);
	}

	@Test
	void logUpToOneMillionBytesIsKeptAndTheStartIsAppended() throws Exception {
		// Exactly at the limit: the original bytes stay at the start of the log.
		byte[] limit = new byte[1_000_000];
		Arrays.fill(limit, (byte) 'x');
		Files.write(log, limit);

		initLogging();

		String text = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
		assertTrue(text.startsWith(new String(limit, StandardCharsets.UTF_8)));
		assertTrue(text.contains("START EVENT"));
		assertTrue(text.contains("(Date)"));
	}
}
