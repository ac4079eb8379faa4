/*
 * Action that keeps an audio source name and a state (toggle, mute or unmute) in its data. When
 * run, it loads the audio sources from Streamlabs, finds the first one with that name and sends
 * setMuted to its resource. With no match it only logs an error. The inline editor offers the
 * state names and the names from getAudioSourceNames.
 */
package app.integrations.slobs.v2.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.integrations.slobs.SlobsDataObject;
import app.integrations.slobs.v2.StreamlabsOBS;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.layout.Pane;

/**
 * Mutes, unmutes or toggles an audio source of Streamlabs. The mute state is read from Streamlabs
 * when the action runs.
 */
public class SlobsToggleMuteVolumeAction extends BaseAction {

	private static final long serialVersionUID = -2704866342101713264L;

	public static final String TYPE = "SLOBS_TOGGLE_MUTE_VOLUME_ACTION";

	public static final int STATE_TOGGLE = 0;
	public static final int STATE_MUTE = 1;
	public static final int STATE_UNMUTE = 2;

	private static final String KEY_SOURCE = "kS";
	private static final String KEY_STATE = "kSt";

	public SlobsToggleMuteVolumeAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("ActionCat.slobs") + ": " + Messages.getString("TouchObjectFrame.MenuItem_slobs_audio_muting"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		// New actions default to no source and toggle.
		addData(KEY_SOURCE, "");
		addData(KEY_STATE, STATE_TOGGLE);
	}

	/**
	 * @param state 0 toggle, 1 mute, 2 unmute
	 */
	public void setSource(String sourceName, int state) {
		updateData(KEY_SOURCE, sourceName);
		updateData(KEY_STATE, state);
	}

	public String getSourceName() {
		return (String) getData(KEY_SOURCE);
	}

	public int getState() {
		return ((Number) getData(KEY_STATE)).intValue();
	}

	@Override
	public void doAction() {
		StreamlabsOBS slobs = StreamlabsOBS.get();
		// The sources are loaded on every run, so toggle inverts the mute state Streamlabs gives
		// at that moment.
		for (SlobsDataObject source : slobs.loadAudioSources()) {
			if (source.getName().equals(getSourceName())) {
				// For example, toggle on a source reported as muted sends false and unmutes it.
				// Any state other than toggle or mute unmutes.
				boolean mute = getState() == STATE_TOGGLE ? !source.isMuted() : getState() == STATE_MUTE;
				slobs.call(source.getResourceId(), "setMuted", mute);
				// Returns after the first match, so later sources with the same name are left
				// alone, and the error below is reached only when no source matched.
				return;
			}
		}
		Logger.get().logError(Logger.TAG_STREAMLABS_OBS, "Streamlabs has no audio source " + getSourceName());
	}

	private static ArrayList<String> getStateNames() {
		return new ArrayList<>(Arrays.asList(Messages.getString("General_toggle"), Messages.getString("General.mute"), Messages.getString("General.unmute")));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> states = getStateNames();
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, states.get(getState()), states,
				value -> updateData(KEY_STATE, Math.max(0, states.indexOf(value))));
		// The audio source names are fetched from StreamlabsOBS each time the layout is built.
		container.addList(InlineActionContainer.SECTION_END, String.class, getSourceName(), StreamlabsOBS.get().getAudioSourceNames(), value -> {
			if (value != null) {
				updateData(KEY_SOURCE, value);
			}
			reEvaluateErrorLabel(errorLabel);
		});
		return container;
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		return getStateNames().get(getState()) + " " + getSourceName();
	}

	@Override
	public boolean isValid() {
		// An empty name fails before the base checks; a name that Streamlabs no longer has still
		// passes.
		return !getSourceName().isEmpty() && super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getSourceName().isEmpty()) {
			return Messages.getString("SlobsAction.no_audio_source_selected");
		}
		return super.getInvalidMessage();
	}
}
