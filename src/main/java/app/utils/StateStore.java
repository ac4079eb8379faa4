/*
 * Keeps one shared store of per-button boolean states, id-keyed string states, a page navigation
 * history and a plain key/value map, along with a session and a replaceable connection handler.
 * The set and toggle methods change the in-memory lists and post a StateChangeEvent on PubSub so
 * that listeners can react. The static formatWithStateReplacement turns a title template into
 * display text. It replaces tokens in a fixed order: chat tokens, plugin value tokens, StateInfo
 * codes read from StateAwarenessManager, date and time codes, numeric tokens read back from the
 * string states, and finally a pass through the Sdk. Only the creation of the instance is guarded
 * by a lock; the collections have no synchronization.
 */
package app.utils;

import app.core.connection.ConnectionHandler;
import app.core.connection.WifiConnectionHandler;
import app.core.connection.multi.TPSession;
import app.core.dynamictext.DynamicTextCollection;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.core.objects.StateBoolValue;
import app.core.objects.StateStringValue;
import app.core.states.StateAwareness;
import app.core.states.StateAwarenessManager;
import app.core.states.StateInfo;
import app.core.states.States;
import app.core.states.localevents.StateChangeEvent;
import app.integrations.twitch.TwitchApi;
import app.integrations.twitch.TwitchIncomingChatMessage;
import app.sdk.Sdk;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;

public class StateStore {
	
	public static final String CURRENT_USED_FREE_EXTRA_PAGE = "FREE_EXTRA_PAGE";
	public static final String CURRENT_ACTIVE_PAGE = "CURRENT_PAGE";
	
	/**
	 * Ids used as keys for string states through setStringState and getStringState; the
	 * current-scene token reads STATE_ID_ON_OBS_SCENE_CHANGED directly.
	 */
	public static final String STATE_ID_ON_SLOBS_SCENE_CHANGED = "STATE_ID_ON_SLOBS_SCENE_CHANGED";
	public static final String STATE_ID_ON_SLOBS_STREAMING_CHANGED = "STATE_ID_ON_SLOBS_STREAMING_CHANGED";
	public static final String STATE_ID_ON_SLOBS_RECORDING_CHANGED = "STATE_ID_ON_SLOBS_RECORDING_CHANGED";
	
	public static final String STATE_ID_ON_XSPLIT_SCENE_CHANGED = "STATE_ID_ON_XSPLIT_SCENE_CHANGED";
	
	public static final String STATE_ID_ON_OBS_RECORDING_STATE = "STATE_ID_ON_OBS_RECORDING_STATE";
	public static final String STATE_ID_ON_OBS_STREAMING_STATE = "STATE_ID_ON_OBS_STREAMING_STATE";
	public static final String STATE_ID_ON_OBS_SCENE_CHANGED = "STATE_ID_ON_OBS_SCENE_CHANGED";
	public static final String STATE_ID_ON_OBS_PREVIEW_SCENE_CHANGED = "STATE_ID_ON_OBS_PREVIEW_SCENE_CHANGED";
	
	public static final String STATE_ID_OBS_PREFIX = "STATE_ID_OBS_PREFIX";
	public static final String STATE_OBS_CPU = "STATE_OBS_CPU";
	public static final String STATE_OBS_FPS = "STATE_OBS_FPS";
	public static final String STATE_OBS_MEMORY_USAGE = "STATE_OBS_MEMORY_USAGE";
	public static final String STATE_OBS_FREE_DISC = "STATE_OBS_FREE_DISC";
	public static final String STATE_OBS_TOTAL_STREAM_TIME = "STATE_OBS_TOTAL_STREAM_TIME";
	public static final String STATE_OBS_KILOBITS_PER_SEC = "STATE_OBS_KILOBITS_PER_SEC";
	public static final String STATE_OBS_STRAIN = "STATE_OBS_STRAIN";
	public static final String STATE_OBS_CURRENT_SCENE = "STATE_OBS_CURRENT_SCENE";
	
	/**
	 * The recording and streaming value sets share the same texts, such as "started", so
	 * checkStringState compares values only, and the id it is given decides which family is meant.
	 */
	public static final String STATE_VALUE_OBS_RECORDING_STARTING = "starting";
	public static final String STATE_VALUE_OBS_RECORDING_STARTED = "started";
	public static final String STATE_VALUE_OBS_RECORDING_STOPPING = "stopping";
	public static final String STATE_VALUE_OBS_RECORDING_STOPPED = "stopped";
	public static final String STATE_VALUE_OBS_RECORDING_PAUSED = "paused";
	public static final String STATE_VALUE_OBS_RECORDING_RESUMED = "resumed";
	
	public static final String STATE_VALUE_OBS_STREAMING_STARTING = "starting";
	public static final String STATE_VALUE_OBS_STREAMING_STARTED = "started";
	public static final String STATE_VALUE_OBS_STREAMING_STOPPING = "stopping";
	public static final String STATE_VALUE_OBS_STREAMING_STOPPED = "stopped";
	
	public static final String STATE_VALUE_VISIBLE = "visible";
	public static final String STATE_VALUE_INVISIBLE = "invisible";
	
	/**
	 * Some tokens are prefixes of others: "$obs_cpu" starts "$obs_cpu_nodigits",
	 * "$obs_stream_time" starts "$obs_stream_time_full", and "$obs_free_disc_space" starts
	 * "$obs_free_disc_space_gb". formatWithStateReplacement replaces the longer token first in
	 * each pair, so the shorter one never eats the start of the longer one and leave a stray
	 * suffix.
	 */
	public static final String STATE_REPLACEMENT_OBS_CPU = "$obs_cpu";
	public static final String STATE_REPLACEMENT_OBS_CPU_NO_DIGITS = "$obs_cpu_nodigits";
	public static final String STATE_REPLACEMENT_OBS_FPS = "$obs_fps";
	public static final String STATE_REPLACEMENT_OBS_FREE_DISC_SPACE_GB = "$obs_free_disc_space_gb";
	public static final String STATE_REPLACEMENT_OBS_FREE_DISC_SPACE_MB = "$obs_free_disc_space";
	public static final String STATE_REPLACEMENT_OBS_MEMORY_USAGE = "$obs_memory_usage";
	public static final String STATE_REPLACEMENT_OBS_STREAM_TIME = "$obs_stream_time";
	public static final String STATE_REPLACEMENT_OBS_KILOBITS_PER_SEC = "$obs_kb_per_sec";
	public static final String STATE_REPLACEMENT_OBS_STRAIN = "$obs_strain";
	public static final String STATE_REPLACEMENT_OBS_STREAM_TIME_FULL = "$obs_stream_time_full";
	public static final String STATE_REPLACEMENT_OBS_CURRENT_SCENE = "$obs_current_scene";
	
	public static final String STATE_REPLACEMENT_TWITCH_LAST_CLIP_LINK = "$twitch_last_clip_url";
	public static final String STATE_REPLACEMENT_TWITCH_VIEWERS_COUNT = "$twitch_view_count";
	public static final String STATE_REPLACEMENT_TWITCH_FOLLOWERS_COUNT = "$twitch_follow_count";
	public static final String STATE_REPLACEMENT_TWITCH_CHATTER_COUNT = "$twitch_chatter_count";
	public static final String STATE_REPLACEMENT_TWITCH_LAST_SUB = "$twitch_last_sub";
	public static final String STATE_REPLACEMENT_TWITCH_LAST_CHANNEL_POINT_REDEEMER = "$twitch_last_channel_point_redeemer";
	public static final String STATE_REPLACEMENT_TWITCH_LAST_CHANNEL_POINT_MESSAGE = "$twitch_last_channel_point_message";
	public static final String STATE_REPLACEMENT_TWITCH_LAST_BITS_PERSON = "$twitch_last_bits_person";
	public static final String STATE_REPLACEMENT_TWITCH_LAST_BITS_AMOUNT = "$twitch_last_bits_amount";
	public static final String STATE_REPLACEMENT_TWITCH_LAST_RESUB = "$twitch_last_resub";
	
	/**
	 * Brace-style prefixes: the text between the prefix and the first following "}" is the id or
	 * index, so "${value:myState}" gives the id "myState".
	 */
	public static final String STATE_REPLACEMENT_PLUGIN_PREFIX = "${value:";
	public static final String STATE_TWITCH_CHAT_LINES_MESSAGE_PREFIX = "${twitch-chat";
	public static final String STATE_TWITCH_CHAT_LINES_SENDER_PREFIX = "${twitch-sender";
	
	/**
	 * getStringState returns this when no string state matches; the numeric token blocks then fail
	 * to parse it and fall into their catch.
	 */
	public static final String NO_STATE_VALUE = "No state found...";
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed store to
	 * other threads.
	 */
	private static volatile StateStore instance;
	
	/**
	 * Generic key/value map kept apart from the string states; writes here post no change event.
	 */
	private HashMap<String, String> strings = new HashMap<String, String>();
	
	private TPSession session;
	
	private ConnectionHandler connectionHandler;
	
	/**
	 * Both lists are scanned linearly: bool entries are matched by page id (ignoring case) plus
	 * grid location, and string entries by id alone (ignoring case).
	 */
	private ArrayList<StateBoolValue> stateBools;
	private ArrayList<StateStringValue> stateStrings;
	/**
	 * Pages in visit order, most recent last, so the last entry is the current page.
	 */
	private ArrayList<String> history;
	
	/**
	 * Private, so getInstance is the only way to build the store; it starts with a fresh session
	 * and a WifiConnectionHandler.
	 */
	private StateStore() {	
		session = new TPSession();
		connectionHandler = new WifiConnectionHandler();
		stateBools = new ArrayList<StateBoolValue>();
		stateStrings = new ArrayList<StateStringValue>();
		history = new ArrayList<String>();
		
		registerStates();
	}
	
	/**
	 * The outer check skips the lock once the instance exists; the inner check stops two threads
	 * that both passed the outer check from each building a store.
	 */
	public static StateStore getInstance() {
		if (instance == null) {
			synchronized(StateStore.class) {
				if (instance == null) {
					instance = new StateStore();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Empty; the constructor calls it once.
	 */
	private void registerStates() {
		
	}
	
	/**
	 * Returns null for a key that was never set, as HashMap.get does.
	 */
	public String getString(String key) {
		return strings.get(key);
	}
	
	public void setString(String key, String value) {
		strings.put(key, value);
	}
	
	/**
	 * Discards the current page and returns the new last entry without removing it, so that entry
	 * becomes the current page. For example, [A, B, C] becomes [A, B] and B is returned. With one
	 * entry or none, the method returns null and leaves the history as it was, so the first page
	 * is never popped.
	 */
	public String popPageFromHistory() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			String previousPageId = history.get(history.size() - 1);
			return previousPageId;
		}
		return null;
	}
	
	/**
	 * Only skips a repeat of the current page. For example, adding B to [A, B] leaves it
	 * unchanged, but adding A gives [A, B, A].
	 */
	public void addPageHistory(String pageToLoad) {
		if (history.size() > 0 && history.get(history.size() - 1).equals(pageToLoad)) {
			return;
		}
		history.add(pageToLoad);
	}
	
	public TPSession getSession() {
		return this.session;
	}
	
	public ConnectionHandler getConnectionHandler() {
		return connectionHandler;
	}
	
	/**
	 * Every later getConnectionHandler caller gets the replacement.
	 */
	public void setConnectionHandler(ConnectionHandler connectionHandler) {
		this.connectionHandler = connectionHandler;
	}
	
	/**
	 * Read-or-create: returns the first matching entry's value. If no entry matches, it stores
	 * initialValue under a copy of the location, so later changes to the caller's GridLocation do
	 * not move the key. Creating an entry posts no event.
	 */
	public boolean checkBoolState(String pageId, GridLocation buttonIndex, boolean initialValue) {
		for (StateBoolValue value : stateBools) {
			if (value.getId().equalsIgnoreCase(pageId) && value.getButtonIndex().isSame(buttonIndex)) {
				return value.isValue();
			}
		}
		StateBoolValue newEntry = new StateBoolValue();
		newEntry.setButtonIndex(buttonIndex.copy());
		newEntry.setId(pageId);
		newEntry.setValue(initialValue);
		
		stateBools.add(newEntry);
		return initialValue;
	}
	
	/**
	 * Every matching entry is updated, since the loop has no break; a new entry is created only
	 * when none matched. oldValue starts as false, so creating an entry with true posts an event,
	 * while creating one with false posts none. An existing entry posts only when its value
	 * actually changes.
	 */
	public void setBoolState(String pageId, GridLocation buttonIndex, boolean valueSet) {
		boolean found = false;
		boolean oldValue = false;
		for (StateBoolValue value : stateBools) {
			if (value.getId().equalsIgnoreCase(pageId) && value.getButtonIndex().isSame(buttonIndex)) {
				oldValue = value.isValue();
				value.setValue(valueSet);
				found = true;
			}
		}
		if (found == false) {
			StateBoolValue newEntry = new StateBoolValue();
			newEntry.setButtonIndex(buttonIndex.copy());
			newEntry.setId(pageId);
			newEntry.setValue(valueSet);
			stateBools.add(newEntry);
		}
		
		if (oldValue != valueSet) {
			PubSub.get().post(new StateChangeEvent(pageId, buttonIndex, valueSet));
		}
	}
	
	/**
	 * Case is ignored for both the id and the value, so a stored "Started" matches "started". The
	 * first string state with the id decides the result, and StateAwarenessManager is consulted
	 * only when no string state has that id. stringValue must not be null, because its
	 * equalsIgnoreCase is called.
	 */
	public boolean checkStringState(String id, String stringValue) {
		for (StateStringValue value : stateStrings) {
			if (value.getId().equalsIgnoreCase(id)) {
				return stringValue.equalsIgnoreCase(value.getValue());
			}
		}
		
		// Fall back to the first registered state with this id that holds a String
		for (StateAwareness<?> state: StateAwarenessManager.getInstance().getStates()) {
			if (state.getStateInfo().id.equalsIgnoreCase(id) && state.get() instanceof String) {
				String val = (String)state.get();
				return stringValue.equalsIgnoreCase(val);
			}
		}
		return false;
	}
	
	/**
	 * Looks only in the string states, unlike checkStringState, and never falls back to
	 * StateAwarenessManager; returns the first match's value, or NO_STATE_VALUE.
	 */
	public String getStringState(String stateId) {
		for (StateStringValue value : stateStrings) {
			if (value.getId().equalsIgnoreCase(stateId)) {
				return value.getValue();
			}
		}
		return NO_STATE_VALUE;
	}
	
	/**
	 * Updates every entry with the id, or adds one, and then always posts a StateChangeEvent, even
	 * when the new value equals the old one; this differs from setBoolState.
	 */
	public void setStringState(String id, String newValue) {
		boolean found = false;
		String oldValue = "";
		for (StateStringValue value : stateStrings) {
			if (value.getId().equalsIgnoreCase(id)) {
				oldValue = value.getValue();
				value.setValue(newValue);
				found = true;
			}
		}
		
		if (found == false) {
			StateStringValue newEntry = new StateStringValue();
			newEntry.setId(id);
			newEntry.setValue(newValue);
			stateStrings.add(newEntry);
		}
		
		PubSub.get().post(new StateChangeEvent(id, newValue));
	}
	
	/**
	 * Each pass works on the output of the previous passes, so the order of the blocks matters.
	 * Most blocks log a failure and leave their token in the text, while the stream time,
	 * kilobits, strain and scene blocks replace their token with "-" instead.
	 */
	public static String formatWithStateReplacement(String unformattedTitle) {
		String retVal = unformattedTitle;
		
		// Rounded to no decimals; for example, "12.6" becomes "13". It must run before the plain
		// CPU token, as explained at the token constants.
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_CPU_NO_DIGITS)) {
			try {
				double cpuPercentage = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_CPU));
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_CPU_NO_DIGITS, String.format("%.0f", cpuPercentage));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(StateStore.STATE_TWITCH_CHAT_LINES_MESSAGE_PREFIX)) {
			try {
				// Each pass handles the next token after the text inserted so far, so inserted
				// messages are not expanded again.
				// For example, "${twitch-chat2}" yields the index "2". If the index is not a
				// number or no message is returned, the token becomes an empty string.
				int searchFrom = 0;
				while (retVal.indexOf(StateStore.STATE_TWITCH_CHAT_LINES_MESSAGE_PREFIX, searchFrom) >= 0) {
					int beginLocation = retVal.indexOf(StateStore.STATE_TWITCH_CHAT_LINES_MESSAGE_PREFIX, searchFrom);
					String testString = retVal.substring(beginLocation);
					// endLocation counts from beginLocation, not from the start of retVal. If no
					// "}" follows, it is -1, and the substring throws; the outer catch logs this,
					// and the remaining chat tokens stay as they are.
					int endLocation = testString.indexOf("}");
					String pluginStateId = testString.substring(StateStore.STATE_TWITCH_CHAT_LINES_MESSAGE_PREFIX.length(), endLocation);
					String newValue = "";
					try {
						int twitchMessageIndex = Integer.parseInt(pluginStateId);
						TwitchIncomingChatMessage msg = TwitchApi.getChatMessage(twitchMessageIndex);
						if (msg != null) {
							newValue = msg.getMessage();
						}
					} catch (Exception e) {
						
					}
					// For "a${twitch-chat2}b", beginLocation is 1 and endLocation is 14, so the
					// text kept after the message starts at 1 + 14 + 1 = 16, the "b" just past the
					// "}".
					retVal = retVal.substring(0, beginLocation) + newValue + retVal.substring(beginLocation + endLocation + 1);
					searchFrom = beginLocation + newValue.length();
				}
			} catch (Exception e) {
				Logger.get().logError("State System", "Trying to apply Twitch Chat message conversion but failed: " + e.getLocalizedMessage());
			}
		}
		
		if (retVal.contains(StateStore.STATE_TWITCH_CHAT_LINES_SENDER_PREFIX)) {
			try {
				
				// Unlike the message pass, each round searches from the start and uses
				// String.replace on the exact token, so every copy of, for example,
				// "${twitch-sender1}" is filled by one lookup.
				while (retVal.contains(StateStore.STATE_TWITCH_CHAT_LINES_SENDER_PREFIX)) {
					int beginLocation = retVal.indexOf(StateStore.STATE_TWITCH_CHAT_LINES_SENDER_PREFIX);
					String testString = retVal.substring(beginLocation);
					int endLocation = testString.indexOf("}");
					String pluginStateId = testString.substring(StateStore.STATE_TWITCH_CHAT_LINES_SENDER_PREFIX.length(), endLocation);
					String newValue = "";
					try {
						int twitchMessageIndex = Integer.parseInt(pluginStateId);
						TwitchIncomingChatMessage msg = TwitchApi.getChatMessage(twitchMessageIndex);
						if (msg != null) {
							newValue = msg.getSender();
						}
					} catch (Exception e) {
						
					}
					// A token whose index does not parse, or whose message is missing, becomes an
					// empty string, as in the message pass.
					retVal = retVal.replace(StateStore.STATE_TWITCH_CHAT_LINES_SENDER_PREFIX + pluginStateId + "}", newValue);
				}
			} catch (Exception e) {
				Logger.get().logError("State System", "Trying to apply Twitch Chat sender conversion but failed: " + e.getLocalizedMessage());
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_PLUGIN_PREFIX)) {
			try {
				while (retVal.contains(StateStore.STATE_REPLACEMENT_PLUGIN_PREFIX)) {
					int beginLocation = retVal.indexOf(StateStore.STATE_REPLACEMENT_PLUGIN_PREFIX);
					String testString = retVal.substring(beginLocation);
					int endLocation = testString.indexOf("}");
					String pluginStateId = testString.substring(StateStore.STATE_REPLACEMENT_PLUGIN_PREFIX.length(), endLocation);
					// The state's value is cast to String, so a state holding another type throws.
					// Any exception stops the whole loop; the catch logs it with the text
					// flattened to one line, and the remaining "${value:" tokens stay in place.
					String newValue = (String) StateAwarenessManager.getInstance().getStateById(pluginStateId).get();
					retVal = retVal.replace(StateStore.STATE_REPLACEMENT_PLUGIN_PREFIX + pluginStateId + "}", newValue);
				}
			} catch (Exception e) {
				Logger.get().logError("State System", "Trying to apply plugin state conversion but failed: " + e.getLocalizedMessage() + " -- Happens in: " + retVal.replace("\r\n", " ").replace("\n", " "));
			}
		}
		
		// Each call swaps one StateInfo's code for that state's current value; codes absent from
		// the text cost only a contains check.
		retVal = tryReplacing(retVal, States.TWITCH_LAST_CLIP_URL);
		retVal = tryReplacing(retVal, States.TWITCH_VIEWER_COUNT);
		retVal = tryReplacing(retVal, States.TWITCH_CHATTER_COUNT);
		retVal = tryReplacing(retVal, States.TWITCH_FOLLOWER_COUNT);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_NEW_SUB);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_SUB_GIFTER);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_CHANNEL_POINTS_PERSON);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_CHANNEL_POINTS_MESSAGE);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_BITS_PERSON);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_BITS_AMOUNT);
		retVal = tryReplacing(retVal, States.TWITCH_HOST_NAME);
		retVal = tryReplacing(retVal, States.TWITCH_RAID_NAME);
		retVal = tryReplacing(retVal, States.TWITCH_RAID_AMOUNT);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_RESUB);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_VIP_NAME);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_VIP_MESSAGE);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_BROADCASTER_NAME);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_BROADCASTER_MESSAGE);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_SUB_NAME);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_SUB_MESSAGE);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_MOD_NAME);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_MOD_MESSAGE);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_STAFF_NAME);
		retVal = tryReplacing(retVal, States.TWITCH_LAST_STAFF_MESSAGE);
		
		// now() uses the system default time zone, and the text of names such as AM/PM, weekdays
		// and months comes from the default locale.
		if (retVal.contains(DynamicTextCollection.Time24H.getCode())) {
			try {
				ZonedDateTime date = ZonedDateTime.now();
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
				retVal = retVal.replace(DynamicTextCollection.Time24H.getCode(), date.format(formatter));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(DynamicTextCollection.Time12H.getCode())) {
			try {
				ZonedDateTime date = ZonedDateTime.now();
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("hh:mm a");
				retVal = retVal.replace(DynamicTextCollection.Time12H.getCode(), date.format(formatter));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(DynamicTextCollection.Date.getCode())) {
			try {
				LocalDate date = LocalDate.now();
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
				retVal = retVal.replace(DynamicTextCollection.Date.getCode(), date.format(formatter));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(DynamicTextCollection.DateReversed.getCode())) {
			try {
				LocalDate date = LocalDate.now();
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
				retVal = retVal.replace(DynamicTextCollection.DateReversed.getCode(), date.format(formatter));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(DynamicTextCollection.DateUs.getCode())) {
			try {
				LocalDate date = LocalDate.now();
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
				retVal = retVal.replace(DynamicTextCollection.DateUs.getCode(), date.format(formatter));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(DynamicTextCollection.DateUsReversed.getCode())) {
			try {
				LocalDate date = LocalDate.now();
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
				retVal = retVal.replace(DynamicTextCollection.DateUsReversed.getCode(), date.format(formatter));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(DynamicTextCollection.DateShort.getCode())) {
			try {
				LocalDate date = LocalDate.now();
				// "E" and "MMM" give abbreviated weekday and month names, while the "EEEE" and
				// "MMMM" in DateLong give the full names.
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("E dd MMM yyyy");
				retVal = retVal.replace(DynamicTextCollection.DateShort.getCode(), date.format(formatter));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(DynamicTextCollection.DateLong.getCode())) {
			try {
				LocalDate date = LocalDate.now();
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE dd MMMM yyyy");
				retVal = retVal.replace(DynamicTextCollection.DateLong.getCode(), date.format(formatter));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		// Two decimals; for example, "7.5" becomes "7.50". This runs after the no-digits CPU token
		// has already been removed.
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_CPU)) {
			try {
				double cpuPercentage = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_CPU));
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_CPU, String.format("%.2f", cpuPercentage));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_FPS)) {
			try {
				double fps = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_FPS));
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_FPS, String.format("%.2f", fps));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_FPS)) {
			try {
				double fps = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_FPS));
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_FPS, String.format("%.2f", fps));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_MEMORY_USAGE)) {
			try {
				double mem = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_MEMORY_USAGE));
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_MEMORY_USAGE, String.format("%.0f", mem));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_FREE_DISC_SPACE_GB)) {
			try {
				double freeDiscSpace = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_FREE_DISC));
				// The value is divided by 1000 before rounding, so a stored 250000 shows as "250".
				// The MB token below shows the stored value without this division.
				freeDiscSpace = freeDiscSpace / 1000;
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_FREE_DISC_SPACE_GB, String.format("%.0f", freeDiscSpace));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_FREE_DISC_SPACE_MB)) {
			try {
				double freeDiscSpace = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_FREE_DISC));
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_FREE_DISC_SPACE_MB, String.format("%.0f", freeDiscSpace));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_STREAM_TIME_FULL)) {
			try {
				double streamTime = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_TOTAL_STREAM_TIME));
				
				// Splits a seconds count with truncating int casts. For example, 3725 gives hours
				// 1, minutes 2 and seconds 5, which the full token shows as "01:02:05".
				int hours = (int) (streamTime / 3600);
				int minutes = (int) ((streamTime - hours * 3600) / 60);
				int seconds = (int) (streamTime - (hours * 3600) - (minutes * 60));
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_STREAM_TIME_FULL, String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_STREAM_TIME_FULL, "-");
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_STREAM_TIME)) {
			try {
				double streamTime = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_TOTAL_STREAM_TIME));
				int hours = (int) (streamTime / 3600);
				int minutes = (int) ((streamTime - hours * 3600) / 60);
				int seconds = (int) (streamTime - (hours * 3600) - (minutes * 60));
				// Leading units that are zero are dropped: 3725 shows as "1:02:05", 125 as "2:05"
				// and 42 as "42".
				if (hours > 0) {
					retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_STREAM_TIME, hours + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
				} else if (minutes > 0) {
					retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_STREAM_TIME, minutes + ":" + String.format("%02d", seconds));
				} else {
					retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_STREAM_TIME, seconds + "");
				}
			} catch (Exception e) {
				// The parse also fails when the state is missing (NO_STATE_VALUE), so the token
				// then shows "-".
				System.out.println("STATE PARSING ERROR: " + e);
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_STREAM_TIME, "-");
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_KILOBITS_PER_SEC)) {
			try {
				double kbpersec = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_KILOBITS_PER_SEC));
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_KILOBITS_PER_SEC, String.format("%.0f", kbpersec));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_KILOBITS_PER_SEC, "-");
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_STRAIN)) {
			try {
				double strain = Double.parseDouble(StateStore.getInstance().getStringState(StateStore.STATE_OBS_STRAIN));
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_STRAIN, String.format("%.0f", strain));
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_STRAIN, "-");
			}
		}
		
		if (retVal.contains(StateStore.STATE_REPLACEMENT_OBS_CURRENT_SCENE)) {
			try {
				// Inserts the string state as text. When it is missing, the text of NO_STATE_VALUE
				// appears; a stored null makes replace throw, and the token becomes "-".
				String currentScene = StateStore.getInstance().getStringState(StateStore.STATE_ID_ON_OBS_SCENE_CHANGED);
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_CURRENT_SCENE, currentScene);
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR: " + e);
				retVal = retVal.replace(StateStore.STATE_REPLACEMENT_OBS_CURRENT_SCENE, "-");
			}
		}
		
		// Runs after all built-in tokens, so the Sdk sees text in which they are already replaced.
		retVal = Sdk.get().replaceStateIdsWithValue(retVal);
		
		return retVal;
	}
	
	/**
	 * Returns source unchanged when the code is absent or the lookup throws. Adding "" turns a
	 * null state value into the text "null".
	 */
	private static String tryReplacing(String source, StateInfo state) {

		if (source.contains(state.code)) {
			try {
				return source.replace(state.code, StateAwarenessManager.getInstance().getStateById(state.id).get() + "");
			} catch (Exception e) {
				System.out.println("STATE PARSING ERROR (A): " + e);
				return source;
			}
		}
		return source;
	}

	/**
	 * A missing entry is created as true, because newValue starts as true. If several entries
	 * match, each one is flipped on its own, and the event carries the last value computed. An
	 * event is posted on every call.
	 */
	public void toggleBoolState(String pageId, GridLocation loc) {
		boolean found = false;
		boolean oldValue = false;
		boolean newValue = true;
		for (StateBoolValue value : stateBools) {
			if (value.getId().equalsIgnoreCase(pageId) && value.getButtonIndex().isSame(loc)) {
				oldValue = value.isValue();
				newValue = !oldValue;
				value.setValue(newValue);
				found = true;
			}
		}
		
		if (found == false) {
			StateBoolValue newEntry = new StateBoolValue();
			newEntry.setButtonIndex(loc.copy());
			newEntry.setId(pageId);
			newEntry.setValue(newValue);
			stateBools.add(newEntry);
		}
		PubSub.get().post(new StateChangeEvent(pageId, loc, newValue));
	}
}
