/*
 * Recording action that only passes the recordingStatus key and the toggleRecording method to
 * SlobsOutputAction, which does all the work.
 */
package app.integrations.slobs.v2.actions;

/**
 * Starts, stops or toggles recording in Streamlabs.
 */
public class SlobsRecordingAction extends SlobsOutputAction {

	private static final long serialVersionUID = 2381442290851406385L;

	public static final String TYPE = "SLOBS_RECORDING_ACTION";

	public SlobsRecordingAction() {
		super(TYPE, "TouchObjectFrame.MenuItem_slobs_recording_start", "recordingStatus", "toggleRecording");
	}
}
