package app.core.objects;

/**
 * A button picked in a multi-selection on a page: its JSON and the cell it came from.
 */
public class MultiSelectItem {

	private final String buttonJson;
	private final GridLocation location;

	public MultiSelectItem(String buttonJson, GridLocation location) {
		this.buttonJson = buttonJson;
		this.location = location;
	}

	public String getButtonJson() {
		return buttonJson;
	}

	public GridLocation getLocation() {
		return location;
	}
}
