package app.integrations.xsplit;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A scene as the XSplit extension lists it: its name, then the names of its sources, separated by
 * "(tp3)", e.g. "Gameplay(tp3)Game capture(tp3)Webcam".
 */
public class XSplitScene {

	private final String name;
	private final ArrayList<String> sources = new ArrayList<>();

	public XSplitScene(String raw) {
		String[] parts = raw.split(XSplitServerThreadManager.SEPARATOR_FIELD_REGEX, -1);
		name = parts[0];
		sources.addAll(Arrays.asList(parts).subList(1, parts.length));
	}

	public String getName() {
		return name;
	}

	public ArrayList<String> getSources() {
		return sources;
	}
}
