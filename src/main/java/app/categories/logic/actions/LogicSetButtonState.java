/*
 * Keeps the target on/off value in the action's data, and writes it to StateStore for one button.
 * Which button that is comes from two plain fields set through setPageName and setButtonIndex
 * before doAction runs. If either field is unset, doAction logs an error and changes nothing, so
 * calling order matters for a caller that runs this action directly.
 */
package app.categories.logic.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.frames.Messages;
import app.utils.StateStore;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Sets the on/off state of the button whose flow runs this action. ExecuteFlowThread gives it the
 * page and the button location before doAction.
 */
public class LogicSetButtonState extends BaseAction {

	private static final long serialVersionUID = 2649034716263157411L;
	public static final String TYPE = "LOGIC_SET_BUTTON_STATE";

	private static final String KEY_VALUE = "kB";

	/**
	 * These fields are not part of the action's data. They hold only what the last setter call put
	 * there, and both are null until set.
	 */
	private GridLocation buttonIndex;
	private String pageName;

	public LogicSetButtonState() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Set button state");
		setInfo("kColorIndex", 5);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);

		addData(KEY_VALUE, true);
	}

	/**
	 * Stores the new state; StateStore posts the change when it differs from the current one.
	 */
	@Override
	public void doAction() {
		// Without both a page and a location there is no button to target, so the state is left
		// unchanged.
		if (pageName == null || buttonIndex == null) {
			Logger.get().logError("Actions", "Cannot set the button state, this flow does not belong to a button.");
			return;
		}
		StateStore.getInstance().setBoolState(pageName, buttonIndex, isValueSet());
	}

	public void setValueIsSet(boolean valueIsSet) {
		updateData(KEY_VALUE, valueIsSet);
	}

	public boolean isValueSet() {
		return (boolean) getData(KEY_VALUE);
	}

	public void setButtonIndex(GridLocation buttonIndex) {
		this.buttonIndex = buttonIndex;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		// The list works with display texts. A choice maps back to true only when it equals the
		// "on" text, and any other choice means off.
		String on = Messages.getString("LogicSetButtonState.option_on");
		String off = Messages.getString("LogicSetButtonState.option_off");
		ArrayList<String> options = new ArrayList<>();
		options.add(on);
		options.add(off);

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("LogicSetButtonState.label_set_state"));
		// The preselected text comes from the stored value, so the list opens on the current
		// setting.
		container.addList(InlineActionContainer.SECTION_END, String.class, isValueSet() ? on : off, options,
			newValue -> setValueIsSet(on.equals(newValue)));
		return container;
	}
}
