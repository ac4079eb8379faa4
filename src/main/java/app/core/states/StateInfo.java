/*
 * Describes one state: its id, display name, and either a fixed list of choice options or a
 * replacement code for a text state. The builder-style option methods return the same object so
 * calls can be chained.
 */
package app.core.states;

import java.util.ArrayList;
import java.util.Arrays;

public class StateInfo {
    /**
     * The type field starts as 0, so instances built without the text constructor count as choice
     * states.
     */
    public static final int STATE_TYPE_CHOICE = 0;
    public static final int STATE_TYPE_TEXT = 1;

    public String id;
    public ArrayList<String> options = new ArrayList<>();
    public int type;
    public String prettyName;
    public String code;

    /**
     * Placeholder with id "0", which also acts as the filtering id for states created without an
     * explicit one.
     */
    public StateInfo() {
        this.id = "0";
        this.prettyName = "Unknown State";
    }

    public StateInfo(String id, String prettyName) {
        this.id = id;
        this.prettyName = prettyName;
    }

    public StateInfo(String id, String prettyName, String replacementString) {
        this.id = id;
        this.prettyName = prettyName;
        this.code = replacementString;
        this.type = STATE_TYPE_TEXT;
    }

    public StateInfo(String id, String prettyName, ArrayList<String> options) {
        this.id = id;
        this.prettyName = prettyName;
        // Stores the caller's list itself, so later addOption calls change that list too.
        this.options = options;
        this.type = STATE_TYPE_CHOICE;
    }

    public StateInfo addOption(String option) {
        this.options.add(option);
        return this;
    }

    public StateInfo addOptions(String... options) {
        this.options.addAll(Arrays.asList(options));
        return this;
    }

    public void setId(String id) {
        this.id = id;
    }
}
