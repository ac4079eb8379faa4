/*
 * Runs a button's action flow for a press from the device, resolving the page the same way as the
 * down and up handlers.
 */
package app.core.connection;

import app.core.api.ExecuteFlowThread;
import app.core.api.PageManager;
import app.core.objects.GridLocation;
import app.core.objects.TouchObject;
import app.utils.StateStore;

import org.json.JSONObject;

public class HandleButtonPressThread extends Thread {
    private JSONObject data;
    private String titleOfPageToUse;

    public HandleButtonPressThread(JSONObject btnData) {
        data = btnData;
    }

    public HandleButtonPressThread(JSONObject btnData, String title) {
        data = btnData;
        titleOfPageToUse = title;
    }

    @Override
    public void run() {
        // getInt throws if x or y is missing, which ends this thread before any page lookup.
        int x = data.getInt("x");
        int y = data.getInt("y");
        GridLocation loc = new GridLocation(x, y);

        // get current page
        String pageId = StateStore.getInstance().getString("CURRENT_PAGE");
        if (pageId == null) {
            pageId = PageManager.getInstance().getCurrentPage().getTitle();
        }

        if (titleOfPageToUse != null) {
            pageId = titleOfPageToUse;
        }

        TouchObject buttonPressed = PageManager.getInstance().getPage(pageId).getTouchObject(loc);
        // The actions run on a separate ExecuteFlowThread, which gets the page id, the grid
        // location and the button's initial boolean state, so this thread ends right after
        // starting it.
        ExecuteFlowThread thread = new ExecuteFlowThread(buttonPressed.getActions(), pageId, loc, buttonPressed.isInitialBooleanState());
        thread.start();
    }
}
