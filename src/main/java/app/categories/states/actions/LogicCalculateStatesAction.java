/*
 * Computes a value from two operand texts and writes it into a chosen custom state. Both operands
 * first pass through state placeholder replacement. The code then tries integer arithmetic, falls
 * back to BigDecimal arithmetic, and finally treats the operands as plain strings. The operator is
 * an integer code in kC, set from a list of code and label pairs in the layout. The target state
 * is kept as a JSON string in kS1 and parsed anew on each run and each layout build.
 */
package app.categories.states.actions;

import app.core.api.Api;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;
import app.utils.StateStore;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

import javafx.scene.layout.Pane;
import javafx.util.Pair;

/**
 * Calculates states
 *
 */
public class LogicCalculateStatesAction extends BaseAction  {


    public static String TYPE = "CALCULATE_STATES_ACTION";



    public LogicCalculateStatesAction() {
        setInfo("kActionType",TYPE);
        setInfo("kName","Calculate and Store States");
        setInfo("kColorIndex", 1);
        setInfo("kIsEvent", false);
        setInfo("kIsEdit", false);
        setInfo("kIsOnHoldReady", false);
        addData("kS1", "");
        addData("kS2", "");
        // Any code other than 1, 2 or 3 is treated as division, both by doAction and by
        // getPairFromId.
        addData("kC", 1); // PLUS MINUS MULTIPLY DIVIDE ( 1,2,3,4) and so on, 1 = default
        addData("kV", "" );
    }

    @Override
    public void doAction() {
        // Custom state actions require the upgrade with code 1
        if(!Api.deviceConnected.getUpgradeState(1).isActive()){
            // Nothing is read, computed or stored when the upgrade check fails.
            Logger.get().logError("Actions", "Could not run the State Calculus action, Pro Upgrade is required for custom state actions. If Pro upgrade active, press refresh on your mobile device.");
            return;
        }

        CustomState globalState = null;
        try{
            // A parse failure stops the action; the stored text is the JSON written by the
            // layout's list callback.
            globalState = CustomState.fromJsonString((String)getData("kS1"));
        } catch (Exception e){
            Logger.get().logError("Actions", "Could not run the State Calculus action, store state is undefined");
            return;
        }

        String v1 = (String)getData("kS2");
        String v2 = (String)getData("kV");

        // Operands are formatted only when both are non-null; otherwise the action ends without
        // storing anything.
        if(v1 != null && v2 != null){
            v1 = StateStore.formatWithStateReplacement(v1);
            v2 = StateStore.formatWithStateReplacement(v2);

            boolean isInts = false;
            int iv1 = 0;
            int iv2 = 0;

            // Both parses must succeed for the integer path. For example, "3" and "2.5" fail here,
            // since 2.5 is not an int, and go on to the BigDecimal path.
            try{
                iv1 = Integer.parseInt(v1);
                iv2 = Integer.parseInt(v2);
                isInts = true;

            } catch (Exception es){
                // Just ignoring that the v1 and v2 strings are not ints
            }

            if(isInts){
                int result = 0;

                // Integer results follow Java int rules: overflow wraps and division truncates
                // toward zero. So 7 divided by 2 stores "3", and -7 divided by 2 stores "-3".
                switch ((int)getData("kC")){
                    case 1:
                        result = iv1 + iv2;
                        break;
                    case 2:
                        result = iv1 - iv2;
                        break;
                    case 3:
                        result = iv1 * iv2;
                        break;
                    // The default branch covers code 4 and any unexpected code, so an unknown
                    // operator divides.
                    default:
                        if(iv2 == 0){
                            Logger.get().logError("Actions", "Could not run the State Calculus action, cannot divide by zero");
                            return;
                        } else {
                            result = iv1 / iv2;
                        }
                        break;
                }

                StateAwarenessManager.getInstance().updateState(globalState.getId(), result + "");
            } else {
                boolean isDoubles = false;
                BigDecimal iv1d = new BigDecimal(0.0d);
                BigDecimal iv2d = new BigDecimal(0.0d);

                // BigDecimal accepts forms Integer.parseInt rejects, such as "2.5" or "1e3". With
                // "3" and "2.5" under code 1, the stored text is "5.5".
                try{
                    iv1d = new BigDecimal(v1);
                    iv2d = new BigDecimal(v2);
                    isDoubles = true;
                } catch (Exception e){
                    // Just ignoring that the values cannot be parsed as doubles
                }

                if(isDoubles){
                    BigDecimal result = new BigDecimal(0.0d);

                    switch ((int)getData("kC")){
                        case 1:
                            result = iv1d.add(iv2d);
                            break;
                        case 2:
                            result = iv1d.subtract(iv2d);
                            break;
                        case 3:
                            result = iv1d.multiply(iv2d);
                            break;
                        default:
                            // compareTo is used so that values like "0.0" also count as zero;
                            // BigDecimal equals would treat 0.0 and 0 as different.
                            if(iv2d.compareTo(new BigDecimal(0)) != 0){
                                // DECIMAL128 keeps 34 significant digits, so non-terminating
                                // quotients such as 1 divided by 3 are rounded instead of throwing
                                // ArithmeticException.
                                result = iv1d.divide(iv2d, MathContext.DECIMAL128);
                            } else {
                                Logger.get().logError("Actions", "Could not run the State Calculus action, cannot divide by zero");
                                return;
                            }
                            break;
                    }

                    StateAwarenessManager.getInstance().updateState(globalState.getId(), result + "");
                } else {
                    // On the text path, code 1 concatenates and code 2 deletes every occurrence of
                    // the second operand from the first, e.g. "abcb" with "b" gives "ac". Codes 3
                    // and 4 store nothing.
                    switch ((int)getData("kC")){
                        case 1: // Adding strings
                            StateAwarenessManager.getInstance().updateState(globalState.getId(), v1 + v2);
                            break;
                        case 2: // Removing strings
                            String resultAfterRemoval = v1.replace(v2, "");
                            StateAwarenessManager.getInstance().updateState(globalState.getId(), resultAfterRemoval);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        // Each entry pairs the stored code with its localized label; the selection callback keeps
        // only the key.
        ArrayList<Object> arithmetics = new ArrayList<>();
        arithmetics.add(new Pair<Integer, String>(1, Messages.getString("Calculus.add"))); // Adding two states together
        arithmetics.add(new Pair<Integer, String>(2, Messages.getString("Calculus.substract"))); // Subtracting two states
        arithmetics.add(new Pair<Integer, String>(3, Messages.getString("Calculus.multiply"))); // Multiplying two states
        arithmetics.add(new Pair<Integer, String>(4, Messages.getString("Calculus.divide"))); // Dividing two states

        // A missing or unparsable state leaves globalState null, which is passed as the list's
        // current selection.
        CustomState globalState = null;
        try{
            globalState = CustomState.fromJsonString((String)getData("kS1"));
        } catch (Exception e){

        }

        InlineActionContainer container = new InlineActionContainer(this);
        container.addList(1, CustomState.class, globalState, CustomStateManager.getInstance().getStates(), (newvalue) -> {
            updateData("kS1", ((CustomState )newvalue).getJson().toString());
        });
        container.addLabel(2, " = ");
        container.addText(2, (String)getData("kS2"), (newvalue) -> {
            updateData("kS2", (String)newvalue);
        });

        // getPairFromId rebuilds a pair equal to one in the list, since JavaFX Pair equality
        // compares both key and value.
        container.addList(2, Pair.class, getPairFromId((int)getData("kC")), arithmetics, (newvalue) -> {
            updateData("kC", ((Pair<Integer, String>)newvalue).getKey());
        });
        container.addText(3, (String)getData("kV"), (newvalue) -> {
            updateData("kV", (String)newvalue);
        });
        return container;
    }

    /**
     * Maps a stored operator code back to its display pair. Any code outside 1 to 3 maps to
     * divide, matching the default branch in doAction.
     */
    private Pair<Integer, String> getPairFromId(int id){
        switch (id){
            case 1:
                return new Pair<>(1, Messages.getString("Calculus.add"));
            case 2:
                return new Pair<>(2, Messages.getString("Calculus.substract"));
            case 3:
                return new Pair<>(3, Messages.getString("Calculus.multiply"));
            default:
                return new Pair<>(4, Messages.getString("Calculus.divide"));
        }
    }
}
