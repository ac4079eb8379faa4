/*
 * Keeps the app's named states in a single map keyed by state id, and splits them into Twitch,
 * XSplit, custom, OBS, SLOBS and remaining groups for callers that show them by source. Writers
 * call updateState or updateStateList, which replace the map entry and post a change event through
 * PubSub. registerStates must run before the group getters are used, because the group lists stay
 * null until reloadStatesLists fills them. The group lists are filtered copies taken at reload
 * time, so entries added to the map afterwards appear in them only after another reload.
 */
package app.core.states;

import app.core.logging.Logger;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.core.states.localevents.StateAwareChangeChoiceListEvent;
import app.utils.OSUtils;
import app.utils.PubSub;

import java.util.ArrayList;
import java.util.HashMap;

public class StateAwarenessManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile StateAwarenessManager instance;
    /**
     * Text states hold a String and choice lists hold an ArrayList of String, so casts elsewhere
     * depend on which method wrote the id.
     */
    private HashMap<String, StateAwareness<?>> states = new HashMap<>();
    /**
     * getFilteredStates treats any mode other than STATE_FILTERING_INCLUDE as exclude.
     */
    public static final int STATE_FILTERING_EXCLUDE = 1;
    public static final int STATE_FILTERING_INCLUDE = 2;

    /**
     * Group lists filled by reloadStatesLists; they share StateAwareness objects with the map, so
     * set calls on existing entries show through without a reload.
     */
    private ArrayList<StateAwareness<?>> otherStates;
    private ArrayList<StateAwareness<?>> twitchStates;
    private ArrayList<StateAwareness<?>> xSplitStates;
    private ArrayList<StateAwareness<?>> customStates;
    private ArrayList<StateAwareness<?>> obsStates;
    private ArrayList<StateAwareness<?>> slobsStates;

    private StateAwarenessManager() {

    }

    public static StateAwarenessManager getInstance() {
        if (instance == null) {
            synchronized (StateAwarenessManager.class) {
                if (instance == null) {
                    instance = new StateAwarenessManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when an event was posted. The cast is unchecked, so reading the old value
     * into a String fails with ClassCastException if this id holds a list. An unknown id gets a
     * new entry with a fresh StateInfo whose id is set, and its old value counts as "", so a
     * non-empty value posts an event while "" does not.
     */
    public boolean updateState(String id, String value) {
        String oldValue = "";
        StateAwareness<String> aware = null;
        if (states.containsKey(id)) {
            aware = (StateAwareness<String>) states.get(id);
            oldValue = aware.get();
            aware.set(value);
        }
        else {
            aware = new StateAwareness<>();
            Logger.get().logError("Updating a non existing state with id " + id + ". Creating an empty state...");
            StateInfo newStateInfo = new StateInfo();
            newStateInfo.setId(id);
            aware.setStateInfo(newStateInfo);
            aware.set(value);
        }
        states.put(id, aware);

        // The Twitch viewer and follower counts are stored but never post an event or log, even
        // when their value changes.
        if (id.equalsIgnoreCase(States.TWITCH_VIEWER_COUNT.id) || id.equalsIgnoreCase(States.TWITCH_FOLLOWER_COUNT.id)) {
            return false;
        }
        else if (!oldValue.equalsIgnoreCase(value)) {
            // Values of 200 characters or more are stored and announced but kept out of the log.
            if (value.length() < 200) {
                Logger.get().log("State System", "Changed state " + id + " from " + oldValue + " to value " + value);
            }
            PubSub.get().post(new StateAwareChangeEvent(id, value));
            return true;
        }
        else {
            return false;
        }
    }



    /**
     * Always replaces any existing entry under stateInfo.id, resetting its value to defaultValue.
     */
    public void registerState(StateInfo stateInfo, String defaultValue) {
        StateAwareness<String> aware = new StateAwareness<>();
        aware.setStateInfo(stateInfo);
        aware.set(defaultValue);
        states.put(stateInfo.id, aware);
    }

    public StateAwareness<?> getStateById(String id) {
        return states.get(id);
    }

    public ArrayList<StateAwareness<?>> getStates() {
        // A new list on each call, so callers may change it without touching the map, though the
        // StateAwareness objects are shared; order follows HashMap iteration and is not fixed.
        ArrayList<StateAwareness<?>> valuesList = new ArrayList<>(states.values());
        return valuesList;
    }

    public ArrayList<StateAwareness<?>> getFilteredStates(int filteringMode, ArrayList<String> listOfIds) {
        ArrayList<StateAwareness<?>> total = getStates();
        ArrayList<StateAwareness<?>> result = new ArrayList<>();
        for (StateAwareness<?> state: total) {
            // The two booleans must agree: in include mode a state is kept when its id is listed,
            // otherwise when it is not. With states a and b and ids [a], include gives [a] and
            // exclude gives [b]. Matching uses StateInfo.id, not the map key, and is
            // case-sensitive.
            if (listOfIds.contains(state.getStateInfo().id) == (filteringMode == StateAwarenessManager.STATE_FILTERING_INCLUDE)) {
                result.add(state);
            }
        }
        return result;
    }

    public ArrayList<StateAwareness<?>> getTwitchStates() {
        return twitchStates;
    }

    /**
     * Unlike updateState, this posts a StateAwareChangeChoiceListEvent on every call, even when
     * the list is unchanged, and passes localId along in it.
     */
    public void updateStateList(String id, ArrayList<String> list, String localId) {
        StateAwareness<ArrayList<String>> aware = null;
        if (states.containsKey(id)) {
            aware = (StateAwareness<ArrayList<String>>) states.get(id);
            aware.set(list);
        }
        else {
            aware = new StateAwareness<>();
            // This StateInfo keeps its no-arg defaults, so getFilteredStates sees the entry under
            // that default id rather than under id.
            aware.setStateInfo(new StateInfo());
            aware.set(list);
        }

        states.put(id, aware);
        Logger.get().log("State System", "Choice list with " + id + " has changed to value " + list.toString());
        PubSub.get().post(new StateAwareChangeChoiceListEvent(id, list, localId));
    }

    public void removeState(String stateId) {
        states.remove(stateId);
    }

    /**
     * Returns null when the id is missing or its value is not an ArrayList, including when the
     * value is null.
     */
    public ArrayList<String> getStateList(String id) {
        if (states.containsKey(id) && states.get(id).get() instanceof ArrayList) {
            return (ArrayList<String>) ((StateAwareness<ArrayList<String>>)states.get(id)).get();
        }
        return null;
    }

    /**
     * Each call resets every listed state to its default value, since registerState overwrites
     * existing entries.
     */
    public void registerStates() {

        /*RECORDING STATE*/
        registerState(States.STATE_SLOBS_RECORDING, "");

        /*SLOBS STATES*/
        registerState(States.STATE_SLOBS_STREAMING, "");

        /*OBS STATES*/
        registerState(States.STATE_OBS_STUDIO_MODE, "");
        registerState(States.STATE_OBS_REPLAY_BUFFER_STATES, "");

        /*SYSTEM STATES*/
        registerState(States.STATE_OS, OSUtils.isWindowsOs() ? "Windows" : "MacOS");

        /*TWITCH STATES*/
        registerState(States.TWITCH_LAST_CLIP_URL, "");
        registerState(States.TWITCH_VIEWER_COUNT, "0");
        registerState(States.TWITCH_CHATTER_COUNT, "0");
        registerState(States.TWITCH_FOLLOWER_COUNT, "0");
        registerState(States.TWITCH_LAST_NEW_SUB, "");
        registerState(States.TWITCH_LAST_SUB_GIFTER, "");
        registerState(States.TWITCH_LAST_RESUB, "");
        registerState(States.TWITCH_LAST_CHANNEL_POINTS_PERSON, "");
        registerState(States.TWITCH_LAST_CHANNEL_POINTS_MESSAGE, "");
        registerState(States.TWITCH_LAST_BITS_PERSON, "");
        registerState(States.TWITCH_LAST_BITS_AMOUNT, "");
        registerState(States.TWITCH_RAID_NAME, "");
        registerState(States.TWITCH_RAID_AMOUNT, "");
        registerState(States.TWITCH_HOST_NAME, "");

        registerState(States.TWITCH_LAST_VIP_NAME, "");
        registerState(States.TWITCH_LAST_VIP_MESSAGE, "");
        registerState(States.TWITCH_LAST_SUB_NAME, "");
        registerState(States.TWITCH_LAST_SUB_MESSAGE, "");
        registerState(States.TWITCH_LAST_MOD_NAME, "");
        registerState(States.TWITCH_LAST_MOD_MESSAGE, "");
        registerState(States.TWITCH_LAST_STAFF_NAME, "");
        registerState(States.TWITCH_LAST_STAFF_MESSAGE, "");
        registerState(States.TWITCH_LAST_BROADCASTER_NAME, "");
        registerState(States.TWITCH_LAST_BROADCASTER_MESSAGE, "");


        /*XSPLIT STATES*/
        registerState(States.STATE_XSPLIT_RECORDING, "");
        registerState(States.STATE_XSPLIT_TWITCH_STREAMING, "");
        registerState(States.STATE_XSPLIT_FACEBOOK_STREAMING, "");
        registerState(States.STATE_XSPLIT_YOUTUBE_STREAMING, "");
        registerState(States.STATE_XSPLIT_YOUNOW_STREAMING, "");
        registerState(States.STATE_XSPLIT_USTREAM_STREAMING, "");
        registerState(States.STATE_XSPLIT_RESTREAM_STREAMING, "");
        registerState(States.STATE_XSPLIT_CUSTOM_RTMP_STREAMING, "");
        registerState(States.STATE_XSPLIT_PERISCOPE_STREAMING, "");

        // Rebuilds the group lists so they contain the states just registered.
        reloadStatesLists();
    }

    /**
     * Builds a new list on each call; an id registered in registerStates but left out here falls
     * into otherStates instead of twitchStates.
     */
    public static ArrayList<String> getTwitchIds() {
        ArrayList<String> includes = new ArrayList<>();
        includes.add(States.TWITCH_LAST_CLIP_URL.id);
        includes.add(States.TWITCH_VIEWER_COUNT.id);
        includes.add(States.TWITCH_CHATTER_COUNT.id);
        includes.add(States.TWITCH_FOLLOWER_COUNT.id);
        includes.add(States.TWITCH_LAST_NEW_SUB.id);
        includes.add(States.TWITCH_LAST_SUB_GIFTER.id);
        includes.add(States.TWITCH_LAST_RESUB.id);
        includes.add(States.TWITCH_LAST_CHANNEL_POINTS_PERSON.id);
        includes.add(States.TWITCH_LAST_CHANNEL_POINTS_MESSAGE.id);
        includes.add(States.TWITCH_LAST_BITS_PERSON.id);
        includes.add(States.TWITCH_LAST_BITS_AMOUNT.id);
        includes.add(States.TWITCH_RAID_NAME.id);
        includes.add(States.TWITCH_RAID_AMOUNT.id);
        includes.add(States.TWITCH_HOST_NAME.id);

        includes.add(States.TWITCH_LAST_VIP_NAME.id);
        includes.add(States.TWITCH_LAST_VIP_MESSAGE.id);
        includes.add(States.TWITCH_LAST_SUB_NAME.id);
        includes.add(States.TWITCH_LAST_SUB_MESSAGE.id);
        includes.add(States.TWITCH_LAST_STAFF_NAME.id);
        includes.add(States.TWITCH_LAST_STAFF_MESSAGE.id);
        includes.add(States.TWITCH_LAST_MOD_NAME.id);
        includes.add(States.TWITCH_LAST_MOD_MESSAGE.id);
        includes.add(States.TWITCH_LAST_BROADCASTER_NAME.id);
        includes.add(States.TWITCH_LAST_BROADCASTER_MESSAGE.id);
        return includes;
    }

    public static ArrayList<String> getXSplitIds() {
        ArrayList<String> includes = new ArrayList<>();
        includes.add(States.STATE_XSPLIT_RECORDING.id);
        includes.add(States.STATE_XSPLIT_TWITCH_STREAMING.id);
        includes.add(States.STATE_XSPLIT_FACEBOOK_STREAMING.id);
        includes.add(States.STATE_XSPLIT_YOUTUBE_STREAMING.id);
        includes.add(States.STATE_XSPLIT_YOUNOW_STREAMING.id);
        includes.add(States.STATE_XSPLIT_USTREAM_STREAMING.id);
        includes.add(States.STATE_XSPLIT_RESTREAM_STREAMING.id);
        includes.add(States.STATE_XSPLIT_CUSTOM_RTMP_STREAMING.id);
        includes.add(States.STATE_XSPLIT_PERISCOPE_STREAMING.id);
        return includes;
    }

    public static ArrayList<String> getSlobsStateStrings() {
        ArrayList<String> includes = new ArrayList<>();
        includes.add(States.STATE_SLOBS_RECORDING.id);
        includes.add(States.STATE_SLOBS_STREAMING.id);
        return includes;
    }
    private static ArrayList<String> getObsStateStrings() {
        ArrayList<String> includes = new ArrayList<>();
        includes.add(States.STATE_OBS_STUDIO_MODE.id);
        includes.add(States.STATE_OBS_REPLAY_BUFFER_STATES.id);
        return includes;
    }
    /**
     * Reads CustomStateManager on each call, so the result tracks custom states added or removed
     * since the last reload.
     */
    public static ArrayList<String> getCustomStateIds() {
        ArrayList<String> includes = new ArrayList<>();
        for (CustomState state: CustomStateManager.getInstance().getStates()) {
            includes.add(state.getId());
        }
        return includes;
    }

    /**
     * otherStates is everything not covered by any of the five id groups. Each filtered list is a
     * new copy taken now; states registered or created by updateState later stay out of these
     * lists until this runs again.
     */
    public void reloadStatesLists() {
        ArrayList<String> excludes = new ArrayList<>();
        excludes.addAll(getXSplitIds());
        excludes.addAll(getTwitchIds());
        excludes.addAll(getCustomStateIds());
        excludes.addAll(getSlobsStateStrings());
        excludes.addAll(getObsStateStrings());

        // getInstance returns this same object, as the private constructor allows only the
        // singleton.
        otherStates = StateAwarenessManager.getInstance().getFilteredStates(STATE_FILTERING_EXCLUDE, excludes);
        twitchStates = StateAwarenessManager.getInstance().getFilteredStates(STATE_FILTERING_INCLUDE, getTwitchIds());
        xSplitStates = StateAwarenessManager.getInstance().getFilteredStates(STATE_FILTERING_INCLUDE, getXSplitIds());
        customStates = StateAwarenessManager.getInstance().getFilteredStates(STATE_FILTERING_INCLUDE, getCustomStateIds());
        obsStates = StateAwarenessManager.getInstance().getFilteredStates(STATE_FILTERING_INCLUDE, getObsStateStrings());
        slobsStates = StateAwarenessManager.getInstance().getFilteredStates(STATE_FILTERING_INCLUDE, getSlobsStateStrings());
    }

    public ArrayList<StateAwareness<?>> getxSplitStates() {
        return xSplitStates;
    }

    public void setxSplitStates(ArrayList<StateAwareness<?>> xSplitStates) {
        this.xSplitStates = xSplitStates;
    }

    public ArrayList<StateAwareness<?>> getCustomStates() {
        return customStates;
    }

    public void setCustomStates(ArrayList<StateAwareness<?>> customStates) {
        this.customStates = customStates;
    }

    public void setTwitchStates(ArrayList<StateAwareness<?>> twitchStates) {
        this.twitchStates = twitchStates;
    }

    public void setObsStates(ArrayList<StateAwareness<?>> obsStates) {
        this.obsStates = obsStates;
    }

    public ArrayList<StateAwareness<?>> getObsStates() {
        return obsStates;
    }

    public void setSlobsStates(ArrayList<StateAwareness<?>> slobsStates) {
        this.slobsStates = slobsStates;
    }

    public ArrayList<StateAwareness<?>> getSlobsStates() {
        return slobsStates;
    }

    public ArrayList<StateAwareness<?>> getOtherStates() {
        return otherStates;
    }

    public void setOtherStates(ArrayList<StateAwareness<?>> defaultStates) {
        this.otherStates = defaultStates;
    }

    /**
     * Recomputes only otherStates; its exclude set must stay the same as the one in
     * reloadStatesLists or the groups will overlap or leave states out.
     */
    public void reloadOtherStatesList() {
        ArrayList<String> excludes = new ArrayList<>();
        excludes.addAll(getXSplitIds());
        excludes.addAll(getTwitchIds());
        excludes.addAll(getCustomStateIds());
        excludes.addAll(getSlobsStateStrings());
        excludes.addAll(getObsStateStrings());

        otherStates = StateAwarenessManager.getInstance().getFilteredStates(STATE_FILTERING_EXCLUDE, excludes);
    }

}
