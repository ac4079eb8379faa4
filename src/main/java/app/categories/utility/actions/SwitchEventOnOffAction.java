/*
 * Runs a switch on a global event: the action stores a mode (1 disable, 2 enable, 3 toggle) and a
 * global event id, and doAction checks both before passing them to GlobalEventManager. The editor
 * layout shows the mode as a localized label and the event as a model object. Selections are
 * converted back into the stored ints by the private lookup helpers.
 */
package app.categories.utility.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.mainscreen.views.globalevents.GlobalEventManager;
import app.mainscreen.views.globalevents.GlobalEventModel;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class SwitchEventOnOffAction extends BaseAction {
	
	public static String TYPE = "SWITCH_EVENT_ON_OFF_ACTION";
	/**
	 * The contexts where this action may be placed, filled once by the static block below.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	/**
	 * The mode is stored under KEY_ACTION, and the target event id under KEY_EVENT, where a
	 * negative id means no event.
	 */
	private static final String KEY_ACTION = "kS";
	private static final String KEY_EVENT = "kE";
	
	static {
		IS_ALLOWED_IN.add(BaseAction.ALLOWED_IN_ONPRESS);
		IS_ALLOWED_IN.add(BaseAction.ALLOWED_IN_ONEVENT);
		IS_ALLOWED_IN.add(BaseAction.ALLOWED_IN_GLOBAL_EVENTS);
		IS_ALLOWED_IN.add(BaseAction.ALLOWED_IN_FLOW_TEMPLATES);
	}
	
	public SwitchEventOnOffAction() {
        setInfo("kActionType", TYPE);
        setInfo("kName", "Switch Event On Off");
        setInfo("kColorIndex", 2);
        setInfo("kIsEvent", false);
        setInfo("kIsEdit", false);
        setInfo("kIsOnHoldReady", false);

        // data
        addData(KEY_ACTION, 1); // Disable
        addData(KEY_EVENT, -1); // default = none
	}

	@Override
	public void doAction() {
		
		int action = (Integer)getData(KEY_ACTION);
		// Only ids 1 to 3 are valid, matching what getActionIdByName can return. For example, a
		// stored 0 is logged and nothing is switched.
		if (action < 1 || action > 3) {
			Logger.get().logError("Actions", "Cannot execute Event Switch because no valid switch action is set");
			return;
		}
		
		int eventId = (Integer)getData(KEY_EVENT);
		if (eventId < 0) {
			Logger.get().logError("Actions", "Cannot execute Event Switch because no Event is set.");
			return;
		}
		
		// The mode is forwarded unchanged, so its meaning is decided by toggleEvent.
		GlobalEventManager.get().toggleEvent(eventId, action);
		
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		
		// The option order mirrors ids 1, 2, 3, but selections are mapped back by label text, not
		// by index.
		ArrayList<String> options = new ArrayList<String>();
		options.add(Messages.getString("General_disable"));
		options.add(Messages.getString("General_enable"));
		options.add(Messages.getString("General_toggle"));
		
		InlineActionContainer container = new InlineActionContainer(this);
		
		// A chosen label is turned back into its id before storing, so the data always holds an
		// int, never the localized text.
		container.addList(1, String.class, getActionNameById( ((Integer)getData(KEY_ACTION)) ), options, newvalue -> updateData(KEY_ACTION, getActionIdByName((String)newvalue)));
		container.addLabel(2, Messages.getString("SwitchEventOnOffAction.label_the_event"));
		container.addList(3, GlobalEventModel.class, getEventModelFromId( ((Integer)getData(KEY_EVENT)) ), GlobalEventManager.get().getEvents(), newvalue -> updateData(KEY_EVENT, ((GlobalEventModel)newvalue).getId()));
		
		return container;
	}
	
	/**
	 * Any id other than 1 or 2 is shown as Toggle, so a stored 0 displays as Toggle until the user
	 * picks an entry.
	 */
	private String getActionNameById(int id) {
		switch(id) {
			case 1:
				return Messages.getString("General_disable");
			case 2:
				return Messages.getString("General_enable");
			case 3:
				return Messages.getString("General_toggle");
			default:
				return Messages.getString("General_toggle"); // return the default toggle if nothing found
		}
	}
	
	/**
	 * The label match ignores case; an unknown label yields 3 (Toggle).
	 */
	private int getActionIdByName(String name) {
		if (name.equalsIgnoreCase(Messages.getString("General_disable"))) {
			return 1;
		} else if (name.equalsIgnoreCase(Messages.getString("General_enable"))) {
			return 2;
		} else if (name.equalsIgnoreCase(Messages.getString("General_toggle"))) {
			return 3;
		}
		return 3; // return the default of Toggle if none is found
	}
	
	/**
	 * A linear scan over the current events that returns null when none matches, for example the
	 * default -1.
	 */
	private GlobalEventModel getEventModelFromId(int id) {
		for (GlobalEventModel model : GlobalEventManager.get().getEvents()) {
			if (model.getId() == id) return model;
		}
		return null;
	}

}
