package app.core.objects;

/**
 * The text value of one state, by its id.
 */
public class StateStringValue {

	private String id;
	private String value;

	public StateStringValue() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
