package app.core.logging;

/**
 * One choice of how much the log writes. The id is what Pref stores; the name is shown in the
 * log level list.
 */
public class LogLevel {

	private final int id;
	private final String name;

	public LogLevel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
