/*
 * Action that stores an audio path or URL and a volume, and when run posts a RequestPlayAudioEvent
 * with both on the PubSub bus. The editor window writes the two values through setAudio. An empty
 * path is caught by isValid while editing, and again by doAction at run time after state tags are
 * filled in.
 */
package app.categories.media.actions;

import app.categories.media.localevents.RequestPlayAudioEvent;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.PubSub;
import app.utils.StateStore;
import app.utils.Tools;

import java.io.File;

import javafx.scene.layout.Pane;

/**
 * Plays an audio file or an http(s) URL through the server thread's media players. Made by
 * AddPlayAudioActionStage, which also edits it.
 */
public class PlayAudioAction extends BaseAction {

	public static final String TYPE = "PLAY_AUDIO_ACTION";

	/**
	 * Data keys under which the path and volume are saved with the action; values stored under
	 * other keys would not be read back.
	 */
	private static final String KEY_FILE = "kF";
	private static final String KEY_VOLUME = "kV";

	public PlayAudioAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Play Audio");
		setInfo("kColorIndex", 7);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", true);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_FILE, "");
		addData(KEY_VOLUME, 100);
	}

	/**
	 * @param file path of the audio file, or an http(s) URL
	 * @param volumePercentage 0 to 100
	 */
	public void setAudio(String file, int volumePercentage) {
		updateData(KEY_FILE, file);
		updateData(KEY_VOLUME, volumePercentage);
	}

	public String getAudioFile() {
		return (String) getData(KEY_FILE);
	}

	/**
	 * Cast through Number so that whichever numeric type the data store holds for the volume still
	 * yields an int.
	 */
	public int getVolumePercentage() {
		return ((Number) getData(KEY_VOLUME)).intValue();
	}

	@Override
	public void doAction() {
		// State tags are replaced before the empty check, so the check judges the path that would
		// actually be played.
		String file = StateStore.formatWithStateReplacement(getAudioFile());
		if (Tools.isNullOrEmpty(file)) {
			Logger.get().logError("Media Playback", "Cannot play audio when no file has been set, skipping action");
			return;
		}
		// Playback is not done here. The event carries the resolved path and the stored volume to
		// whatever handles it, so doAction returns without waiting.
		PubSub.get().post(new RequestPlayAudioEvent(file, getVolumePercentage()));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("PlayAudioAction.play"));
		// Only the last name of the path is shown; for a URL, File.getName gives the text after
		// the last separator.
		container.addLabelDark(2, new File(getAudioFile()).getName());
		container.addLabel(3, Messages.getString("PlayAudioAction.at_volume") + " " + getVolumePercentage() + "%");
		return container;
	}

	@Override
	public boolean isValid() {
		// This checks the stored text before any state replacement, so a path holding only a state
		// tag still counts as valid.
		if (Tools.isNullOrEmpty(getAudioFile())) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty(getAudioFile())) {
			return Messages.getString("PlayAudioAction.error_no_file");
		}
		return super.getInvalidMessage();
	}
}
