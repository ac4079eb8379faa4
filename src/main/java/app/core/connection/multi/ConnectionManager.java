/*
 * Lazily created singleton that packs page and button updates into JSON and passes them to
 * whatever connection handler StateStore currently holds. A full page goes out as a refresh
 * without edit mode, while one button goes out as a plain message tagged with its page title and
 * grid position.
 */
package app.core.connection.multi;

import app.core.objects.TemplatePage;
import app.utils.StateStore;

import org.json.JSONObject;

public class ConnectionManager {
    /**
     * Volatile so the double-checked locking in get never lets another thread see a half-built
     * instance.
     */
    private static volatile ConnectionManager instance;

    private ConnectionManager() {

    }

    public static ConnectionManager get() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }

        return instance;
    }

    public void updatePageOnDevice(TemplatePage page) {
        JSONObject pageUpdateResultMessage = new JSONObject();
        pageUpdateResultMessage.put("COMMUNICATION_RESULT_PAGE", page.toJsonForMobile());
        pageUpdateResultMessage.put("pagename", page.getTitle());
        // The page JSON travels as the page string of a refresh, with enterEdit always false here.
        StateStore.getInstance().getConnectionHandler().refreshPageOnDevice(pageUpdateResultMessage.toString(), false);
    }

    public void updateButton(TemplatePage page, int x, int y) {
        JSONObject btnUpdateMsg = new JSONObject();
        btnUpdateMsg.put("UPDATE_BUTTON", page.getTouchObject(x, y).toJsonForMobile());
        btnUpdateMsg.put("pagename", page.getTitle());
        btnUpdateMsg.put("x", x);
        btnUpdateMsg.put("y", y);

        // The "ub=" prefix is placed in front of the JSON text so the receiving side can tell a
        // button update from other messages.
        StateStore.getInstance().getConnectionHandler().sendMessage("ub=" + btnUpdateMsg.toString());
    }
}
