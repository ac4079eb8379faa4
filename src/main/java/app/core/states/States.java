/*
 * Declares each built-in state as a constant StateInfo, grouped by the service that feeds it. Text
 * states pass a third argument, the code that button text uses to show the value. Choice states
 * instead chain addOptions with the fixed values they can take. The OBS filter and muted entries
 * are only the start of ids that are built per source at run time. The id and the code of one
 * state are separate strings and often differ, so a maintainer must keep both unchanged.
 */
package app.core.states;

/**
 * The built-in states. Their ids are stored in user flows, so they must never change. The codes
 * of the text states are replaced in button text in the order StateStore lists them, so no code
 * may contain a code that is replaced before it.
 */
public class States {

	/*TWITCH STATES*/
	public static final StateInfo TWITCH_LAST_CLIP_URL = new StateInfo("twitch_last_clip_url", "Twitch: last clip url", "$twitch_last_clip_url");
	/**
	 * The code is "$twitch_view_count" while the id says "viewer". Button text only matches the
	 * code, so renaming one to match the other breaks either stored flows or existing button text.
	 */
	public static final StateInfo TWITCH_VIEWER_COUNT = new StateInfo("twitch_viewer_count", "Twitch: viewer count", "$twitch_view_count");
	public static final StateInfo TWITCH_CHATTER_COUNT = new StateInfo("twitch_chatter_count", "Twitch: chatter count", "$twitch_chatter_count");
	/**
	 * The code here is "$twitch_follow_count", not the id's "follower". This is the same
	 * id-versus-code split as the viewer count.
	 */
	public static final StateInfo TWITCH_FOLLOWER_COUNT = new StateInfo("twitch_follower_count", "Twitch: follower count", "$twitch_follow_count");
	/**
	 * No other code in this class starts with "$twitch_last_sub". A new code such as
	 * "$twitch_last_sub_count" would have its front replaced by this state's value if this one is
	 * replaced first. "$twitch_last_resub" is safe because the text before "sub" differs.
	 */
	public static final StateInfo TWITCH_LAST_NEW_SUB = new StateInfo("twitch_last_new_sub", "Twitch: last new subscriber", "$twitch_last_sub");
	public static final StateInfo TWITCH_LAST_SUB_GIFTER = new StateInfo("twitch_last_sub_gifter", "Twitch: last subscription gifter", "$twitch_last_gifter");
	public static final StateInfo TWITCH_LAST_RESUB = new StateInfo("twitch_last_resub", "Twitch: last resubscriber", "$twitch_last_resub");
	/**
	 * The redeemer and message codes share the start "$twitch_last_channel_point_" and differ only
	 * after it. Neither contains the other, so either can be replaced first.
	 */
	public static final StateInfo TWITCH_LAST_CHANNEL_POINTS_PERSON = new StateInfo("twitch_last_channel_points_person", "Twitch: last channel point redeemer", "$twitch_last_channel_point_redeemer");
	public static final StateInfo TWITCH_LAST_CHANNEL_POINTS_MESSAGE = new StateInfo("twitch_last_channel_points_message", "Twitch: last channel point message", "$twitch_last_channel_point_message");
	/**
	 * The bits person and amount codes share the start "$twitch_last_bits_". As with the channel
	 * point codes, neither contains the other.
	 */
	public static final StateInfo TWITCH_LAST_BITS_PERSON = new StateInfo("twitch_last_bits_person", "Twitch: last bits donator", "$twitch_last_bits_person");
	public static final StateInfo TWITCH_LAST_BITS_AMOUNT = new StateInfo("twitch_last_bits_amount", "Twitch: last bits amount", "$twitch_last_bits_amount");
	public static final StateInfo TWITCH_RAID_NAME = new StateInfo("twitch_raid_name", "Twitch: last raider", "$twitch_raid_name");
	public static final StateInfo TWITCH_RAID_AMOUNT = new StateInfo("twitch_raid_amount", "Twitch: last raid viewers", "$twitch_raid_amount");
	public static final StateInfo TWITCH_HOST_NAME = new StateInfo("twitch_host_name", "Twitch: last host", "$twitch_host_name");

	/*TWITCH CHAT STATES*/
	public static final StateInfo TWITCH_LAST_VIP_NAME = new StateInfo("twitch_last_vip_name", "Twitch chat: last vip", "$twitch_chat_vip_name");
	/**
	 * The chat states keep "twitch_last_" in their ids but use "$twitch_chat_" in their codes. The
	 * role name sits in the middle of the code, as in vip, sub, mod, staff and broadcaster.
	 */
	public static final StateInfo TWITCH_LAST_VIP_MESSAGE = new StateInfo("twitch_last_vip_message", "Twitch chat: last vip message", "$twitch_chat_vip_message");
	public static final StateInfo TWITCH_LAST_SUB_NAME = new StateInfo("twitch_last_sub_name", "Twitch chat: last subscriber", "$twitch_chat_sub_name");
	public static final StateInfo TWITCH_LAST_SUB_MESSAGE = new StateInfo("twitch_last_sub_message", "Twitch chat: last subscriber message", "$twitch_chat_sub_message");
	public static final StateInfo TWITCH_LAST_MOD_NAME = new StateInfo("twitch_last_mod_name", "Twitch chat: last moderator", "$twitch_chat_mod_name");
	public static final StateInfo TWITCH_LAST_MOD_MESSAGE = new StateInfo("twitch_last_mod_message", "Twitch chat: last moderator message", "$twitch_chat_mod_message");
	public static final StateInfo TWITCH_LAST_STAFF_NAME = new StateInfo("twitch_last_staff_name", "Twitch chat: last staff member", "$twitch_chat_staff_name");
	public static final StateInfo TWITCH_LAST_STAFF_MESSAGE = new StateInfo("twitch_last_staff_message", "Twitch chat: last staff message", "$twitch_chat_staff_message");
	/**
	 * The display name drops "last", but the id and the code follow the same pattern as the other
	 * roles.
	 */
	public static final StateInfo TWITCH_LAST_BROADCASTER_NAME = new StateInfo("twitch_last_broadcaster_name", "Twitch chat: broadcaster", "$twitch_chat_broadcaster_name");
	public static final StateInfo TWITCH_LAST_BROADCASTER_MESSAGE = new StateInfo("twitch_last_broadcaster_message", "Twitch chat: last broadcaster message", "$twitch_chat_broadcaster_message");

	/*OBS STATES*/
	public static final StateInfo STATE_OBS_STUDIO_MODE = new StateInfo("obs_studio_mode", "OBS: studio mode")
			.addOptions("On", "Off");
	/**
	 * This takes four values and covers the transitions, unlike the two-value studio mode.
	 */
	public static final StateInfo STATE_OBS_REPLAY_BUFFER_STATES = new StateInfo("obs_replay_buffer_state", "OBS: replay buffer")
			.addOptions("Starting", "Started", "Stopping", "Stopped");

	/**
	 * Prefixes only: the state id of a filter is this id followed by the source name and the filter
	 * name, with the value "Visible" or "Hidden". The state id of a muted source is the muted id
	 * followed by the source name, with the value VALUE_MUTED or VALUE_UNMUTED.
	 */
	public static final StateInfo STATE_OBS_FILTER_SOURCE_VISIBILITY = new StateInfo("obs_filter_visibility_", "OBS: filter visibility")
			.addOptions("Visible", "Hidden");
	/**
	 * No addOptions is chained here. The values are the two text constants below, compared as
	 * plain strings.
	 */
	public static final StateInfo STATE_OBS_SOURCE_MUTED = new StateInfo("obs_source_muted_", "OBS: source muted");

	public static final String VALUE_MUTED = "Muted";
	public static final String VALUE_UNMUTED = "Unmuted";

	/*SYSTEM STATES*/
	public static final StateInfo STATE_OS = new StateInfo("system_os", "Operating system")
			.addOptions("Windows", "MacOS");

	/*STREAMLABS OBS STATES*/
	public static final StateInfo STATE_SLOBS_RECORDING = new StateInfo("slobs_recording_state", "Streamlabs OBS: recording")
			.addOptions("Offline", "Starting", "Recording", "Stopping");
	/**
	 * There are five options, more than recording's four. "Live" and "Reconnecting" appear only
	 * here, so a check against "Recording" never matches this state.
	 */
	public static final StateInfo STATE_SLOBS_STREAMING = new StateInfo("slobs_streaming_state", "Streamlabs OBS: streaming")
			.addOptions("Offline", "Starting", "Live", "Ending", "Reconnecting");

	/*XSPLIT STATES*/
	public static final StateInfo STATE_XSPLIT_RECORDING = new StateInfo("xsplit_recording_state", "XSplit: recording")
			.addOptions("Started", "Stopped");
	/**
	 * Each XSplit streaming target has its own state with the same Started/Stopped pair. Adding a
	 * target means a new id, not a new option.
	 */
	public static final StateInfo STATE_XSPLIT_TWITCH_STREAMING = new StateInfo("xsplit_twitch_streaming_state", "XSplit: streaming to Twitch")
			.addOptions("Started", "Stopped");
	public static final StateInfo STATE_XSPLIT_FACEBOOK_STREAMING = new StateInfo("xsplit_facebook_streaming_state", "XSplit: streaming to Facebook")
			.addOptions("Started", "Stopped");
	public static final StateInfo STATE_XSPLIT_YOUTUBE_STREAMING = new StateInfo("xsplit_youtube_streaming_state", "XSplit: streaming to YouTube")
			.addOptions("Started", "Stopped");
	public static final StateInfo STATE_XSPLIT_YOUNOW_STREAMING = new StateInfo("xsplit_younow_streaming_state", "XSplit: streaming to YouNow")
			.addOptions("Started", "Stopped");
	public static final StateInfo STATE_XSPLIT_USTREAM_STREAMING = new StateInfo("xsplit_ustream_streaming_state", "XSplit: streaming to Ustream")
			.addOptions("Started", "Stopped");
	public static final StateInfo STATE_XSPLIT_RESTREAM_STREAMING = new StateInfo("xsplit_restream_streaming_state", "XSplit: streaming to Restream")
			.addOptions("Started", "Stopped");
	public static final StateInfo STATE_XSPLIT_CUSTOM_RTMP_STREAMING = new StateInfo("xsplit_custom_rtmp_streaming_state", "XSplit: streaming to custom RTMP")
			.addOptions("Started", "Stopped");
	/**
	 * This is the last of the per-target XSplit states. Like the others, it differs only in id and
	 * display name.
	 */
	public static final StateInfo STATE_XSPLIT_PERISCOPE_STREAMING = new StateInfo("xsplit_periscope_streaming_state", "XSplit: streaming to Periscope")
			.addOptions("Started", "Stopped");
}
