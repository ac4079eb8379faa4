/*
 * Rewrites the text of a chosen custom state by applying a regular expression replacement and
 * storing the result back in the same state. The target state is kept as JSON under kS, the
 * pattern under kR and the replacement under kV, each edited through the layout callbacks. Neither
 * the pattern nor the replacement goes through state placeholder formatting before use.
 */
package app.categories.states.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;

import javafx.scene.layout.Pane;

/**
 * Replaces text inside a state with new data
 *
 */
public class LogicStateReplaceTextAction extends BaseAction  {


    public static String TYPE = "LOGIC_REPLACE_IN_STATE_ACTION";

    // Data keys
    private static final String KEY_STATE  = "kS";
    private static final String KEY_REGEX = "kR";
    private static final String KEY_VAL = "kV";

    public LogicStateReplaceTextAction() {
        setInfo("kActionType",TYPE);
        setInfo("kName","Replace In Global State");
        setInfo("kColorIndex", 2);
        setInfo("kIsEvent", false);
        setInfo("kIsEdit", false);
        setInfo("kIsOnHoldReady", false);
        addData(KEY_STATE, "");
        addData(KEY_REGEX, "");
        addData(KEY_VAL, "");
    }

    @Override
    public void doAction() {
        CustomState globalState = null;
        try{
            globalState = CustomState.fromJsonString((String)getData(KEY_STATE));
        } catch (Exception e){
            Logger.get().logError("State System", "Cannot write url content to an not existing Value (01)");
            return;
        }
        // Handles a parse that returns null rather than throwing; both cases stop before the state
        // is read.
        if(globalState == null){
            Logger.get().logError("State System", "Cannot write url content to an not existing Value (02)");
            return;
        }

        String regex = (String)getData(KEY_REGEX);
        String val = (String)getData(KEY_VAL);

        // The {tpnewline} marker becomes the platform line separator. For example, pattern ","
        // with value "{tpnewline}" turns "a,b" into two lines.
        val = val.replace("{tpnewline}", System.lineSeparator());

        try{
            String stateText = (String)StateAwarenessManager.getInstance().getStateById(globalState.getId()).get();

            // replaceAll treats the value as a replacement string, so $ and backslash in it refer
            // to groups or escapes rather than literal characters.
            String result = stateText.replaceAll(regex, val);

            StateAwarenessManager.getInstance().updateState(globalState.getId(), result);
        } catch (Exception e){
            // Any failure in the lookup, pattern compilation or replacement is logged with the
            // state id, and the update is never reached, so the state keeps its old text.
            Logger.get().logError("State System", "Could not find and replace in the state with ID : " + globalState.getId());
        }
    }

    /**
     * Returns the layout that should be displayed in the UI properies view
     */
    @Override
    public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        // A parse failure is ignored here so the layout still builds, with null as the list's
        // current selection.
        CustomState globalState = null;
        try{
            globalState = CustomState.fromJsonString((String)getData(KEY_STATE));
        } catch (Exception e){

        }


        InlineActionContainer container = new InlineActionContainer(this);
        container.addLabel(1, Messages.getString("LogicStateReplaceTextAction.replace_using_regex"));

        container.addText(2, (String)getData(KEY_REGEX), (newvalue) -> {
            updateData(KEY_REGEX, (String)newvalue);
        });

        container.addLabel(2, Messages.getString("LogicStateReplaceTextAction.prefex_value"));
        container.addText(2, (String)getData(KEY_VAL), (newvalue) -> {
            updateData(KEY_VAL, (String)newvalue);
        });

        container.addLabel(2, Messages.getString("LogicStateReplaceTextAction.prefex_state"));
        container.addList(3, CustomState.class, globalState, CustomStateManager.getInstance().getStates(), (newvalue) -> {
            updateData(KEY_STATE, ((CustomState )newvalue).getJson().toString());
        });

        return container;
    }
}
