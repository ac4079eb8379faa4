/*
 * Represents an action that asks the rest of the program to start the OBS connection, by posting a
 * RequestStartObsEvent on the shared PubSub bus. It has no settings of its own. Its JSON holds
 * only the type key, loading from JSON does nothing, and the action reports itself as not
 * editable. Its labels come from Messages and its colors from the current theme.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestStartObsEvent;
import app.utils.PubSub;

import java.awt.Color;

import org.json.JSONObject;

public class ObsConnectAction extends BaseAction {

    private static final long serialVersionUID = 3672860477389382372L;

    public static final String TYPE = "OBS_CONNECT"; //$NON-NLS-1$

    private static final String PRETTY_TYPE = "OBS"; //$NON-NLS-1$

    public static final int THEME_COLOR_INDEX = 9;

    @Override
    public void doAction() {
        // The event is posted directly on the caller's thread, with no hand-off to the JavaFX
        // thread.
        PubSub.get().post(new RequestStartObsEvent());
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {

        JSONObject element = new JSONObject();
        // Only the type is written, which is why fromJsonString has nothing to read back.
        element.put("KEY_TYPE", TYPE); //$NON-NLS-1$

        return element;
    }

    @Override
    public void fromJsonString(String jsonString) {
        // no data

    }

    @Override
    public String toDetailedString() {
        return new StringBuilder("[").append(getTypeString()).append("] ").append(getUserDataString()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String getTypeString() {
        return PRETTY_TYPE;
    }

    @Override
    public String getUserDataString() {
        return Messages.getString("OBSActions.connect"); //$NON-NLS-1$
    }

    @Override
    public Color getColorPrimary() {
        return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
    }

    @Override
    public Color getColorPrimaryDark() {
        return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

}
