/*
 * Connects the connection-handler interface to USB: the constructor starts the communication
 * thread, page calls are delegated to it, and images and messages are queued on
 * MessageToDeviceManager, which that thread drains.
 */
package app.core.connection;

import app.core.objects.TemplatePage;

public class UsbConnectionHandler extends ConnectionHandler {

    private UsbCommunicationThread usbThread;

    public UsbConnectionHandler() {
        usbThread = new UsbCommunicationThread();
        usbThread.start();
    }

    @Override
    public void updatePageOnDevice(String page, TemplatePage templatePage, boolean isHardReset) {
        usbThread.updatePageOnDevice(page, templatePage);
    }

    @Override
    public void refreshPageOnDevice(String page, boolean isHardReset) {
        usbThread.refreshPageOnDevice(page);
    }

    @Override
    public void sendImage(String json) {
        MessageToDeviceManager.getInstance().add(json);
    }

    @Override
    public void sendMessage(String json) {
        MessageToDeviceManager.getInstance().add(json);
    }

    @Override
    public void kill() {
        // Stops both loops of the USB thread before the superclass cleanup.
        usbThread.Kill();
        super.kill();
    }

}
