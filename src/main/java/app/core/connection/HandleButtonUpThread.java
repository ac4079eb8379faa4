/*
 * Handles the release of a held button on its own thread, as the counterpart of the down handler.
 * It resolves the page and touch object the same way, applies the hold visual change with
 * doAction(false, true), then calls the hold action's doButtonUp. Unlike the down handler it logs
 * nothing.
 */
package app.core.connection;

import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.api.PageManager;
import app.core.objects.GridLocation;
import app.core.objects.TouchObject;
import app.utils.StateStore;

import org.json.JSONObject;

public class HandleButtonUpThread extends Thread {
    private JSONObject data;
    private String titleOfPageToUse;

    public HandleButtonUpThread(JSONObject btnData) {
        data = btnData;
    }

    public HandleButtonUpThread(JSONObject btnData, String title) {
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
        if (pageId == null) {
            pageId = PageManager.getInstance().getCurrentPage().getTitle();
        }

        // A title passed to the two-argument constructor takes precedence over both CURRENT_PAGE
        // and the current page title.
        if (titleOfPageToUse != null) {
            pageId = titleOfPageToUse;
        }

        TouchObject buttonPressed = PageManager.getInstance().getPage(pageId).getTouchObject(loc);

        // update visual state of released button
        ChangeButtonVisualsAction visualsAction = (ChangeButtonVisualsAction) buttonPressed.getHoldChangeVisualAction();
        if (visualsAction != null) {
            visualsAction.setButtonIndex(new GridLocation(x, y));
            visualsAction.setPageName(pageId);
            visualsAction.doAction(false, true);
        }

        // With no hold action set, a release only changes visuals.
        if (buttonPressed.getHoldAction() != null) {
            buttonPressed.getHoldAction().doButtonUp();
        }
    }
}
