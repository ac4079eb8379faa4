/*
 * Fetches a URL with a GET request and stores the response text in a chosen custom state. The
 * state is kept as JSON under kS and the URL under kU, and the layout edits both. doAction parses
 * the state, expands state placeholders in the URL, then writes the answer. IS_ALLOWED_IN lists
 * the trigger kinds this action may be used in and is filled once in the static block.
 */
package app.categories.states.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;
import app.utils.HttpUtils;
import app.utils.StateStore;

import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Downloads the content behing a url into a state by address
 *
 *
 */
public class LogicUrlToStateAction extends BaseAction {

    public static String TYPE = "LOGIC_URL_TO_STATE_ACTION";
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(); // List of allowed triggers

    private static final String KEY_STATE  = "kS";
    private static final String KEY_URL  = "kU";

    /**
     * Fills the list of allowed triggers
     */
    static {
        IS_ALLOWED_IN.add(ALLOWED_IN_ONPRESS);
        IS_ALLOWED_IN.add(ALLOWED_IN_ONEVENT);
        IS_ALLOWED_IN.add(ALLOWED_IN_GLOBAL_EVENTS);
        IS_ALLOWED_IN.add(ALLOWED_IN_FLOW_TEMPLATES);
    }

    public LogicUrlToStateAction() {
        setInfo("kActionType",TYPE);
        setInfo("kName","Url to State");
        setInfo("kColorIndex", 2);
        setInfo("kIsEvent", false);
        setInfo("kIsEdit", false);
        setInfo("kIsOnHoldReady", false);
        addData(KEY_STATE, "");
        addData(KEY_URL, "");
    }

    @Override
    public void doAction() {
        CustomState globalState = null;
        try{
            globalState = CustomState.fromJsonString((String)getData(KEY_STATE));
        } catch (Exception e){
            Logger.get().logError("State System", "Cannot write url content to an not existing Global State (01)");
            return;
        }
        // Covers a parse that yields null instead of throwing; both cases stop before any request
        // is made.
        if(globalState == null){
            Logger.get().logError("State System", "Cannot write url content to an not existing Global State (02)");

            return;

        }

        String url = (String)getData(KEY_URL);
        // Placeholders are expanded before the empty check, so a URL that expands to an empty
        // string is skipped as well.
        url = StateStore.formatWithStateReplacement(url);
        if(url == null || url.isEmpty()){
            Logger.get().logError("Actions", "Cannot write url content to a file when no url has been set, skipping action");
            return;
        }

        // Whatever doGetRequestUtf8 returns becomes the new state value, replacing the previous
        // one.
        String answer = HttpUtils.doGetRequestUtf8(url);
        StateAwarenessManager.getInstance().updateState(globalState.getId(), answer);
    }

    @Override
    public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {

        // A bad stored state is ignored so the editor still appears, with null as the current list
        // selection.
        CustomState globalState = null;
        try{
            globalState = CustomState.fromJsonString((String)getData(KEY_STATE));
        } catch (Exception e){

        }


        InlineActionContainer container = new InlineActionContainer(this);
        container.addLabel(1, Messages.getString("LogicUrlToStateAction.download_content"));
        container.addText(2, (String)getData(KEY_URL), (newvalue) -> {
            updateData(KEY_URL, (String)newvalue);
        });

        container.addLabel(2, Messages.getString("LogicUrlToStateAction.prefex_to_state"));
        // Selecting a state stores its JSON form, which doAction parses back on each run.
        container.addList(3, CustomState.class, globalState, CustomStateManager.getInstance().getStates(), (newvalue) -> {
            updateData(KEY_STATE, ((CustomState )newvalue).getJson().toString());
        });

        return container;
    }
}
