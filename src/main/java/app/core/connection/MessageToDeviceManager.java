package app.core.connection;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queue of the lines that wait to be sent to the device over USB. Any thread may add lines; the
 * USB thread takes them out in the order they were added.
 */
public class MessageToDeviceManager {
	private static volatile MessageToDeviceManager instance;

	private final ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<>();

	private MessageToDeviceManager() {

	}

	public static MessageToDeviceManager getInstance() {
		if (instance == null) {
			synchronized (MessageToDeviceManager.class) {
				if (instance == null) {
					instance = new MessageToDeviceManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Adds one line to the end of the queue. A ping is not queued twice: while the device does not
	 * read, one waiting ping is enough.
	 */
	public void add(String line) {
		if (line == null) {
			return;
		}
		if (line.equals("pingtp") && messages.contains(line)) {
			return;
		}
		messages.add(line);
	}

	public boolean hasMessages() {
		return !messages.isEmpty();
	}

	/**
	 * Removes and returns the oldest line, or null when the queue is empty.
	 */
	public String pop() {
		return messages.poll();
	}
}
