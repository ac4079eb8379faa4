package app.categories.run;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.views.TextAreaWithTag;
import app.frames.Messages;
import app.os.macos.AppleFunctions;
import app.utils.JavaFXUtils;
import app.utils.StateStore;
import app.utils.Tools;

import java.util.HashSet;

import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import javax.swing.JOptionPane;

/**
 * Runs an apple script on the mac
 */
public class RunAppleScriptAction extends BaseAction  {

    // ID
    public static String TYPE = "RUN_APPLE_SCRIPT_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>(); // List of allowed triggers

    // Persistance codes
    private static final String KEY_SCRIPT = "kS";

    /**
     * Fills the list of allowed triggers
     */
    static {
        IS_ALLOWED_IN.add(ALLOWED_IN_ONPRESS);
        IS_ALLOWED_IN.add(ALLOWED_IN_ONEVENT);
        IS_ALLOWED_IN.add(ALLOWED_IN_GLOBAL_EVENTS);
        IS_ALLOWED_IN.add(ALLOWED_IN_FLOW_TEMPLATES);
    }

    private Label prefix; //  The prefix label containg the info
    private TextAreaWithTag textarea; //  Contains the script

    /**
     * Initializer
     */
    public RunAppleScriptAction() {
        setInfo("kActionType",TYPE);
        setInfo("kName","Run Apple Script");
        setInfo("kColorIndex", 2);
        setInfo("kIsEvent", false);
        setInfo("kIsEdit", false);
        setInfo("kIsOnHoldReady", false);

        addData(KEY_SCRIPT, ""); // Default value
    }

    /**
     * Runs the apple script
     */
    @Override
    public void doAction() {
        // State placeholders are filled in before the empty check, so a script that resolves to
        // nothing is logged and skipped.
        String command = StateStore.formatWithStateReplacement((String)getData(KEY_SCRIPT));
        if(Tools.isNullOrEmpty(command)){
            Logger.get().logError("Actions", "Cannot run an empty Apple script.");
            return;
        }
        // Turns platform line breaks into \n; on macOS the separator already is \n, so nothing
        // changes there.
        command = command.replace(System.lineSeparator(), "\n");

        // Run the command - Otherwise tell user that "Run apple script" was not successful
        if (!AppleFunctions.runAppleScript(command)){
            // Any false result from runAppleScript shows this dialog, whatever the cause.
            JOptionPane.showConfirmDialog(null, "AppleScript can not be run, is Applescript installed on your mac? Please install AppleScript.");
        }

    }

    /**
     * Returns the layout used in the properties view
     */
    @Override
    public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        InlineActionContainer container = new InlineActionContainer(this);

        // Adding text fields etc to the layout
        prefix = container.addLabel(1, Messages.getString("RunAppleScriptAction.run_script_prefix"));
        textarea = container.addTextArea(3, (String)getData(KEY_SCRIPT), (newvalue) -> {
            updateData(KEY_SCRIPT, (String)newvalue);
        }, (height) -> {
            adjustHeights(height);
        }, true);
        return container;
    }

    /**
     * Adjusts the height of the layout
     */
    private void adjustHeights(int newHeight){
        // Both fields are assigned only in getActionLayout, so a resize before any layout exists
        // does nothing.
        if(prefix != null){
            // The label is kept 13 px taller than the text area, e.g. a height of 40 px gives the
            // label 53 px.
            JavaFXUtils.setNodeExactHeight(prefix, newHeight + 13);
        }

        if(textarea != null){
            JavaFXUtils.setNodeExactHeight(textarea, newHeight);
        }
    }
}
