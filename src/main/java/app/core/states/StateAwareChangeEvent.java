package app.core.states;

/**
 * Posted when a state of the StateAwarenessManager got a new value.
 */
public class StateAwareChangeEvent {
	private String id;
	private String value;

	public StateAwareChangeEvent(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getStringValue() {
		return value;
	}
}
