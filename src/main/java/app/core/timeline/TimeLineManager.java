package app.core.timeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.animation.Timeline;

/**
 * Keeps the running animations of the page that is loaded, by the grid cell of the button they
 * belong to, so they can be stopped when a button is reset or another page is loaded.
 */
public class TimeLineManager {

	private static TimeLineManager instance;

	private final Map<String, ArrayList<Timeline>> timelines = new HashMap<>();

	private TimeLineManager() {
	}

	public static synchronized TimeLineManager getInstance() {
		if (instance == null) {
			instance = new TimeLineManager();
		}
		return instance;
	}

	/**
	 * Registers a running animation of the button at the given cell.
	 */
	public synchronized void add(int gridX, int gridY, Timeline timeline) {
		timelines.computeIfAbsent(key(gridX, gridY), k -> new ArrayList<>()).add(timeline);
	}

	/**
	 * Stops and forgets every animation of the button at the given cell.
	 */
	public synchronized void stopAllButtonTimelines(int gridX, int gridY) {
		ArrayList<Timeline> list = timelines.remove(key(gridX, gridY));
		if (list != null) {
			for (Timeline timeline : list) {
				timeline.stop();
			}
		}
	}

	/**
	 * Stops and forgets every animation.
	 */
	public synchronized void stopAll() {
		for (ArrayList<Timeline> list : timelines.values()) {
			for (Timeline timeline : list) {
				timeline.stop();
			}
		}
		timelines.clear();
	}

	private static String key(int gridX, int gridY) {
		return gridX + "," + gridY;
	}
}
