/*
 * Action that asks Streamlabs, through the shared StreamlabsOBS connection, to run the studio mode
 * transition. It keeps no settings of its own, so all of its info is fixed in the constructor.
 */
package app.integrations.slobs.v2.actions;

import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.slobs.v2.StreamlabsOBS;

/**
 * In Streamlabs' studio mode, moves the scene of the preview to live with the current transition.
 */
public class SlobsExecuteStudioModeTransition extends BaseAction {

	private static final long serialVersionUID = 1163170286337071929L;

	public static final String TYPE = "SLOBS_EXECUTE_STUDIO_MODE_TRANSITION";

	public SlobsExecuteStudioModeTransition() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("TouchObjectFrame.MenuItem_slobs_execute_studio_mode_transition"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
	}

	@Override
	public void doAction() {
		// Sends the call with no arguments and does not check first whether studio mode is on.
		StreamlabsOBS.get().call("TransitionsService", "executeStudioModeTransition");
	}

	@Override
	public String getTypeString() {
		return Messages.getString("ActionCat.slobs");
	}
}
