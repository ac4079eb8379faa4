/*
 * Action that flips the stored on/off state of one button, addressed by page name and grid
 * location, through StateStore. The two setters must be called before doAction, or it only logs an
 * error.
 */
package app.categories.logic.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.frames.Messages;
import app.utils.StateStore;

import javafx.scene.layout.Pane;

/**
 * Switches the on/off state of the button whose flow runs this action. ExecuteFlowThread gives it
 * the page and the button location before doAction.
 */
public class LogicToggleStateButtonAction extends BaseAction {

	private static final long serialVersionUID = -8215630475710260399L;
	public static final String TYPE = "LOGIC_TOGGLE_STATE_BUTTON_ACTION";

	/**
	 * Location of the owning button. It stays null when the flow does not belong to a button, and
	 * doAction treats that as an error.
	 */
	private GridLocation buttonIndex;
	private String pageName;

	public LogicToggleStateButtonAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Toggle button state");
		setInfo("kColorIndex", 5);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
	}

	@Override
	public void doAction() {
		// Both values are needed to address the button in StateStore. When either is null the
		// action logs and returns instead of toggling, so a flow that no button started cannot
		// fail here.
		if (pageName == null || buttonIndex == null) {
			Logger.get().logError("Actions", "Cannot toggle the button state, this flow does not belong to a button.");
			return;
		}
		StateStore.getInstance().toggleBoolState(pageName, buttonIndex);
	}

	/**
	 * No check is made here; a null location simply makes the next doAction log the error.
	 */
	public void setButtonIndex(GridLocation buttonIndex) {
		this.buttonIndex = buttonIndex;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_FULL, Messages.getString("LogicToggleStateButtonAction.label_toggle"));
		return container;
	}
}
