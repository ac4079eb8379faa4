/*
 * Turns each text message from the mobile device into a reply string plus side effects.
 * handleMessage answers pings and restore requests directly. Any other message is parsed as a
 * Message, updates the shared connected-device state, goes through the access and version checks,
 * and is dispatched on its type. Button messages go to new threads, so the caller gets its reply
 * without waiting on actions. Page and image results are sent through the connection handler held
 * in StateStore, and CURRENT_PAGE in StateStore is the page id shared with the button threads.
 */
package app.core.connection;

import app.categories.navigation.GoToPageAction;
import app.core.api.Api;
import app.core.api.PageManager;
import app.core.connection.localevents.UnsecureCommunicationEvent;
import app.core.connection.localevents.UpdateVersionMessageEvent;
import app.core.localevents.RestoreStagesEvent;
import app.core.localevents.ShowMessageNeedMobileUpdateEvent;
import app.core.logging.Logger;
import app.core.objects.Message;
import app.core.utilities.Pref;
import app.sdk.Sdk;
import app.utils.FileUtil;
import app.utils.PubSub;
import app.utils.StateStore;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class Communication {

    /**
     * Returns the reply to send back: "pongtp" for pings, "TPNotAllowedTP" when a secured
     * connection refuses the device, and "" in every other case, including null, restore, unknown
     * types and handled requests whose results go out separately.
     */
    public static String handleMessage(String msg) {

        if (msg != null) {

            // Exact matches are tested before the contains test, so a bare "pingtp" is answered
            // without any JSON parsing.
            if (msg.equals("restore")) {
                // restore visibility of stages
                handleRestoreRequest();

            } else if (msg.equals("pingtp")) {
                // check if device still connected
                return "pongtp";

            } else if (msg.contains("pingtp")) {
                // ping from handler
                Message message = Message.fromJsonString(msg);
                // Other text that merely contains "pingtp" is treated as a JSON ping, so the
                // device state is refreshed from it before the same reply.
                Api.deviceConnected.updateByMessage(message);
                return "pongtp";

            } else {
                // Everything else must parse as JSON; the device state update and the version
                // event both happen before the access check, so they occur even for a device that
                // is then refused.
                Message message = Message.fromJsonString(msg);

                Api.deviceConnected.updateByMessage(message);

                // succesfull handshake with client, notify user interface of connectivity
                PubSub.get().post(new UpdateVersionMessageEvent());

                // security check on client status
                // is controller allowed
                if (isSecured()) {

                    // check if authentication code is parsed
                    String accesstoken = message.getAccessToken();

                    // check if accesstoken is in list of acceptable applications
                    if (Api.checkIfConnectionNotAllowedByCode(message.getDeviceName(), message.getAccessToken())) {
                        // notify user
                        PubSub.get().post(new UnsecureCommunicationEvent(accesstoken, message.getDeviceName()));
                        // reject connection
                        return "TPNotAllowedTP";
                    }
                }

                // check version number and notify user
                if (!Api.deviceConnected.isMinimum(61, 75)) {
                    // notify user of client update
                    PubSub.get().post(new ShowMessageNeedMobileUpdateEvent());
                }


                // Type matching ignores case, so "page" and "PAGE" are handled alike; an
                // unrecognised type matches no branch and falls through to the empty reply.
                if (message.getType().equalsIgnoreCase("PAGE")) {
                    handlePageRequest(message.getData());

                } else if (message.getType().equalsIgnoreCase("BTN")) {
                    // press button, trigger actions
                    handleButtonPress(message.getData());

                } else if (message.getType().equalsIgnoreCase("BTNU")) {
                    // release button
                    handleButtonPressUp(message.getData());

                } else if (message.getType().equalsIgnoreCase("BTND")) {
                    // hold button down
                    handleButtonPressDown(message.getData());

                } else if (message.getType().equalsIgnoreCase("IMG")) {
                    // image requested by client
                    handleImageRequest(message.getData());

                } else if (message.getType().equalsIgnoreCase("VAL")) {
                    // value changed on client
                    handleValChangedRequest(message.getData());

                } else if (message.getType().equalsIgnoreCase("EMPTY")) {
                    // empty message from client
                    Logger.get().log("Received Empty message from mobile: " + msg);
                }
            }
        } else {
            Logger.get().log("No request found from mobile device, returning empty data");
        }

        return "";
    }

    /**
     * Each button handler starts a fresh thread per message and returns at once, so several
     * presses can run at the same time and may finish in any order.
     */
    private static void handleButtonPress(JSONObject btnData) {
        HandleButtonPressThread thread = new HandleButtonPressThread(btnData);
        thread.start();
    }

    private static void handleButtonPressUp(JSONObject btnData) {
        HandleButtonUpThread thread = new HandleButtonUpThread(btnData);
        thread.start();
    }

    private static void handleButtonPressDown(JSONObject btnData) {
        HandleButtonDownThread thread = new HandleButtonDownThread(btnData);
        thread.start();
    }

    /**
     * Logs a value change reported by the mobile device
     */
    private static void handleValChangedRequest(JSONObject jsonObject) {
        Logger.get().log("Handling VALUE changed: " + jsonObject.toString());

    }

    public static void requestNewPageClient(GoToPageAction action) {
        PageManager.getInstance().changePageOnMobile(action.getPage());
        Sdk.get().notifyPluginsPageChanged(action.getPage());
    }

    /**
     * Request image from disk and send it base64 encoded to client
     */
    private static void handleImageRequest(JSONObject data) {
        // Only imageName is required, and getString throws when it is missing; absent x and y
        // default to 0 through optInt and are echoed back in the reply.
        JSONObject resultObject = new JSONObject();
        String imageName = data.getString("imageName");
        int x = data.optInt("x");
        int y = data.optInt("y");

        resultObject.put("COMMUNICATION_RESULT_IMAGE_NAME", imageName);

        // A name made only of spaces ends the request without sending anything.
        if (imageName.trim().isEmpty()) {
            return;
        }

        File iconsDir = new File(Api.getIconsDir() + File.separator);
        String path = Api.getIconsDir() + File.separator + imageName;
        File imageFile = new File(path);

        // A name such as "../other.png" resolves outside the icons directory and is refused before
        // any file is read.
        if (!isInsideDir(iconsDir, imageFile)) {
            Logger.get().logError("Could not send image to mobile because it is not in the icons directory: " + imageName);
            return;
        }

        if (imageFile.exists()) {
            String base64Image = FileUtil.fileToBase64String(imageFile);
            resultObject.put("COMMUNICATION_RESULT_IMAGE", base64Image);
            resultObject.put("x", x);
            resultObject.put("y", y);

            // The image goes out as one string: "ui=" followed by the JSON holding the name, the
            // base64 data and the coordinates.
            StateStore.getInstance().getConnectionHandler().sendImage("ui=" + resultObject.toString());
        } else {
            Logger.get().logError("Could not send image to mobile because it does not exist: " + imageFile.getAbsolutePath());
        }
    }


    /**
     * Requests a TouchPage with from mobile, eg:
     * data: {"pageId":"Pagina 1"}
     */
    private static void handlePageRequest(JSONObject data) {

        // get current page
        String pageId = StateStore.getInstance().getString("CURRENT_PAGE");

        // is current page requested?
        if (data.has("pageId") && !data.getString("pageId").equalsIgnoreCase("getCurrentPage")) {
            // is new pagenumber requested?
            pageId = data.getString("pageId");
            // A concrete id both answers this request and becomes the stored CURRENT_PAGE that
            // later requests and button threads read; "getCurrentPage" in any case keeps the
            // stored page, e.g. {"pageId":"getCurrentPage"} resends the page stored last.
            StateStore.getInstance().setString("CURRENT_PAGE", pageId);
        }

        // save selected page id
        if (pageId == null) {
            // When neither a stored nor a requested id exists, the default page from Pref goes
            // into history, while pageId itself stays null for the lookups below.
            StateStore.getInstance().addPageHistory(Pref.get().getDefaultPage());
        } else {
            StateStore.getInstance().addPageHistory(pageId);
        }

        // get JSON data of page
        JSONObject result = new JSONObject();
        // The page JSON is wrapped under COMMUNICATION_RESULT_PAGE and sent with isHardReset
        // false; auto text and file watchers are registered only after the send.
        result.put("COMMUNICATION_RESULT_PAGE", PageManager.getInstance().getPageJsonForMobile(pageId));

        // send data and update all views on client
        StateStore.getInstance().getConnectionHandler().updatePageOnDevice(result.toString(), PageManager.getInstance().getPage(pageId), false);

        // Start automatic text changes if available
        PageManager.registerForAutoTextIfAvailable(PageManager.getInstance().getPage(pageId));
        // Start filewatchers
        PageManager.registerFileWatchers(PageManager.getInstance().getPage(pageId));
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator to
     * the base so that a sibling such as icons2 does not count as inside icons; an IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static void handleRestoreRequest() {
        Logger.get().log("Restore visibility of stages event send...");
        PubSub.get().post(new RestoreStagesEvent());
    }


    public static boolean isSecured() {
        return Pref.get().isSecuredClientConnection();
    }

    public static void addAllowedAppId(String deviceName, String secureCode) {
        Pref.get().addAllowedAppId(deviceName, secureCode);
    }
}
