/*
 * Turns the saved JSON of an action or event back into a live object. A static table, filled once
 * when the class loads, maps each type string to a class. getActionFromJsonString reads the type
 * from the JSON, looks it up, builds the class by reflection and hands it the same JSON. Every
 * failure, from a missing or unknown type to a constructor or reader that throws, ends in an
 * UnknownAction, so each saved entry still yields an object in its place in the flow.
 * UnknownAction reads the JSON through the same fromJsonString, only logs when run and reports
 * itself invalid with a localized message.
 */
package app.core.api.actions;

import app.core.logging.Logger;
import app.frames.Messages;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Rebuilds actions and events from their JSON. The "KEY_TYPE" value picks the class, which is
 * created with its no-arg constructor and then reads the JSON through fromJsonString.
 */
public class ActionFactory {

	/**
	 * Written only by add inside the static block and read afterwards by getActionFromJsonString.
	 * Lookups are exact and case-sensitive, so the key must be character for character the string
	 * saved under BaseAction.KEY_TYPE. Each class listed needs a no-arg constructor that this
	 * class may call, because getActionFromJsonString builds it through
	 * getDeclaredConstructor().newInstance().
	 */
	private static final HashMap<String, Class<? extends BaseAction>> TYPES = new HashMap<>();

	/**
	 * One line per type: the KEY_TYPE string and the class that answers it.
	 */
	static {
		// The literal strings here must match the TYPE constants of their classes, e.g.
		// "SPOTIFY_NEXT_ACTION" is SpotifyNextAction.TYPE and "COMMENT_ACTION" is
		// CommentAction.TYPE. A string that matches no entry is loaded as an UnknownAction instead
		// of the real class.
		add("TIMER_ACTION", app.categories.logic.actions.TimerAction.class);
		add("AUTO_UPDATE_EVENT", app.categories.logic.events.AutoUpdaterEvent.class);
		add("ON_STATE_CHANGE", app.categories.logic.events.OnStateChangeEvent.class);
		add("GOTO_PAGE_ACTION", app.categories.navigation.GoToPageAction.class);
		add("RUN_APPLE_SCRIPT_ACTION", app.categories.run.RunAppleScriptAction.class);
		add("CALCULATE_STATES_ACTION", app.categories.states.actions.LogicCalculateStatesAction.class);
		add("LOGIC_REPLACE_IN_STATE_ACTION", app.categories.states.actions.LogicStateReplaceTextAction.class);
		add("LOGIC_URL_TO_STATE_ACTION", app.categories.states.actions.LogicUrlToStateAction.class);
		add("SWITCH_EVENT_ON_OFF_ACTION", app.categories.utility.actions.SwitchEventOnOffAction.class);
		add("SET_WINDOWS_SOURCE_VOLUME_ACTION", app.core.audio.actions.SetVolumeWindowsAudioSourceAction.class);
		add("OBS_WINDOWS_SOURCE_MUTE_ACTION", app.core.audio.actions.ToggleMuteWindowsAudioSource.class);
		add("HUE_LIGHT_SET_BRIGHTNESS_ACTION", app.integrations.hue.actions.HueSetBrightnessAction.class);
		add("OBS_CONNECT", app.integrations.obs.actions.ObsConnectAction.class);
		add("OBS_DECREASE_SOURCE_VOLUME_ACTION", app.integrations.obs.actions.ObsDecreaseVolumeSourceAction.class);
		add("OBS_DISABLE_STUDIO_MODE_ACTION", app.integrations.obs.actions.ObsDisableStudioModeAction.class);
		add("OBS_INCREASE_SOURCE_VOLUME_ACTION", app.integrations.obs.actions.ObsIncreaseVolumeAction.class);
		add("OBS_MEDIA_NEXT_ACTION", app.integrations.obs.actions.ObsMediaNextAction.class);
		add("OBS_MEDIA_PLAY_PAUSE_ACTION", app.integrations.obs.actions.ObsMediaPlayPauseAction.class);
		add("OBS_MEDIA_PREVIOUS_ACTION", app.integrations.obs.actions.ObsMediaPreviousAction.class);
		add("OBS_MEDIA_RESTART_ACTION", app.integrations.obs.actions.ObsMediaRestartAction.class);
		add("OBS_MEDIA_STOP_ACTION", app.integrations.obs.actions.ObsMediaStopAction.class);
		add("OBS_PAUSE_RECORDING_ACTION", app.integrations.obs.actions.ObsPauseRecordingAction.class);
		add("OBS_START_RECORDING_ACTION", app.integrations.obs.actions.ObsRecordingAction.class);
		add("OBS_START_REPLAY_BUFFER_ACTION", app.integrations.obs.actions.ObsReplayBufferAction.class);
		add("OBS_RESUME_RECORDING_ACTION", app.integrations.obs.actions.ObsResumeRecordingAction.class);
		add("OBS_SAVE_REPLAY_BUFFER_ACTION", app.integrations.obs.actions.ObsSaveReplayBufferAction.class);
		add("OBS_SCENE_SELECTION_ACTION", app.integrations.obs.actions.ObsSceneSelectionAction.class);
		add("OBS_SET_PREVIEW_SCENE_ACTION", app.integrations.obs.actions.ObsSetPreviewSceneAction.class);
		add("OBS_PROFILE_SELECTION_ACTION", app.integrations.obs.actions.ObsSetProfileAction.class);
		add("OBS_SET_SCENE_SELECTION_ACTION", app.integrations.obs.actions.ObsSetSceneCollectionAction.class);
		add("OBS_SET_SCENE_FILTER_ACTION", app.integrations.obs.actions.ObsSetSceneFilterVisibility.class);
		add("OBS_SET_SOURCE_FILTER_ACTION", app.integrations.obs.actions.ObsSetSourceFilterVisibility.class);
		add("OBS_SET_TRANSITION_ACTION", app.integrations.obs.actions.ObsSetTransitionAction.class);
		add("OBS_SET_SOURCE_VOLUME_ACTION", app.integrations.obs.actions.ObsSetVolumeSourceAction.class);
		add("OBS_START_STREAMING_ACTION", app.integrations.obs.actions.ObsStartStreamingAction.class);
		add("OBS_STOP_RECORDING_ACTION", app.integrations.obs.actions.ObsStopRecordingAction.class);
		add("OBS_STOP_REPLAY_BUFFER_ACTION", app.integrations.obs.actions.ObsStopReplayBufferAction.class);
		add("OBS_ENABLE_STUDIO_MODE_ACTION", app.integrations.obs.actions.ObsStudioModeAction.class);
		add("ON_SOURCE_OUTPUT_TO_FILE", app.integrations.obs.actions.ObsTakeSourceScreenshotToFileAction.class);
		add("OBS_TOGGLE_SOURCE_MUTE_ACTION", app.integrations.obs.actions.ObsToggleMuteVolumeAction.class);
		add("OBS_TOGGLE_RECORDING_ACTION", app.integrations.obs.actions.ObsToggleRecordingAction.class);
		add("OBS_TOGGLE_REPLAY_BUFFER_ACTION", app.integrations.obs.actions.ObsToggleReplayBufferAction.class);
		add("OBS_TOGGLE_STUDIO_MODE_ACTION", app.integrations.obs.actions.ObsToggleStudioModeAction.class);
		add("OBS_TRANSITION_TO_PROGRAM_ACTION", app.integrations.obs.actions.ObsTransitionToProgramAction.class);
		add("OBS_SCENE_FILTER_EVENT", app.integrations.obs.actions.OnObsSceneFilterVisibilityEvent.class);
		add("OBS_SOURCE_FILTER_EVENT", app.integrations.obs.actions.OnObsSourceFilterVisibilityEvent.class);
		add("ON_OBS_CPU_TO_TEXT", app.integrations.obs.events.OnObsCPUToTextEvent.class);
		add("ON_OBS_SOURCE_MUTED", app.integrations.obs.events.OnObsSourceMutedEvent.class);
		add("ON_OBS_SOURCE_VISIBILITY", app.integrations.obs.events.OnObsSourceVisibilityEvent.class);
		add("KEY_TWITCH_CHAT_SUBSCRIBERS_ON", app.integrations.twitch.actions.TwitchChatSubscribersOn.class);
		add("KEY_TWITCH_CLEAR_CHAT", app.integrations.twitch.actions.TwitchClearChatAction.class);
		add("KEY_TWITCH_CHAT_EMOTE_ON", app.integrations.twitch.actions.TwitchEmoteOnlyModeOn.class);
		add("KEY_TWITCH_CHAT_FOLLOWERS_ON", app.integrations.twitch.actions.TwitchFollowersOnlyModeOn.class);
		add("KEY_TWITCH_SET_GAME_NAME", app.integrations.twitch.actions.TwitchSetStreamGameNameAction.class);
		add("KEY_TWITCH_SET_STATUS", app.integrations.twitch.actions.TwitchSetStreamStatusAction.class);
		add("XSPLIT_PUSH_TO_LIVE", app.integrations.xsplit.actions.XSplitPushToLive.class);
		// ExecuteFlowThread recognises block openers, else and end markers by these classes. If
		// one of them loads as an UnknownAction instead, matchBlocks no longer sees it, and a
		// block that has lost its end runs to the end of its surrounding range.
		add("LOGIC_IF_ACTION", app.categories.logic.actions.LogicIfAction.class);
		add("LOGIC_ELSE_ACTION", app.categories.logic.actions.LogicElseAction.class);
		add("LOGIC_END_IF_ACTION", app.categories.logic.actions.LogicEndIfAction.class);
		add("LOGIC_REPEAT_AMOUNT_ACTION", app.categories.logic.actions.LogicRepeatAmountAction.class);
		add("LOGIC_REPEAT_AMOUNT_END_ACTION", app.categories.logic.actions.LogicRepeatAmountEndAction.class);
		add("LOGIC_STOP_BUTTON_EXECUTION", app.categories.logic.actions.LogicStopButtonExecution.class);
		add("LOGIC_SET_BUTTON_STATE", app.categories.logic.actions.LogicSetButtonState.class);
		add("LOGIC_TOGGLE_STATE_BUTTON_ACTION", app.categories.logic.actions.LogicToggleStateButtonAction.class);
		add("LOGIC_SET_OTHER_BUTTON_STATE", app.categories.logic.actions.LogicSetOtherButtonState.class);
		add("EXECUTE_FLOW_TEMPLATE_ACTION", app.categories.logic.actions.ExecuteFlowTemplateAction.class);
		add("IF_FILE_ACTION", app.categories.fileio.actions.IfFileAction.class);
		add("END_IF_FILE_ACTION", app.categories.fileio.actions.EndIfFileAction.class);
		add("HOLD_KEY_PRESS_ACTION", app.categories.input.actions.HoldKeyPressAction.class);
		add("HOLD_KEY_PRESS_END_ACTION", app.categories.input.actions.HoldKeyPressEndAction.class);
		add("CHANGE_BUTTON_VISUALS_ACTION", app.categories.visuals.ChangeButtonVisualsAction.class);
		add("COMMENT_ACTION", app.categories.visuals.CommentAction.class);
		add("OPEN_URL_ACTION", app.categories.navigation.OpenUrlAction.class);
		add("HTTP_GET_ACTION", app.categories.http.actions.HttpGetAction.class);
		add("HTTP_PUT_ACTION", app.categories.http.actions.HttpPutAction.class);
		add("HTTP_POST_ACTION", app.categories.http.actions.HttpPostAction.class);
		add("STOP_AUDIO_ACTION", app.categories.media.actions.StopAudioAction.class);
		add("SPOTIFY_STOP_ACTION", app.categories.media.actions.SpotifyStopAction.class);
		add("PLAY_AUDIO_ACTION", app.categories.media.actions.PlayAudioAction.class);
		// Each SPOTIFY_ type loads a MediaKeyAction subclass whose constructor passes this same
		// string as its type together with its key constant, e.g. SpotifyPlayPauseAction with
		// PLAY_PAUSE.
		add("SPOTIFY_PLAY_PAUSE_ACTION", app.categories.media.actions.SpotifyPlayPauseAction.class);
		add("SPOTIFY_VOLUME_MUTE_ACTION", app.categories.media.actions.SpotifyVolumeMuteAction.class);
		add("SPOTIFY_VOLUME_DOWN_ACTION", app.categories.media.actions.SpotifyVolumeDownAction.class);
		add("SPOTIFY_PREVIOUS_ACTION", app.categories.media.actions.SpotifyPreviousAction.class);
		add("SPOTIFY_NEXT_ACTION", app.categories.media.actions.SpotifyNextAction.class);
		add("SPOTIFY_VOLUME_UP_ACTION", app.categories.media.actions.SpotifyVolumeUpAction.class);
		add("WRITE_TEXT_ACTION", app.categories.input.actions.WriteTextAction.class);
		add("KEY_PRESS_ACTION", app.categories.input.actions.KeyPressAction.class);
		add("MOUSE_CLICK_ACTION", app.categories.input.actions.MouseClickAction.class);
		add("LOGIC_SET_CUSTOM_STATE_ACTION", app.categories.states.actions.LogicSetCustomStateAction.class);
		add("LOGIC_RANDOMIZE_CUSTOM_STATE_ACTION", app.categories.states.actions.LogicRandomizeCustomState.class);
		add("LOGIC_INCREMENT_CUSTOM_STATE_ACTION", app.categories.states.actions.LogicIncrementCustomState.class);
		add("COPY_FILE_TO_CLIPBOARD_ACTION", app.categories.utility.actions.CopyFileToClipboardAction.class);
		add("COPY_IMAGE_TO_CLIPBOARD_ACTION", app.categories.utility.actions.CopyImageToClipboardAction.class);
		add("ON_STATE_AWARENESS_CHANGED_EVENT", app.categories.logic.events.OnStateAwarenessChangedEvent.class);
		add("ON_BUTTON_CHANGE_EVENT", app.categories.logic.events.OnButtonChangeEvent.class);
		add("START_APPLICATION_ACTION", app.categories.run.StartApplicationAction.class);
		add("OPEN_FOLDER_ACTION", app.categories.run.OpenFolderAction.class);
		add("OPEN_FILE_ACTION", app.categories.run.OpenFileAction.class);
		add("RUN_POWERSHELL_SCRIPT_ACTION", app.categories.run.RunPowershellScriptAction.class);
		add("DELETE_FILE_ACTION", app.categories.fileio.actions.DeleteFileAction.class);
		add("WRITE_TO_FILE_ACTION", app.categories.fileio.actions.WriteToFileAction.class);
		add("APPEND_TO_FILE_ACTION", app.categories.fileio.actions.AppendToFileAction.class);
		add("URL_TO_FILE_ACTION", app.categories.fileio.actions.UrlToFileAction.class);
		add("FILE_CONTENTS_TO_STATE_ACTION", app.categories.fileio.actions.FileContentsToStateAction.class);
		add("ON_FILE_CHANGES_EVENT", app.categories.fileio.events.OnFileChangesEvent.class);
		add("CHANGE_GU_PAGE_SETTINGS_ACTION", app.upgrades.actions.ChangeGuPageSettingsAction.class);
		add("CHANGE_GRAPHICS_UPGRADE_SETTINGS_ACTION", app.upgrades.actions.ChangeGraphicsUpgradeSettingsAction.class);
		add("TWITTER_SET_PROFILE_NAME_ACTION", app.integrations.twitter.TwitterSetProfileNameAction.class);
		add("TWITTER_TWEET_ACTION", app.integrations.twitter.TwitterTweetAction.class);
		add("XSPLIT_STREAMING_ACTION", app.integrations.xsplit.actions.XSplitStreamingAction.class);
		add("XSPLIT_SCENE_SELECTION_ACTION", app.integrations.xsplit.actions.XSplitSceneSelectionAction.class);
		add("XSPLIT_STOP_BROADCAST_ACTION", app.integrations.xsplit.actions.XSplitStopBroadcastAction.class);
		add("XSPLIT_START_BROADCAST_ACTION", app.integrations.xsplit.actions.XSplitStartBroadcastAction.class);
		add("XSPLIT_TOGGLE_MUTE_VOLUME_ACTION", app.integrations.xsplit.actions.XSplitToggleMuteVolumeAction.class);
		add("XSPLIT_TOGGLE_MUTE_MIC_ACTION", app.integrations.xsplit.actions.XSplitToggleMuteMicAction.class);
		add("XSPLIT_RECORDING_ACTION", app.integrations.xsplit.actions.XSplitRecordingAction.class);
		add("XSPLIT_SOURCE_TOGGLE_ACTION", app.integrations.xsplit.actions.XSplitSourceToggleAction.class);
		add("XSPLIT_ON_SCENE_CHANGE_EVENT", app.integrations.xsplit.events.XSplitOnSceneChangeEvent.class);
		add("OBS_SOURCE_VISIBILITY_ACTION", app.integrations.obs.actions.ObsSourceVisibilityAction.class);
		add("ON_SOURCE_OUTPUT_TO_ICON", app.integrations.obs.events.OnSourceOutputToIconEvent.class);
		add("SLOBS_RECORDING_ACTION", app.integrations.slobs.v2.actions.SlobsRecordingAction.class);
		add("SLOBS_TOGGLE_MUTE_VOLUME_ACTION", app.integrations.slobs.v2.actions.SlobsToggleMuteVolumeAction.class);
		add("SLOBS_SET_STUDIO_MODE_ACTION", app.integrations.slobs.v2.actions.SlobsSetStudioModeAction.class);
		add("SLOBS_SCENE_SELECTION_ACTION", app.integrations.slobs.v2.actions.SlobsSceneSelectionAction.class);
		add("SLOBS_SOURCE_TOGGLE_ACTION", app.integrations.slobs.v2.actions.SlobsSourceToggleAction.class);
		add("SLOBS_STREAMING_ACTION", app.integrations.slobs.v2.actions.SlobsSetStreamingAction.class);
		add("SLOBS_REPLAY_BUFFER_ACTION", app.integrations.slobs.v2.actions.SlobsReplayBufferAction.class);
		add("SLOBS_EXECUTE_STUDIO_MODE_TRANSITION", app.integrations.slobs.v2.actions.SlobsExecuteStudioModeTransition.class);
		add("SLOBS_ON_SCENE_SELECTED_EVENT", app.integrations.slobs.v2.events.OnSlobsSceneSelected.class);
		add("SLOBS_ON_SOURCE_VISIBILITY_EVENT", app.integrations.slobs.v2.events.OnSlobsSourceVisibilityEvent.class);
		add("HUE_LIGHT_SET_COLOR_ACTION", app.integrations.hue.actions.HueLightSetColorAction.class);
		add("HUE_SET_SCENE_ACTION", app.integrations.hue.actions.HueSetSceneAction.class);
		add("HUE_LIGHT_ON_OFF_ACTION", app.integrations.hue.actions.HueLightOnOffAction.class);
		add("HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION", app.integrations.hue.actions.HueChangeBrightnessAction.class);
		add("HUE_LIGHT_CHANGE_COLOR_TEMPERATURE_ACTION", app.integrations.hue.actions.HueChangeColorTemperatureAction.class);
		add("HUE_LIGHT_SET_COLOR_TEMPERATURE_ACTION", app.integrations.hue.actions.HueSetColorTemperatureAction.class);
		add("HUE_LIGHT_SET_ALERT_ACTION", app.integrations.hue.actions.HueSetAlertAction.class);
		add("HUE_LIGHT_SET_EFFECT_ACTION", app.integrations.hue.actions.HueSetEffectAction.class);
		add("KEY_TWITCH_CREATE_CLIP", app.integrations.twitch.actions.TwitchCreateClipAction.class);
		add("KEY_TWITCH_SEND_CHAT_MESSAGE", app.integrations.twitch.actions.TwitchSendChatMessageAction.class);
		add("KEY_TWITCH_SET_MARKER", app.integrations.twitch.actions.TwitchSetMarkerAction.class);
		add("KEY_TWITCH_CHAT_SLOW_ON", app.integrations.twitch.actions.TwitchSlowChatOn.class);
		add("KEY_TWITCH_START_AD", app.integrations.twitch.actions.TwitchStartAdertisementAction.class);
		add("ON_TWITCH_NEW_HOST_EVENT", app.integrations.twitch.events.OnTwitchHostEvent.class);
		add("ON_TWITCH_NEW_RAID_EVENT", app.integrations.twitch.events.OnTwitchRaidEvent.class);
		add("ON_TWITCH_NEW_SUB_EVENT", app.integrations.twitch.events.OnNewSubscriberEvent.class);
		add("ON_TWITCH_BITS_EVENT", app.integrations.twitch.events.OnNewTwitchBitsEvent.class);
		add("ON_TWITCH_CHANNEL_POINT_REDEEM_EVENT", app.integrations.twitch.events.OnNewChannelPointRedeemEvent.class);
		add("WIN_SHUTDOWN_ACTION", app.os.windows.WinShutdownAction.class);
		add("WIN_LOCK_COMPUTER_ACTION", app.os.windows.WinLockComputerAction.class);
		add("TEXT_TO_SPEECH_ACTION", app.os.macos.TextToSpeechAction.class);
		add("APPLE_SPECIAL_ACTION", app.os.macos.AppleSpecialAction.class);
		add("PLUGIN_ACTION", app.sdk.PluginAction.class);
		add("PLUGIN_VISUALS_CHANGE_ACTION", app.sdk.PluginVisualsChangeAction.class);
		add("PLUGIN_EVENT", app.sdk.PluginEvent.class);
		// Takes the key from the class's own TYPE constant, so for this entry the saved type
		// string is defined in that class rather than here.
		add(app.integrations.twitch.events.OnNewTwitchChatMessageEvent.TYPE, app.integrations.twitch.events.OnNewTwitchChatMessageEvent.class);
		add("INC_WINDOWS_SOURCE_VOLUME_ACTION", app.core.audio.actions.IncVolumeWindowsAudioSourceAction.class);
	}

	/**
	 * HashMap.put replaces any earlier entry, so a type added twice is answered by the class of
	 * the last add.
	 */
	private static void add(String type, Class<? extends BaseAction> actionClass) {
		TYPES.put(type, actionClass);
	}

	/**
	 * Never returns null: a type that no class answers, or JSON that its class cannot read, gives
	 * an UnknownAction that keeps every key, so saving it again loses nothing.
	 */
	public static BaseAction getActionFromJsonString(String json) {
		// Declared outside the try so both error messages and the UnknownAction get whatever type
		// was read; it stays null if the JSON cannot be parsed at all.
		String type = null;
		try {
			// optString with a null default gives null for a missing key or a JSON null. Any other
			// value gives its text, e.g. a number 5 becomes "5", which has no entry in TYPES.
			type = new JSONObject(json).optString(BaseAction.KEY_TYPE, null);
			// A null type skips the lookup and goes straight to the unknown-action path, the same
			// as a type with no entry.
			Class<? extends BaseAction> actionClass = type == null ? null : TYPES.get(type);
			if (actionClass != null) {
				// Reflection failures (no such constructor, no access, a constructor that throws)
				// surface as checked exceptions here and are caught below.
				BaseAction action = actionClass.getDeclaredConstructor().newInstance();
				// The JSON is read only after the constructor has set the action's info and data
				// defaults, such as CommentAction's empty text under "kT".
				action.fromJsonString(json);
				return action;
			}
			// Reached without an exception when the type is null or has no class; control falls
			// through to build the UnknownAction.
			Logger.get().logError("Actions", "No action is known for type " + type + ", the action is kept but does nothing.");
		} catch (Exception e) {
			Logger.get().logError("Actions", "Could not load action of type " + type + ", the action is kept but does nothing: " + e);
		}

		// A new object: an action that was built above but failed while reading its JSON is
		// dropped, not returned half-filled.
		UnknownAction unknown = new UnknownAction(type);
		try {
			// Parses the same JSON a second time. If the text itself is not valid JSON this fails
			// again, and the UnknownAction keeps only what its constructor set.
			unknown.fromJsonString(json);
		} catch (Exception e) {
			Logger.get().logError("Actions", "Action data is not valid JSON: " + json);
		}
		// The method therefore returns a non-null action on every path that does not throw an
		// Error.
		return unknown;
	}

	/**
	 * Stands in for an action whose type is unknown or whose JSON could not be read. It holds the
	 * original keys, does nothing and is shown as invalid.
	 */
	public static class UnknownAction extends BaseAction {

		private static final long serialVersionUID = -2861409157420365815L;

		/**
		 * May be null when the JSON had no readable type; string concatenation then prints "null",
		 * e.g. "Unknown action null".
		 */
		private final String type;

		public UnknownAction(String type) {
			this.type = type;
			// The unreadable type is written back under kActionType, so the action names the same
			// type it was loaded with.
			setInfo("kActionType", type);
			setInfo("kName", "Unknown action " + type);
			setInfo("kColorIndex", 0);
			setInfo("kIsEvent", false);
			setInfo("kIsEdit", false);
			setInfo("kIsOnHoldReady", false);
		}

		@Override
		public void doAction() {
			Logger.get().logError("Actions", "Skipping unknown action of type " + type + ".");
		}

		@Override
		public boolean isValid() {
			return false;
		}

		@Override
		public String getInvalidMessage() {
			// String.valueOf turns a null type into the text "null" instead of passing null into
			// the message arguments.
			return Messages.getString("ActionFactory.msg_unknown_action", String.valueOf(type));
		}
	}
}
