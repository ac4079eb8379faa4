/*
 * Defines an action that asks for OBS studio mode to be turned off by posting
 * RequestObsDisableStudioModeEvent on the PubSub bus from the JavaFX thread. It has no settings.
 * The JSON holds only the type key, loading restores nothing, and the action is not editable. Its
 * label pairs the localized studio-mode type with the localized disable text.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.RequestObsDisableStudioModeEvent;
import app.utils.PubSub;

import java.awt.Color;

import javafx.application.Platform;

import org.json.JSONObject;

@Deprecated
public class ObsDisableStudioModeAction extends BaseAction {

    private static final long serialVersionUID = 2702752582738115846L;

    public static final String TYPE = "OBS_DISABLE_STUDIO_MODE_ACTION"; //$NON-NLS-1$

    private static final String PRETTY_TYPE = Messages.getString("OBSActions.studio_mode"); //$NON-NLS-1$

    public static final int THEME_COLOR_INDEX = 9;

    @Override
    public void doAction() {
        // The post is deferred to the JavaFX thread, so doAction returns before the event goes
        // out.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                PubSub.get().post(new RequestObsDisableStudioModeEvent());
            }
        });

    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject element = new JSONObject();
        element.put("KEY_TYPE", TYPE); //$NON-NLS-1$
        return element;
    }

    @Override
    public void fromJsonString(String jsonString) {
        // not required
    }

    @Override
    public String toDetailedString() {
        // Produces text of the form "[type] detail" from the two localized strings returned below.
        return new StringBuilder("[").append(getTypeString()).append("] ").append(getUserDataString()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String getTypeString() {
        return PRETTY_TYPE;
    }

    @Override
    public String getUserDataString() {
        return Messages.getString("General_disable"); //$NON-NLS-1$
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
