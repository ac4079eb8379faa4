/*
 * Action that asks for all playing sound to stop by posting a RequestStopAudioEvent on the PubSub
 * bus. It stores no data of its own.
 */
package app.categories.media.actions;

import app.categories.media.localevents.RequestStopAudioEvent;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.utils.PubSub;

import javafx.scene.layout.Pane;

/**
 * Stops every sound started by a play audio action.
 */
public class StopAudioAction extends BaseAction {

	public static final String TYPE = "STOP_AUDIO_ACTION";

	public StopAudioAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Stop Audio");
		setInfo("kColorIndex", 7);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
	}

	@Override
	public void doAction() {
		// A new empty event is posted each time. The stopping happens wherever the event is
		// handled; this action never touches the players itself.
		PubSub.get().post(new RequestStopAudioEvent());
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(4, Messages.getString("StopAudioAction.stop_all_audio"));
		return container;
	}
}
