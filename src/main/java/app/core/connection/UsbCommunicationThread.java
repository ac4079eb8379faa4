/*
 * Exchanges newline-delimited messages with the device over a local TCP port that adb forwards to
 * it. run() sets up the forward, connects to loopback and then polls. When a line is ready it is
 * dispatched to Communication.handleMessage, except the "pongtp" heartbeat reply, and the device
 * is marked connected. Otherwise one queued message from MessageToDeviceManager is written. For
 * device app versions above 144 the thread also sends "pingtp" every 2 s, treats 5 s without input
 * as a lost link and reconnects. An outer loop retries after errors until Kill.
 */
package app.core.connection;

import app.core.api.Api;
import app.core.connection.localevents.ConnectedDeviceDataHasChangedEvent;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.core.objects.TemplatePage;
import app.core.utilities.Pref;
import app.utils.OSUtils;
import app.utils.PubSub;
import app.utils.StateUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class UsbCommunicationThread extends Thread {
    private Socket socket;
    /**
     * Controls the inner read/write loop, while the next field controls the outer reconnect loop;
     * Kill clears both.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(true);
    private AtomicBoolean isSecuringConnectionLoopRunning = new AtomicBoolean(true);
    private ArrayList<String> messages = new ArrayList<>();
    private int port;
    /**
     * Starts at 0, so the first heartbeat check queues a ping at once.
     */
    private long lastTimeSendPing;
    /**
     * Time of the last non-empty line received, reset on every connect and reconnect.
     */
    private long lastTimeAlive;
    /**
     * Loaded from Pref in run(); it decides whether the heartbeat and 5 s timeout apply.
     */
    private int lastConnectedDeviceVersion = 1; // Default version to the most basic one.

    public UsbCommunicationThread() {
        this.port = Pref.get().getPortUsb();
    }

    @Override
    public void run() {
        log("Starting USB communication thread");
        // A failed forward is only logged and the connection is still attempted.
        if (!setupAdb()) {
            log("ADB is not setup");
        }
        lastConnectedDeviceVersion = Pref.get().getLastConnectedDeviceAndroidAppVersion();
        String ip = findServer();
        if (ip == null || ip.isEmpty()) {
            log("ip is not correct, could not create connection");
            return;
        }

        while (isSecuringConnectionLoopRunning.get()) {
            try {
                log("Setting up socket " + port + " on " + ip);
                // An open socket is reused on later outer passes; a new one is made only when none
                // exists or the last was closed.
                if (socket == null || socket.isClosed()) {
                    socket = new Socket(ip, port);
                }
                BufferedReader dis = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                log("Socket created, streams set up");
                lastTimeAlive = System.currentTimeMillis();
                while (isRunning.get()) {
                    // Checking ready() before reading lets the same loop send queued messages and
                    // run the heartbeat when no input is waiting.
                    if (dis.ready()) {
                        String requestValue = dis.readLine();
                        // Empty lines do not refresh lastTimeAlive, so they do not count as signs
                        // of life.
                        if (requestValue == null || requestValue.trim().isEmpty()) {
                            log("Retrieved empty communication string, we do nothing with this request");
                            continue;
                        }
                        lastTimeAlive = System.currentTimeMillis();
                        // A pong only refreshes lastTimeAlive and is not passed on.
                        if (!requestValue.equalsIgnoreCase("pongtp")) {
                            Communication.handleMessage(requestValue);
                        }
                        // On the first line after a disconnected state, the device's version code
                        // is recorded and persisted, both directions are marked connected, and
                        // listeners are told.
                        if (!Api.deviceConnected.isConnectedIncoming() || !Api.deviceConnected.isConnectedOutcoming()) {
                            lastConnectedDeviceVersion = Api.deviceConnected.getVersionCode();
                            Pref.get().setLastConnectedDeviceAndroidAppVersion(lastConnectedDeviceVersion);
                            Api.deviceConnected.setConnectedIncoming(true);
                            Api.deviceConnected.setConnectedOutcoming(true);
                            PubSub.get().post(new ConnectedDeviceDataHasChangedEvent());
                        }
                    } else {
                        // At most one queued message goes out per idle pass, written as UTF-8 with
                        // a trailing newline and flushed.
                        if (MessageToDeviceManager.getInstance().hasMessages()) {
                            String sendMessage = MessageToDeviceManager.getInstance().pop();
                            PrintWriter output = new PrintWriter(new OutputStreamWriter((dos), StandardCharsets.UTF_8));
                            output.println(sendMessage);
                            output.flush();
                        }
                        // Older app versions get no heartbeat and are polled every 100 ms instead
                        // of every 10 ms.
                        if (lastConnectedDeviceVersion > 144) {
                            // Example: if the last line arrived at t=10000, the link is declared
                            // lost on the first pass after t=15000.
                            if (System.currentTimeMillis() > lastTimeAlive + 5000) {
                                Api.deviceConnected.setConnectedIncoming(false);
                                Api.deviceConnected.setConnectedOutcoming(false);
                                PubSub.get().post(new ConnectedDeviceDataHasChangedEvent());
                                Logger.get().log("USB Connection", "Connection lost... Recreating...");

                                // The socket and streams are replaced only when the forward
                                // succeeds; otherwise the old ones stay. Either way the timer
                                // restarts, so the next check comes 5 s later.
                                if (setupAdb()) {
                                    socket.close();
                                    socket = new Socket(ip, port);
                                    dis = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                                    dos = new DataOutputStream(socket.getOutputStream());

                                }
                                lastTimeAlive = System.currentTimeMillis();
                            }
                            if (System.currentTimeMillis() > lastTimeSendPing + 2000) {
                                // The ping is queued rather than written directly and goes out on
                                // a later idle pass like any other message.
                                MessageToDeviceManager.getInstance().add("pingtp");
                                lastTimeSendPing = System.currentTimeMillis();
                            }
                            sleep(10);
                        } else {
                            sleep(100);
                        }
                    }

                }
                // Reached only after Kill clears isRunning.
                socket.close();
            } catch (IOException e) {
                Logger.get().logError("USB Connection", "USB Connection IO error: " + e.getMessage());
                // Closing here makes the next outer pass build a new socket; the retry happens
                // immediately.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (InterruptedException e) {
                Logger.get().logError("USB Connection", "USB Connection Inter error: " + e.getMessage());
            } catch (Exception e) {
                Logger.get().logError("USB Connection", "USB Connection General error: " + e.getMessage());
            }
        }
    }

    /**
     * On Windows this runs "adb.exe forward tcp:port tcp:port" through cmd in the user's home
     * directory. Success requires every stdout line to equal the port number and no stderr output,
     * so for port 12136 the single line "12136" returns true. On other systems no command is set,
     * so ProcessBuilder.start throws IndexOutOfBoundsException and the result is false.
     */
    private boolean setupAdb() {
        boolean isAdbSetup = true;
        String adbLocation = "adb.exe";

        ProcessBuilder builder = new ProcessBuilder();
        if (OSUtils.isWindowsOs()) {
            builder.command("cmd.exe", "/c", adbLocation, "forward", "tcp:" + port, "tcp:" + port);
        }
        builder.directory(new File(System.getProperty("user.home")));
        try {
            Process process = builder.start();
            String line = "";
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = input.readLine()) != null) {
                Logger.get().logError("USB Connection", "ADB LINE (correct): " + line);
                if (!line.equals("" + port)) {
                    isAdbSetup = false;
                }
            }
            input.close();
            BufferedReader errorIn = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while ((line = errorIn.readLine()) != null) {
                Logger.get().logError("USB Connection", "ADB LINE (error): " + line);
                isAdbSetup = false;
            }
            errorIn.close();

        } catch (IOException | IndexOutOfBoundsException e) {
            isAdbSetup = false;
        }
        return isAdbSetup;
    }

    private String findServer() {
        // Loopback is used because the adb forward exposes the device's port on this machine.
        String ip = "127.0.0.1";
        return ip;
    }

    /**
     * Logs a message to the console
     *
     * @param msg
     *            the message to be printed
     */
    private void log(String msg) {
        System.out.println("UsbCommunication Thread - " + msg);
    }

    /**
     * used to kill the thread
     */
    public void Kill() {
        isRunning.set(false);
        isSecuringConnectionLoopRunning.set(false);
    }

    /**
     * Sends the page with the "ufp=" prefix and then reapplies the visual state of every cell.
     */
    public void updatePageOnDevice(String page, TemplatePage pageObject) {
        MessageToDeviceManager.getInstance().add("ufp=" + page);
        redoVisualsOnDevice(pageObject);
    }

    public void refreshPageOnDevice(String page) {
        // Only the "rfp=" message is queued; no visual states are reapplied.
        MessageToDeviceManager.getInstance().add("rfp=" + page);
    }

    private void redoVisualsOnDevice(TemplatePage page) {
        int total = page.getColumns() * page.getRows();
        String pageName = page.getTitle();
        // One call per grid cell, so a 4-column by 3-row page makes 12 calls.
        for (int x = 0; x < page.getColumns(); x++) {
            for (int y = 0; y < page.getRows(); y++) {
                StateUtils.redoVisualStateChanges(page.getTouchObject(x, y), pageName, new GridLocation(x, y));
            }
        }
    }
}
