/*
 * Handles a button being held down on the device, on its own thread. run resolves the page and
 * looks up the touch object at the sent x and y. It applies the hold visual change first, then
 * calls the hold action's doButtonDown, and logs only when a hold action ran.
 */
package app.core.connection;

import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.api.PageManager;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.core.objects.TouchObject;
import app.utils.StateStore;

import org.json.JSONObject;

public class HandleButtonDownThread extends Thread {
    private JSONObject data;
    /**
     * Set only by the two-argument constructor; when non-null it overrides both the stored page
     * and the current page.
     */
    private String titleOfPageToUse;

    public HandleButtonDownThread(JSONObject btnData) {
        data = btnData;
    }

    public HandleButtonDownThread(JSONObject btnData, String title) {
        data = btnData;
        titleOfPageToUse = title;
    }

    @Override
    public void run() {
        int x = data.getInt("x");
        int y = data.getInt("y");
        GridLocation loc = new GridLocation(x, y);

        // get current page
        String pageId = StateStore.getInstance().getString("CURRENT_PAGE");
        // Page resolution order: the stored CURRENT_PAGE, else the title of PageManager's current
        // page, and an explicit title replaces either.
        if (pageId == null) {
            pageId = PageManager.getInstance().getCurrentPage().getTitle();
        }

        if (titleOfPageToUse != null) {
            pageId = titleOfPageToUse;
        }

        TouchObject buttonPressed = PageManager.getInstance().getPage(pageId).getTouchObject(loc);

        // update visual state of pressed button
        ChangeButtonVisualsAction visualsAction = (ChangeButtonVisualsAction) buttonPressed.getHoldChangeVisualAction();
        // doAction(true, false) is the pressed form of the hold visual change; the up handler
        // calls it with (false, true).
        if (visualsAction != null) {
            visualsAction.setButtonIndex(new GridLocation(x, y));
            visualsAction.setPageName(pageId);
            visualsAction.doAction(true, false);
            Logger.get().log("Actions", "Sending image update... ");
        }

        boolean hasDoneOnhold = false;
        if (buttonPressed.getHoldAction() != null) {
            buttonPressed.getHoldAction().doButtonDown();
            hasDoneOnhold = true;
        }

        if (hasDoneOnhold) {
            Logger.get().log("Actions", "Button State DOWN for index: " + loc.toString() + " on page " + pageId);
        }
    }
}
