/*
 * Serves one plugin socket connection. run reads newline-delimited lines and passes each to
 * handleIncomingCommunication, whose callbacks handle pairing and update states, dynamic-text
 * variables and settings. OnPairSuccess stores the plugin id, and from then on the event-bus
 * subscribers write each message addressed to that id as one JSON line through the shared
 * bufferWriter. Broadcast messages are written whatever the id. The constructor registers with
 * PubSub and closeGracefully both closes the socket and unregisters, so the two must be paired.
 */
package app.sdk;

import app.core.MainJavaFXApp;
import app.core.dynamictext.DynamicText;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.StateInfo;
import app.sdk.localmessages.PluginActionDataChangeMessage;
import app.sdk.localmessages.PluginSettingsUpdated;
import app.sdk.localmessages.SendClosePluginMessage;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@SuppressWarnings("Duplicates")
public class PluginCommunicationInstanceThread extends Thread{

    //gets set when a new socket is incoming
    private Socket socket;
    /**
     * Random value from 0 to 999998, set once in the constructor.
     */
    private int id;
    private OutputStream out;
    private InputStream in;
    /**
     * Assigned only inside run, so every send path relies on run having opened the streams first.
     */
    private BufferedWriter bufferWriter = null; //for sending data 'to the stream'

    /**
     * Stays empty until OnPairSuccess. The targeted subscribers compare each message's id against
     * it case-insensitively.
     */
    private String pluginId = "";


    /**
     * Read for every incoming line and handed to the handler, so it can tell a pairing request
     * from traffic after pairing.
     */
    private AtomicBoolean isPaired = new AtomicBoolean(false);

    public PluginCommunicationInstanceThread(Socket incomingRequestSocket){
        id = new Random().nextInt(999999);
        socket = incomingRequestSocket;
        // Registration makes the @Subscribe methods receive posted events; closeGracefully undoes
        // it.
        PubSub.get().register(this);
    }

    @Override public void run() {

        if(socket != null){

            BufferedReader bufferReader = null;

            try {
                out = socket.getOutputStream();
                in = socket.getInputStream();



                // With an SDK version above 2 both directions use UTF-8 explicitly; versions 1 and
                // 2 fall back to the platform default charset.
                if(Sdk.get().getSdkVersion() > 2) {
                    bufferReader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    bufferWriter = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
                }else{
                    bufferReader = new BufferedReader(new InputStreamReader(in));
                    bufferWriter = new BufferedWriter(new OutputStreamWriter(out));
                }
            } catch (IOException e) {
                Logger.get().logError("Plugin Instance", "Closing Plugin Instance communicator, Could not retrieve in and out streams: " + e.getLocalizedMessage());
                // Leaves the thread without entering the read loop.
                return;
            }

            // Ends once the socket is closed, for example by closeGracefully after a failed
            // pairing.
            while(!socket.isClosed()){

                //read incoming data
                try {
                    // Blocks until a full line arrives; null means the plugin closed its end of
                    // the stream.
                    String incomingDataline = bufferReader.readLine();
                    if(incomingDataline != null) {
                        handleIncomingCommunication(incomingDataline);
                    } else {
                        break;
                    }
                } catch (IOException e) {
                    Logger.get().logError("Plugin Instance", "Error reading communication: " + e.getLocalizedMessage());


                    // A reset means the peer dropped the connection; other read errors keep
                    // looping unless one direction has been shut down.
                    if(e.getMessage().contains("Connection reset")){
                        Logger.get().logError("Plugin Instance", "Plugin Connection has been incorrectly closed... ");

                        break;
                    }

                    //lets check if the reader has been closed
                    if(socket.isInputShutdown() || socket.isOutputShutdown()){
                        Logger.get().logError("Plugin Instance", "Plugin Connection has been incorrectly closed... ");

                        break;
                    }
                }

                try {
                    // Short pause between reads before checking the socket again.
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Logged on every exit from the loop: normal end of stream, reset, shutdown or a
            // closed socket.
            Logger.get().logError("Plugin Instance", "Connection has been closed... ");


        }else{
            Logger.get().logError("Plugin Instance", "Closing Plugin Instance communicator, socket is invalid");

        }
    }


    public void closeGracefully(){

        Logger.get().logError("Plugin Instance", "Closing Plugin...");

        //closing gracefully
        if(socket != null) {
            try {
                // A close failure is ignored. Closing ends the read loop, either through isClosed
                // or through an exception from a blocked readLine.
                socket.close();
            } catch (IOException e) {

            }
        }

        // Once unregistered, this instance no longer writes event-bus messages.
        PubSub.get().unregister(this);
    }

    /**
     * Handles incoming messages from the socket stream
     * @param val
     */
    public void handleIncomingCommunication(String val){

        Logger.get().log("Plugin Instance", "Incoming data: " +val);

        // Each line gets its own handler, built with the raw text and the pairing state at that
        // moment.
        handleIncomingPluginCommunicationThread thread = new handleIncomingPluginCommunicationThread(val, isPaired.get(), new handleIncomingPluginCommunicationThread.CallBackListener() {
            @Override public void OnPairingFailed() {
                Logger.get().logError("Plugin Instance", "Pairing failed... Closing connection...");

                closeGracefully();
            }

            @Override public void OnPairSuccess(String id) {
                // Set before the reply is built, so later callbacks and subscribers use this id.
                pluginId = id;
                isPaired.set(true);

                Logger.get().log("Plugin Instance", "Succesfully paired with plugin with id "+id);

                //send a response back to the socket
                JSONObject json = new JSONObject();
                json.put("type", "info");
                json.put("status", "paired");
                json.put("sdkVersion", Sdk.get().getSdkVersion());
                json.put("tpVersionString", MainJavaFXApp.app_version);
                json.put("tpVersionCode", MainJavaFXApp.app_version_code);

                Plugin plugin = Sdk.get().getPluginById(id);
                if(plugin != null){
                    json.put("pluginVersion", plugin.getVersion());
                }


                // Only the settings JSON's "values" array is sent, under the key "settings".
                if(plugin != null && plugin.hasSettings()){
                    JSONObject settings = plugin.getSettingsJson();
                    json.put("settings", settings.getJSONArray("values"));

                }

                // Written directly to the socket rather than posted on the event bus.
                sendMessage(json);

            }

            @Override public void OnSetState(String id, String value) {
                StateAwarenessManager.getInstance().updateState(id, value);
            }

            @Override
            public void OnChoiceChange(String id, ArrayList<String> choices, String currentValue) {
                StateAwarenessManager.getInstance().updateStateList(id, choices, currentValue);
            }

            @Override
            public void OnCreateState(String id, String prettyName, String defaultValue) {
                StateInfo info = new StateInfo(id, prettyName);
                info.type = 1;
                StateAwarenessManager.getInstance().registerState(info, defaultValue);

                //make sure we do the same with dynamic text variables
                DynamicText dynamicText = new DynamicText(id, prettyName, "${value:"+id+"}");
                Sdk.get().addVariable(dynamicText, pluginId, true);

                // Called after both registrations so the refreshed list includes the new state.
                StateAwarenessManager.getInstance().reloadOtherStatesList();

            }

            @Override public void OnRemoveState(String id) {
                StateAwarenessManager.getInstance().removeState(id);
                Sdk.get().removeVariable(id, pluginId);
            }

            @Override
            public void OnActionDataChange(String actionId, String id, double minValue, double maxValue) {
                // Adds this connection's plugin id so receivers know which plugin changed the
                // action data.
                PubSub.get().post(new PluginActionDataChangeMessage(pluginId, actionId, id, minValue, maxValue));
            }

            @Override
            public void OnSettingChange(String id, String value) {
                //retrieve the plugin and update the setting value
                Plugin plugin = Sdk.get().getPluginById(pluginId);
                plugin.updateSetting(id, value, true);

            }
        });
        // run() is called directly instead of being started, so the line is fully handled before
        // the next readLine.
        thread.run();


    }

    //EVENT BUS HANDLERS
    @Subscribe public void onSendClosePluginMessage(SendClosePluginMessage message){
        // Passed straight to OnPluginMessage, so it is written only if the message id matches this
        // connection's plugin id.
        PluginMessage outcomingMessage = new PluginMessage(message.getId(), "closePlugin");
        OnPluginMessage(outcomingMessage);
    }

    @Subscribe public void OnPluginOutgoingMessage(PluginOutgoingMessage message){
        Logger.get().log("Plugin Instance", "This is "+pluginId+" and received message for "+message.getPluginId());
        // Every live instance receives each posted message; only the one whose paired id matches
        // writes it.
        if(message.getPluginId().equalsIgnoreCase(pluginId)) {
            try {
                bufferWriter.write(message.toJsonString()+System.lineSeparator());
                bufferWriter.flush();

                Logger.get().log("Plugin Instance", "Message send: " +message.toJsonString());

            } catch (IOException e) {
                Logger.get().log("Plugin Instance", "Sending outgoing message failed: " +e);

            }
        }

    }


    @Subscribe public void OnPluginMessage(PluginMessage message){
        Logger.get().log("Plugin Instance", "This (2) is "+pluginId+" and received message for "+message.getPluginId());
        if(message.getPluginId().equalsIgnoreCase(pluginId)) {
            try {
                // Each message ends with a line separator and is flushed at once, because the
                // plugin reads line by line.
                bufferWriter.write(message.toJsonString()+System.lineSeparator());
                bufferWriter.flush();
            } catch (IOException e) {
                Logger.get().log("Plugin Instance", "Sending outgoing message failed: " +e);            }
        }

    }

    @Subscribe public void OnPluginSettingsUpdated(PluginSettingsUpdated message){
        Logger.get().log("Plugin Instance", "Sending update for settings for plugin with id "+pluginId);
        // Forwards the already-built settings JSON string unchanged.
        if(message.getId().equalsIgnoreCase(pluginId)) {

            try {
                bufferWriter.write(message.getJson()+System.lineSeparator());
                bufferWriter.flush();
            } catch (IOException e) {
                Logger.get().log("Plugin Instance", "Sending outgoing settings message failed: " +e);            }
        }


    }

    @Subscribe public void OnPluginBroadcastMessage(PluginBroadcastMessage message){
        //sent to every plugin, regardless of its id
        Logger.get().log("Plugin Instance", "Received broadcast message for "+pluginId);
            // No id check here, so connections that are not yet paired also get broadcasts.
            try {
                bufferWriter.write(message.toJsonString()+System.lineSeparator());
                bufferWriter.flush();
            } catch (IOException e) {
                Logger.get().log("Plugin Instance", "Sending outgoing broadcast message failed: " +e);
            }

    }


    /**
     * Uses the same framing as the subscribers: one JSON object per line, flushed immediately.
     */
    public void sendMessage(JSONObject json){
        try {
            bufferWriter.write(json.toString()+System.lineSeparator());
            bufferWriter.flush();
        } catch (IOException e) {
            Logger.get().log("Plugin Instance", "Sending standard outgoing message failed: " +e);            }
    }
}
