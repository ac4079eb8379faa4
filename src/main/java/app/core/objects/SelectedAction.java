package app.core.objects;

/**
 * An action held by the multi-selection clipboard: its position in the list it came from and its
 * JSON, from which fresh copies are made.
 */
public class SelectedAction {

	private final int index;
	private final String json;

	public SelectedAction(int index, String json) {
		this.index = index;
		this.json = json;
	}

	public int getIndex() {
		return index;
	}

	public String getJson() {
		return json;
	}
}
