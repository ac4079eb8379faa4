/*
 * Builds an action that toggles, mutes or unmutes one Windows audio device, keeping its settings
 * in the base class's data map under kS (name), kSi (ID), kSt (state) and kSrcT (device type).
 * doAction posts a message with the ID, type and state, while the press and release handlers post
 * separate requests that carry the name. The inline editor offers a state list, a type list and a
 * source list. loadSource fills the source list from the WindowsAudioApi list for the stored type
 * and keeps that list, so a picked name can be turned into its ID.
 */
package app.core.audio.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.audio.WindowsAudioApi;
import app.core.audio.WindowsAudioSource;
import app.core.audio.msg.ToggleMuteWindowsAudioSourceMsg;
import app.core.logging.Logger;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsToggleSourceMuteEvent;
import app.utils.PubSub;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

public class ToggleMuteWindowsAudioSource extends BaseAction {

	public static String TYPE = "OBS_WINDOWS_SOURCE_MUTE_ACTION";

	/**
	 * Stored under kSt; getTypeByString and getMuteTypeString convert between these numbers and
	 * the list labels.
	 */
	private static final int STATE_VOLUME_TOGGLE = 0;
	private static final int STATE_VOLUME_MUTE = 1;
	private static final int STATE_VOLUME_UNMUTE = 2;

	/**
	 * Same values as the public constants in SetVolumeWindowsAudioSourceAction, kept here
	 * privately.
	 */
	private static final int AUDIO_TYPE_OUTPUT = 0;
	private static final int AUDIO_TYPE_INPUT = 1;

	private ArrayList<WindowsAudioSource> winAudioSources = new ArrayList<>();
	private ComboBox<Object> winAudioSourcesComboBox = new ComboBox<>();

	/**
	 * Registers the type, display name and colour index, and seeds every data key, so the casts of
	 * getData in doAction and the layout find a value before anything is chosen.
	 */
	public ToggleMuteWindowsAudioSource() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Windows Audio Source Volume");
		setInfo("kColorIndex", 7);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);

		addData("kS", "");	// Source name
		addData("kSi", "");	// Source ID
		addData("kSt", STATE_VOLUME_TOGGLE); // Volume state (toggle, mute, unmute)
		addData("kSrcT", AUDIO_TYPE_OUTPUT); // Volume audio source type
	}

	@Override
	public void doAction() {
		Logger.get().log("Source ID: " + getData("kSi"));
		PubSub.get().post(new ToggleMuteWindowsAudioSourceMsg((String) getData("kSi"), (int) getData("kSrcT"),
				(int) getData("kSt")));
	}

	@Override
	public void doButtonDown() {
		// Posts the source name, not the ID, with 1 on press; doButtonUp posts the same name with
		// 2.
		PubSub.get().post(new RequestObsToggleSourceMuteEvent((String) getData("kS"), 1));
	}

	@Override
	public void doButtonUp() {
		PubSub.get().post(new RequestObsToggleSourceMuteEvent((String) getData("kS"), 2));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
			int overrideRadiusLeftBottom) {
		ArrayList<Object> validStateList = new ArrayList<>();
		validStateList.add(Messages.getString("AddObsToggleVolumeMuteFrame.option_toggle_mute_state"));
		validStateList.add(Messages.getString("General.mute"));
		validStateList.add(Messages.getString("General.unmute"));

		ArrayList<Object> validSourceTypeList = new ArrayList<>();
		validSourceTypeList.add(Messages.getString("WindowsAudio.source_type_output"));
		validSourceTypeList.add(Messages.getString("WindowsAudio.source_type_input"));

		InlineActionContainer container = new InlineActionContainer(this);

		container.addList(1, String.class, getMuteTypeString((int) getData("kSt")),
				validStateList, newValue -> {
					// Stores the state number; for example, the unmute label maps to 2.
					updateData("kSt", getTypeByString((String) newValue));
				});

		container.addLabel(2, Messages.getString("ToggleMuteWindowsAudioSource.source_prefix"));

		container.addList(2, String.class, getAudioOutputTypeString((int) getData("kSrcT")),
				validSourceTypeList, newValue -> {
					// Stores the new type, reloads that type's devices and clears the source box,
					// since the old name belongs to the other list.
					updateData("kSrcT", getSourceTypeByString((String) newValue));
					loadSource();
					winAudioSourcesComboBox.setValue("");
				});

		// Keeps the returned box so loadSource fills it; it starts with no items and shows the
		// stored name as its value.
		winAudioSourcesComboBox = container.addList(3, String.class, getData("kS"),
				new ArrayList<>(), newValue -> {
					updateData("kS", (String) newValue);
					// The ID comes from winAudioSources, so it is found only in the list last
					// loaded for kSrcT; no match stores an empty ID.
					updateData("kSi", getIdFromName((String) newValue));
				});

		loadSource();
		return container;
	}

	/**
	 * Case-insensitive label match; anything that is neither mute nor unmute maps to toggle.
	 */
	protected int getTypeByString(String typeString) {
		if (typeString.equalsIgnoreCase(Messages.getString("General.mute"))) {
			return STATE_VOLUME_MUTE;
		} else if (typeString.equalsIgnoreCase(Messages.getString("General.unmute"))) {
			return STATE_VOLUME_UNMUTE;
		}
		return STATE_VOLUME_TOGGLE;
	}
	
	private int getSourceTypeByString(String typeString) {
		if (typeString.equalsIgnoreCase(Messages.getString("WindowsAudio.source_type_input"))) {
			return AUDIO_TYPE_INPUT;
		}
		return AUDIO_TYPE_OUTPUT;
	}

	protected void loadSource() {
		// The fetch replaces winAudioSources at once; only the box update waits for the JavaFX
		// thread, and its runnable reads the box field when it runs.
		if ((int) getData("kSrcT") == ToggleMuteWindowsAudioSource.AUDIO_TYPE_INPUT) {
			winAudioSources = WindowsAudioApi.get().getSourcesIn();
		} else {
			winAudioSources = WindowsAudioApi.get().getSourcesOut();
		}
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				winAudioSourcesComboBox.getItems().clear();
				for (WindowsAudioSource src : winAudioSources) {
					winAudioSourcesComboBox.getItems().add(src.getName());
				}
			}
		});
	}

	protected String getIdFromName(String searchName) {
		for (WindowsAudioSource src : winAudioSources) {
			if (src.getName().equalsIgnoreCase(searchName)) {
				return src.getId();
			}
		}
		return "";
	}
	
	/**
	 * Inverse of getTypeByString, with unknown numbers shown as the toggle label, so 2 gives the
	 * unmute label and maps back to 2.
	 */
	private String getMuteTypeString(int type) {
		if (type == STATE_VOLUME_MUTE) {
			return Messages.getString("General.mute");
		} else if (type == STATE_VOLUME_UNMUTE) {
			return Messages.getString("General.unmute");
		}
		return Messages.getString("AddObsToggleVolumeMuteFrame.option_toggle_mute_state");
	}
	
	private String getAudioOutputTypeString(int type) {
		if (type == ToggleMuteWindowsAudioSource.AUDIO_TYPE_INPUT) {
			return Messages.getString("WindowsAudio.source_type_input");
		}
		return Messages.getString("WindowsAudio.source_type_output");
	}

}
