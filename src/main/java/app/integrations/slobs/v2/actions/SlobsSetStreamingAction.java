/*
 * Streaming action that only passes the streamingStatus key and the toggleStreaming method to
 * SlobsOutputAction, which does all the work.
 */
package app.integrations.slobs.v2.actions;

/**
 * Starts, stops or toggles streaming in Streamlabs.
 */
public class SlobsSetStreamingAction extends SlobsOutputAction {

	private static final long serialVersionUID = -6123808541146093412L;

	public static final String TYPE = "SLOBS_STREAMING_ACTION";

	public SlobsSetStreamingAction() {
		super(TYPE, "TouchObjectFrame.MenuItem_slobs_streaming_start", "streamingStatus", "toggleStreaming");
	}
}
