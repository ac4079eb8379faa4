package app.core.objects;

/**
 * The on/off state of one button: the page it is on, its cell and its value.
 */
public class StateBoolValue {

	private String id;
	private GridLocation buttonIndex;
	private boolean value;

	public StateBoolValue() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public GridLocation getButtonIndex() {
		return buttonIndex;
	}

	public void setButtonIndex(GridLocation buttonIndex) {
		this.buttonIndex = buttonIndex;
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
