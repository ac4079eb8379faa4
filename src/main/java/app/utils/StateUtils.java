package app.utils;

import app.categories.logic.events.OnButtonChangeEvent;
import app.categories.logic.events.OnStateAwarenessChangedEvent;
import app.categories.logic.events.OnStateChangeEvent;
import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.api.ExecuteFlowThread;
import app.core.api.PageManager;
import app.core.api.actions.BaseAction;
import app.core.connection.DeviceUpdateWithPackageThread;
import app.core.objects.GridLocation;
import app.core.objects.TemplatePage;
import app.core.objects.TouchObject;
import app.core.states.StateAwareness;
import app.core.states.StateAwarenessManager;
import app.core.states.States;
import app.core.states.localevents.StateChangeEvent;
import app.integrations.obs.actions.OnObsSceneFilterVisibilityEvent;
import app.integrations.obs.actions.OnObsSourceFilterVisibilityEvent;
import app.integrations.obs.events.OnObsSourceMutedEvent;
import app.integrations.obs.events.OnObsSourceVisibilityEvent;
import app.sdk.PluginEvent;

import java.util.ArrayList;
import java.util.function.Predicate;

import org.json.JSONObject;

/**
 * Connects states to the events in the buttons' event lists. An event does nothing itself; when a
 * state changes, the body of every matching event (the actions after it, up to the next event)
 * runs through ExecuteFlowThread with its button as context. States of StateStore and of the
 * StateAwarenessManager reach the buttons of the device's current page; a button's own on/off
 * state reaches that button. After a page is sent, the visual changes of the events whose
 * condition holds are sent again, so the device shows the state even after a page switch.
 */
public class StateUtils {

	private StateUtils() {
	}

	/**
	 * Sends a new title for one button without saving it in the page, as an update package.
	 */
	public static void doChangeButtonTextWith(String pageTitle, GridLocation loc, String newText) {
		JSONObject change = new JSONObject();
		change.put("type", "updateButtonTitle");
		change.put("btnX", loc.x);
		change.put("btnY", loc.y);
		change.put("btnTitle", newText);
		change.put("pageTitle", pageTitle);

		DeviceUpdateWithPackageThread updateThread = new DeviceUpdateWithPackageThread(null);
		updateThread.addPackage(change);
		updateThread.start();
	}

	/**
	 * Sends again the ChangeButtonVisualsActions in the bodies of the button's events whose
	 * condition holds now: its on/off state equals the OnButtonChangeEvent's target, or the
	 * current value of the watched state matches the event.
	 */
	public static void redoVisualStateChanges(TouchObject btn, String pageName, GridLocation loc) {
		ArrayList<BaseAction> events = new ArrayList<>(btn.getEvents());
		for (int i = 0; i < events.size(); i++) {
			BaseAction event = events.get(i);
			boolean holds;
			if (event instanceof OnButtonChangeEvent) {
				holds = StateStore.getInstance().checkBoolState(pageName, loc, btn.isInitialBooleanState()) == ((OnButtonChangeEvent) event).getTargetState();
			} else {
				String stateId = getWatchedStateId(event);
				String value = stateId == null ? null : getCurrentStateValue(stateId);
				holds = value != null && isMatching(event, stateId, value);
			}

			if (holds) {
				for (BaseAction action : getEventBody(events, i)) {
					if (action instanceof ChangeButtonVisualsAction) {
						ChangeButtonVisualsAction visuals = (ChangeButtonVisualsAction) action;
						synchronized (visuals) {
							visuals.setButtonIndex(loc);
							visuals.setPageName(pageName);
							visuals.doAction();
						}
					}
				}
			}
		}
	}

	/**
	 * A button's on/off state runs that button's OnButtonChangeEvents with the new value. A
	 * string state runs the matching events on the current page.
	 */
	public static void runMatchingButtonEvents(StateChangeEvent event) {
		if (!event.isBoolState()) {
			runMatchingButtonEvents(event.getId(), event.getStringValue());
			return;
		}

		TemplatePage page = PageManager.getInstance().getPageIfExistsOrNull(event.getId());
		if (page == null) {
			return;
		}
		GridLocation loc = event.getLocation();
		TouchObject btn = page.getTouchObject(loc);
		ArrayList<BaseAction> events = new ArrayList<>(btn.getEvents());
		for (int i = 0; i < events.size(); i++) {
			BaseAction buttonEvent = events.get(i);
			if (buttonEvent instanceof OnButtonChangeEvent && ((OnButtonChangeEvent) buttonEvent).getTargetState() == event.getBoolValue()) {
				new ExecuteFlowThread(getEventBody(events, i), page.getTitle(), loc.copy(), btn.isInitialBooleanState()).start();
			}
		}
	}

	/**
	 * Runs the body of every event on the current page that matches this state and value.
	 */
	public static void runMatchingButtonEvents(String stateId, String value) {
		if (stateId == null || value == null) {
			return;
		}
		runMatchingButtonEvents(event -> isMatching(event, stateId, value));
	}

	/**
	 * Runs, for every event on a button of the current page that matches, the actions below it up
	 * to the next event, with that button as context.
	 */
	public static void runMatchingButtonEvents(Predicate<BaseAction> matches) {
		TemplatePage page = PageManager.getInstance().getPage(StateStore.getInstance().getString(StateStore.CURRENT_ACTIVE_PAGE));
		if (page == null) {
			return;
		}

		for (int x = 0; x < page.getColumns(); x++) {
			for (int y = 0; y < page.getRows(); y++) {
				TouchObject btn = page.getTouchObject(x, y);
				ArrayList<BaseAction> events = new ArrayList<>(btn.getEvents());
				for (int i = 0; i < events.size(); i++) {
					if (matches.test(events.get(i))) {
						new ExecuteFlowThread(getEventBody(events, i), page.getTitle(), new GridLocation(x, y), btn.isInitialBooleanState()).start();
					}
				}
			}
		}
	}

	/**
	 * The value of a StateStore string state, else of a text state of the StateAwarenessManager.
	 *
	 * @return the value, or null when no state has this id
	 */
	public static String getCurrentStateValue(String stateId) {
		String value = StateStore.getInstance().getStringState(stateId);
		if (!StateStore.NO_STATE_VALUE.equals(value)) {
			return value;
		}
		StateAwareness<?> state = StateAwarenessManager.getInstance().getStateById(stateId);
		if (state != null && state.get() instanceof String) {
			return (String) state.get();
		}
		return null;
	}

	/**
	 * @return the id of the state an event waits for, null for events that wait for no state
	 */
	private static String getWatchedStateId(BaseAction event) {
		if (event instanceof OnStateChangeEvent) {
			return ((OnStateChangeEvent) event).getStateId();
		} else if (event instanceof OnStateAwarenessChangedEvent) {
			return ((OnStateAwarenessChangedEvent) event).getStateId();
		} else if (event instanceof OnObsSourceVisibilityEvent) {
			return StateStore.STATE_ID_OBS_PREFIX + ((OnObsSourceVisibilityEvent) event).getSourceName();
		} else if (event instanceof OnObsSourceMutedEvent) {
			return States.STATE_OBS_SOURCE_MUTED.id + ((OnObsSourceMutedEvent) event).getSourceName();
		} else if (event instanceof OnObsSceneFilterVisibilityEvent) {
			OnObsSceneFilterVisibilityEvent filterEvent = (OnObsSceneFilterVisibilityEvent) event;
			return States.STATE_OBS_FILTER_SOURCE_VISIBILITY.id + filterEvent.getSourceName() + filterEvent.getFilterName();
		} else if (event instanceof OnObsSourceFilterVisibilityEvent) {
			OnObsSourceFilterVisibilityEvent filterEvent = (OnObsSourceFilterVisibilityEvent) event;
			return States.STATE_OBS_FILTER_SOURCE_VISIBILITY.id + filterEvent.getSourceName() + filterEvent.getFilterName();
		} else if (event instanceof PluginEvent) {
			return ((PluginEvent) event).getValueStateId();
		}
		return null;
	}

	/**
	 * Whether the state with this id having this value starts the event. Ids and text values are
	 * compared ignoring case, as StateStore does; "is not" events match every other value.
	 */
	public static boolean isMatching(BaseAction event, String stateId, String value) {
		if (event instanceof OnStateChangeEvent) {
			OnStateChangeEvent stateEvent = (OnStateChangeEvent) event;
			return stateEvent.getStateId().equalsIgnoreCase(stateId) && value.equalsIgnoreCase(stateEvent.getStateValue()) != stateEvent.isDoesNotEqual();
		} else if (event instanceof OnStateAwarenessChangedEvent) {
			return ((OnStateAwarenessChangedEvent) event).matches(stateId, value);
		} else if (event instanceof OnObsSourceVisibilityEvent) {
			OnObsSourceVisibilityEvent visibilityEvent = (OnObsSourceVisibilityEvent) event;
			return getWatchedStateId(event).equalsIgnoreCase(stateId) && value.equalsIgnoreCase(StateStore.STATE_VALUE_VISIBLE) == visibilityEvent.isVisible();
		} else if (event instanceof OnObsSourceMutedEvent) {
			OnObsSourceMutedEvent mutedEvent = (OnObsSourceMutedEvent) event;
			return getWatchedStateId(event).equalsIgnoreCase(stateId) && value.equalsIgnoreCase(States.VALUE_MUTED) == mutedEvent.isMuted();
		} else if (event instanceof OnObsSceneFilterVisibilityEvent) {
			return ((OnObsSceneFilterVisibilityEvent) event).isSameAsState(stateId, value);
		} else if (event instanceof OnObsSourceFilterVisibilityEvent) {
			return ((OnObsSourceFilterVisibilityEvent) event).isSameAsState(stateId, value);
		} else if (event instanceof PluginEvent) {
			return ((PluginEvent) event).matches(stateId, value);
		}
		return false;
	}

	/**
	 * The actions after the event at index, up to the next event.
	 */
	private static ArrayList<BaseAction> getEventBody(ArrayList<BaseAction> events, int index) {
		ArrayList<BaseAction> body = new ArrayList<>();
		for (int i = index + 1; i < events.size() && !events.get(i).isEvent(); i++) {
			body.add(events.get(i));
		}
		return body;
	}
}
