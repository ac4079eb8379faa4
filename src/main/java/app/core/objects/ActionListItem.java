package app.core.objects;

import app.core.api.actions.BaseAction;

/**
 * An entry of an action list view, holding the action it shows.
 */
public class ActionListItem {

	private final BaseAction action;

	public ActionListItem(BaseAction action) {
		this.action = action;
	}

	public BaseAction getAction() {
		return action;
	}
}
