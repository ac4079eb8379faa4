package app.core.states;

/**
 * Holds the current value of one state together with its description. Values are written by
 * connection threads and read by the user interface.
 */
public class StateAwareness<T> {
	private volatile StateInfo stateInfo;
	private volatile T value;

	public StateInfo getStateInfo() {
		return stateInfo;
	}

	public void setStateInfo(StateInfo stateInfo) {
		this.stateInfo = stateInfo;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
