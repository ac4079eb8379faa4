/*
 * Shared base of the recording and streaming actions. A subclass passes the status key and toggle
 * method of one output, and the state chosen in the inline list (start, stop or toggle) is kept in
 * the action's data under one key. When run, toggle calls the toggle method straight away. Start
 * and stop first read the output states from Streamlabs and call the toggle method only when the
 * output is not already where it should be.
 */
package app.integrations.slobs.v2.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.slobs.v2.StreamlabsOBS;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Starts, stops or toggles one Streamlabs output (recording or streaming). Streamlabs only toggles,
 * so start and stop first ask for the output's state and toggle only when it differs.
 */
public abstract class SlobsOutputAction extends BaseAction {

	private static final long serialVersionUID = 4419018735200684521L;

	public static final int STATE_START = 0;
	public static final int STATE_STOP = 1;
	public static final int STATE_TOGGLE = 2;

	private static final String KEY_STATE = "kSt";

	/** The key of this output's status in Streamlabs' output states. */
	private final String statusKey;
	/** The StreamingService method that toggles this output. */
	private final String toggleMethod;

	protected SlobsOutputAction(String type, String nameKey, String statusKey, String toggleMethod) {
		this.statusKey = statusKey;
		this.toggleMethod = toggleMethod;
		setInfo(ACTION_TYPE, type);
		setInfo(NAME, Messages.getString("ActionCat.slobs") + ": " + Messages.getString(nameKey));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		// New actions default to start.
		addData(KEY_STATE, STATE_START);
	}

	/**
	 * @param state 0 start, 1 stop, 2 toggle
	 */
	public void setState(int state) {
		updateData(KEY_STATE, state);
	}

	public int getState() {
		return ((Number) getData(KEY_STATE)).intValue();
	}

	@Override
	public void doAction() {
		StreamlabsOBS slobs = StreamlabsOBS.get();
		if (getState() != STATE_TOGGLE) {
			JSONObject outputs = slobs.getOutputStates();
			// With no output states nothing is sent, so start and stop do nothing; toggle never
			// reads them.
			if (outputs == null) {
				return;
			}
			// Only the offline status counts as off; any other status string counts as running.
			boolean off = StreamlabsOBS.STATUS_OFFLINE.equals(outputs.getString(statusKey));
			// Returns when the output is already as wanted. Start with the output offline toggles
			// it, and start while it runs returns. Stop while it is offline returns, and stop
			// while it runs toggles it.
			if (off != (getState() == STATE_START)) {
				return;
			}
		}
		slobs.call("StreamingService", toggleMethod);
	}

	private static ArrayList<String> getStateNames() {
		return new ArrayList<>(Arrays.asList(Messages.getString("General_start"), Messages.getString("General_stop"), Messages.getString("General_toggle")));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> states = getStateNames();
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		// The list index is the state number, so the order of getStateNames must match
		// STATE_START, STATE_STOP and STATE_TOGGLE. An unknown value gives index -1, which
		// Math.max turns into start.
		container.addList(InlineActionContainer.SECTION_END, String.class, states.get(getState()), states, value -> setState(Math.max(0, states.indexOf(value))));
		return container;
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		// The state must lie in 0..2, or get throws IndexOutOfBoundsException.
		return getStateNames().get(getState());
	}
}
