package app.core.states.localevents;

import java.util.ArrayList;

/**
 * Posted when the list of choices of a state changed. localId is passed on unchanged from the
 * plugin that sent the list.
 */
public class StateAwareChangeChoiceListEvent {
	private String id;
	private ArrayList<String> list;
	private String localId;

	public StateAwareChangeChoiceListEvent(String id, ArrayList<String> list, String localId) {
		this.id = id;
		this.list = list;
		this.localId = localId;
	}

	public String getId() {
		return id;
	}

	public ArrayList<String> getList() {
		return list;
	}
}
