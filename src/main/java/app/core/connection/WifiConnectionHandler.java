/*
 * Every override except kill hands its work to a newly started thread and returns at once, so
 * callers never wait on the device. Page updates and refreshes share DeviceUpdatePageThread and
 * are told apart by its boolean argument, and both sendImage and sendMessage pass their string to
 * SendWifiMessageToDeviceThread.
 */
package app.core.connection;

import app.core.objects.TemplatePage;

public class WifiConnectionHandler extends ConnectionHandler {

    @Override
    public void updatePageOnDevice(String pageTitle, TemplatePage templatePage, boolean enterEditMode) {
        DeviceUpdatePageThread update = new DeviceUpdatePageThread(pageTitle, false, templatePage, enterEditMode);
        update.start();
    }

    @Override
    public void refreshPageOnDevice(String page, boolean enterEdit) {
        // The true flag and null page mark this as a refresh, where the page string alone carries
        // the content, unlike the update above that passes false and a TemplatePage.
        DeviceUpdatePageThread update = new DeviceUpdatePageThread(page, true, null, enterEdit);
        update.start();
    }

    @Override
    public void sendImage(String withConnectionIdStr) {
        SendWifiMessageToDeviceThread thread = new SendWifiMessageToDeviceThread(withConnectionIdStr);
        thread.start();
    }

    @Override
    public void sendMessage(String text) {
        SendWifiMessageToDeviceThread thread = new SendWifiMessageToDeviceThread(text);
        thread.start();
    }


    @Override
    public void kill() {
        super.kill();

    }
}
