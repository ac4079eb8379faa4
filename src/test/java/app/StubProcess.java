package app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Runs a stand-in from stubs/ as its own process (java's single-file launcher, with the test
 * classpath), collects what it prints, and sends it lines on its standard input.
 */
public class StubProcess implements AutoCloseable {

	private final Process process;
	private final PrintWriter in;
	public final List<String> lines = new CopyOnWriteArrayList<>();

	public StubProcess(String source, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), source));
		cmd.addAll(List.of(args));
		process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String l; (l = r.readLine()) != null;) {
					lines.add(l);
				}
			} catch (Exception ignored) {
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Sends one command line to the stand-in. */
	public void send(String line) {
		in.println(line);
	}

	/** Waits until a printed line matches, and returns it; fails after the timeout. */
	public String await(Predicate<String> match, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			for (String l : lines) {
				if (match.test(l)) {
					return l;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("stand-in printed no matching line; it printed: " + lines);
	}

	public String await(String contains) throws InterruptedException {
		return await(l -> l.contains(contains), 20000);
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor(5, TimeUnit.SECONDS);
	}
}
