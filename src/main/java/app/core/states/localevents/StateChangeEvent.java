package app.core.states.localevents;

import app.core.objects.GridLocation;

/**
 * Posted by the StateStore when a state changes. Either the boolean state of one button (id is
 * the page, with the button's location), or a string state with its id.
 */
public class StateChangeEvent {
	private String id;
	private GridLocation location;
	private boolean boolValue;
	private String stringValue;
	private boolean isBoolState;

	/**
	 * The boolean state of the button at loc on the page pageId changed.
	 */
	public StateChangeEvent(String pageId, GridLocation loc, boolean value) {
		this.id = pageId;
		this.location = loc;
		this.boolValue = value;
		this.isBoolState = true;
	}

	/**
	 * The string state id got a value.
	 */
	public StateChangeEvent(String id, String value) {
		this.id = id;
		this.stringValue = value;
		this.isBoolState = false;
	}

	/**
	 * The page id for a button state, else the state id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * The button's location; null for a string state.
	 */
	public GridLocation getLocation() {
		return location;
	}

	public boolean getBoolValue() {
		return boolValue;
	}

	/**
	 * The new value; null for a button state.
	 */
	public String getStringValue() {
		return stringValue;
	}

	public boolean isBoolState() {
		return isBoolState;
	}
}
