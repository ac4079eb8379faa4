/*
 * Declares the send and shutdown calls that the connection code makes on the device link; every
 * method body here is empty.
 */
package app.core.connection;

import app.core.objects.TemplatePage;

public class ConnectionHandler {

    public void updatePageOnDevice(String jsonString, TemplatePage page, boolean isHardReset) {
    }

    public void refreshPageOnDevice(String jsonString, boolean isHardReset) {
    }

    public void kill() {
    }

    public void sendImage(String s) {
    }

    public void sendMessage(String template) {
    }

}
