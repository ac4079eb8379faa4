package app.categories.logic.events;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.objects.IntString;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Event of a button whose on/off state changes to the chosen value (StateStore.setBoolState and
 * toggleBoolState post the StateChangeEvent for it). The constructor only fills in data, because
 * the editors create one on each redraw to read its colour.
 */
public class OnButtonChangeEvent extends BaseAction {

	public static final String TYPE = "ON_BUTTON_CHANGE_EVENT";

	private static final String KEY_VALUE = "kB";

	public OnButtonChangeEvent() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "On Button State Change");
		setInfo("kColorIndex", 0);
		setInfo("kIsEvent", true);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_VALUE, true);
	}

	@Override
	public void doAction() {
		// Nothing to do. The target state identifies this event.
	}

	/**
	 * @return the button state (true = on) that starts the flow of this event
	 */
	public boolean getTargetState() {
		return (Boolean) getData(KEY_VALUE);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<IntString> options = new ArrayList<>();
		options.add(new IntString(1, Messages.getString("OnButtonChangeEvent.option_on")));
		options.add(new IntString(0, Messages.getString("OnButtonChangeEvent.option_off")));

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("OnButtonChangeEvent.when_state_changes_to"));
		container.addList(3, IntString.class, getTargetState() ? options.get(0) : options.get(1), options, (newValue) -> {
			updateData(KEY_VALUE, ((IntString) newValue).getKey() == 1);
		});
		return container;
	}
}
