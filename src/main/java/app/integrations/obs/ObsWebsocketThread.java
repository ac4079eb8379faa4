package app.integrations.obs;

import app.core.api.Api;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.States;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.integrations.obs.actions.ObsListOfTransitionsAvailableEvent;
import app.integrations.obs.msg.ObsActionMessage;
import app.integrations.obs.msg.ObsConnectionNotAvailableEvent;
import app.integrations.obs.msg.ObsGetSourceInfoEvent;
import app.integrations.obs.msg.ObsListOfFiltersAvailableEvent;
import app.integrations.obs.msg.ObsListOfProfilesAvailableEvent;
import app.integrations.obs.msg.ObsListOfSceneCollectionsAvailableEvent;
import app.integrations.obs.msg.ObsListOfScenesAvailableEvent;
import app.integrations.obs.msg.ObsListOfSourcesAvailableEvent;
import app.integrations.obs.msg.ObsSourceOutputImageAvailable;
import app.integrations.obs.msg.ObsSpecialSourcesAvailableEvent;
import app.integrations.obs.msg.ObsTakeScreenshotMsg;
import app.integrations.obs.msg.RequestNewSourceScreenshot;
import app.integrations.obs.msg.RequestObsDecreaseSourceVolumeEvent;
import app.integrations.obs.msg.RequestObsDisableStudioModeEvent;
import app.integrations.obs.msg.RequestObsEnableStudioModeEvent;
import app.integrations.obs.msg.RequestObsFiltersOfSource;
import app.integrations.obs.msg.RequestObsHideSourceEvent;
import app.integrations.obs.msg.RequestObsIncreaseSourceVolumeEvent;
import app.integrations.obs.msg.RequestObsMuteSourceEvent;
import app.integrations.obs.msg.RequestObsPauseRecordingEvent;
import app.integrations.obs.msg.RequestObsProfileChangeEvent;
import app.integrations.obs.msg.RequestObsProfilesEvent;
import app.integrations.obs.msg.RequestObsResumeRecordingEvent;
import app.integrations.obs.msg.RequestObsSceneChangeEvent;
import app.integrations.obs.msg.RequestObsSceneCollectionChangeEvent;
import app.integrations.obs.msg.RequestObsSceneCollectionsEvent;
import app.integrations.obs.msg.RequestObsScenesEvent;
import app.integrations.obs.msg.RequestObsSetCurrentTransition;
import app.integrations.obs.msg.RequestObsSetPreviewSceneEvent;
import app.integrations.obs.msg.RequestObsSetSourceVolumeEvent;
import app.integrations.obs.msg.RequestObsShowSourceEvent;
import app.integrations.obs.msg.RequestObsSourcesEvent;
import app.integrations.obs.msg.RequestObsSpecialSourcesEvent;
import app.integrations.obs.msg.RequestObsStartRecordingEvent;
import app.integrations.obs.msg.RequestObsStartStreamingEvent;
import app.integrations.obs.msg.RequestObsStopRecordingEvent;
import app.integrations.obs.msg.RequestObsStopStreamingEvent;
import app.integrations.obs.msg.RequestObsToggleRecordingEvent;
import app.integrations.obs.msg.RequestObsToggleSourceMuteEvent;
import app.integrations.obs.msg.RequestObsToggleStudioModeEvent;
import app.integrations.obs.msg.RequestObsTransitionsEvent;
import app.integrations.obs.msg.RequestObsUnmuteSourceEvent;
import app.integrations.obs.msg.RequestSaveReplayBufferEvent;
import app.integrations.obs.msg.RequestSetFilterVisibility;
import app.integrations.obs.msg.RequestSourceToggleEvent;
import app.integrations.obs.msg.RequestStartReplayBufferEvent;
import app.integrations.obs.msg.RequestStopReplayBufferEvent;
import app.integrations.obs.msg.RequestToggleReplayBufferEvent;
import app.integrations.obs.msg.RequestTransitionToLiveEvent;
import app.utils.PubSub;
import app.utils.StateStore;
import app.utils.Tools;

import com.google.common.eventbus.Subscribe;
import com.google.common.hash.Hashing;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thread that owns the websocket to the server, keeps it reconnected, turns incoming JSON into
 * states and events, and turns request events into commands. Replies are matched to requests by
 * message ids held in single fields, so each kind of request has at most one pending reply; only
 * filter lists, which differ per source, keep an id for each pending request.
 */
public class ObsWebsocketThread extends Thread {
    /**
     * Modes for the pending volume reply: under mode 1 processMessage adds currentStateValue,
     * under mode 2 it subtracts it, and either way the result is clamped to 0..1.
     */
    private static final int STATE_INCREASE_VOLUME = 1;
    private static final int STATE_DECREASE_VOLUME = 2;

    /**
     * Current connection, null until connect() builds one and again after cancel(). run() builds a
     * new one whenever this is null or killed and auto-connect is on.
     */
    private TpWebSocket obssocket;
    /**
     * Loop flag for run(), cleared by cancel(). AtomicBoolean makes a value set on one thread
     * visible to the loop running on another.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(true);
    private int port;
    /**
     * Becomes true once the server reports no auth is needed or the login reply arrives. run()
     * uses it to slow its polling to about 2.1 s per pass.
     */
    private AtomicBoolean isConnected = new AtomicBoolean(false);
    private AtomicBoolean isTogglingSource = new AtomicBoolean(false);
    /**
     * Id of the pending get-properties request from onRequestSourceToggleEvent. processMessage
     * matches the reply by this id and sends the inverted visibility for toggleSourceSceneName and
     * toggleSourceSourceName.
     */
    private String toggleSourceMsgId = "";
    private String toggleSourceSceneName = "";
    private String toggleSourceSourceName = "";

    /**
     * Direction, source and amount for the pending volume reply. Each increase or decrease request
     * overwrites all four fields, so only the latest request is finished.
     */
    private int currentCommandState = STATE_INCREASE_VOLUME;
    private String currentStateMessageId = "";
    private String currentStateSource = "";
    private float currentStateValue = 0f;

    /**
     * Id of the current-scene request from requestInitialStates, cleared once its reply is
     * handled. While it matches, that reply is kept out of the source-list branch even though it
     * carries sources.
     */
    private String getSceneMessageId = "";
    /**
     * Id of the studio-mode request from requestInitialStates, cleared after its reply is handled.
     */
    private String getStudioModeStateRequestId = "";

    /**
     * Set from the message id of the challenge reply. A later message carrying the same id marks
     * the connection as ready and triggers requestInitialStates.
     */
    private String authenticateCommunicationId = "";
    /**
     * The source of each pending filter-list request, by message id. The reply names no source.
     */
    private Map<String, String> filterRequestSources = Collections.synchronizedMap(new HashMap<>());
    /**
     * Id of the pending get-transition-name request from onRequestTransitionToProgram. Its reply
     * triggers the transition and then clears this id.
     */
    private String currentTransitionId = "";

    /**
     * Read once from Pref in the constructor. When false, run() cancels the thread instead of
     * reconnecting whenever the socket is missing or killed.
     */
    private boolean shouldAutoConnectObs = false;
    /**
     * Limits connect-failure logging to the first failure in a row. connect() clears it after
     * logging, and sets it again once a socket is built and the query sent; cancel() also sets it.
     */
    private AtomicBoolean shouldLogConnectionFail = new AtomicBoolean(true);

    public interface Listener {
        void onCancel();
    }

    public ObsWebsocketThread(int port) {
        this.port = port;
        PubSub.get().register(this);

        shouldAutoConnectObs = Pref.get().isObsAutoStart();
    }

    /**
     * Reads the loop flag, which is false once cancel() has run.
     */
    public boolean isRunning() {
        return isRunning.get();
    }

    /**
     * Polls the connection until cancel() clears isRunning. With no socket or a killed one, a pass
     * reconnects (auto-connect on) or cancels, then waits 2 s. With a live socket it waits 2.1 s
     * if connected, or 100 ms while the handshake is still pending. Example: a socket dies while
     * auto-connect is on, so the next pass sets isConnected false, calls connect() and sleeps 2 s
     * before checking again.
     */
    @Override
    public void run() {
        PubSub.get().register(this);

        // The first attempt happens right away regardless of shouldAutoConnectObs; the preference
        // governs only the later passes.
        this.connect();

        while (isRunning.get()) {

            try {
                if (obssocket == null || obssocket.isKilled()) {
                    if (shouldAutoConnectObs) {
                        isConnected.set(false);
                        this.connect();
                    } else {
                        isConnected.set(false);
                        // cancel() clears isRunning and interrupts this thread. The sleep below
                        // then throws at once, the catch logs it, and the loop ends on its next
                        // check.
                        this.cancel();
                    }

                    sleep(2000);
                } else {
                    // When connected, this adds 2 s on top of the 100 ms below, so an idle
                    // connection is checked about every 2.1 s.
                    if (isConnected.get()) {
                        sleep(2000);
                    }

                    sleep(100);
                }

            } catch (InterruptedException e) {
                Logger.get().log("OBS", "Connection OBS failed (2): " + e.getMessage());
            }
        }
    }

    /**
     * Builds a new socket, attaches processMessage as its handler and sends the auth-required
     * query; the reply drives the rest of the handshake in processMessage. Any exception is
     * caught, and only the first failure in a row is logged.
     */
    private void connect() {
        try {
            final String storedIp = Pref.get().getObsIp();
            // Defaults to localhost. The stored address is used only when upgrade state 1 reports
            // hasBeenUsed().
            String ip = "localhost";

            if (Api.deviceConnected.getUpgradeState(1).hasBeenUsed()) {
                ip = storedIp;
            } else {
                if (!(storedIp.trim().equalsIgnoreCase("127.0.0.1") || storedIp.trim().equalsIgnoreCase("localhost"))) {
                    Logger.get().log("OBS",
                            "Can't use remote control of OBS because you are not using the Pro Upgrade. "
                                    + "Only local connections are possible with the free version. If you do,"
                                    + "please connect your device with your running Touch Portal instance. "
                                    + "A page refresh from your device should suffice.");
                }
            }

            obssocket = new TpWebSocket(new URI("ws://" + ip + ":" + port));

            // Every incoming message from this socket is passed unchanged to processMessage.
            obssocket.addMessageHandler(new TpWebSocket.MessageHandler() {
                @Override
                public void handleMessage(String message) {
                    processMessage(message);
                }
            });

            // Starts the handshake. The reply carries authRequired, which processMessage answers
            // either with the challenge response or by requesting the initial states.
            obssocket.sendMessage(OBSUtils.getRequestForAuthenticationRequired());
            // Reaching this line means the socket was built and the query sent, so the next
            // failure gets logged again.
            shouldLogConnectionFail.set(true);

        } catch (Exception e) {
            if (shouldLogConnectionFail.get()) {
                Logger.get().logError("OBS", "Could not connect: " + e.getLocalizedMessage() + " - Touch Portal will try to reconnect every 4 seconds...");
                shouldLogConnectionFail.set(false);
            }
        }
    }

    /**
     * The order of checks matters. Image payloads and failed statuses return first, and the auth
     * fields are handled without returning. One else-if chain then picks a handler by JSON key or
     * by stored message id. Whatever falls through reaches the pending-transition check, then the
     * update-type switch or the streaming/recording status. Text that is not valid JSON makes new
     * JSONObject throw out of this method.
     */
    protected void processMessage(String message) {
        // Debug print, made only for item visibility change messages that do not mention
        // Heartbeat.
        if (!message.contains("Heartbeat") && message.contains("SceneItemVisibilityChanged")) {
            System.out.println("OBS Thread info: Processing message: " + message);
        }
        JSONObject returnJson = new JSONObject(message);

        // Stays empty for replies, since only event messages carry update-type.
        String updateType = "";

        if (returnJson.has("update-type")) {
            updateType = returnJson.getString("update-type");
        }


        // Screenshot replies are handled first and end processing. The image string is cut after
        // its first comma, so a data URI prefix is dropped and only the payload is posted. With no
        // comma, indexOf gives -1 and substring(0) keeps the whole string.
        if (returnJson.has("img")) {
            String source = returnJson.getString("sourceName");
            String img = returnJson.getString("img");
            int location = img.indexOf(",");

            PubSub.get().post(new ObsSourceOutputImageAvailable(source, img.substring(location + 1)));

            return;
        }

        // Any status other than ok (case-insensitive) logs the whole message and stops, so an
        // error reply never produces a state or an event.
        if (returnJson.has("status")) {
            String status = returnJson.getString("status");

            if (!status.equalsIgnoreCase("ok")) {
                Logger.get().logError("OBS", "OBS command failed: " + message);

                return;
            }
        }

        // A missing message-id becomes an empty string. Each id branch below also requires a
        // non-empty id, so an id-less message never matches a field that is unset.
        String msgId = returnJson.optString("message-id", "");

        // Auth reply. With authRequired true, both challenge and salt must be present, or the
        // method prints an error and returns. With false, the connection is marked ready and
        // initial states are requested. In both cases processing then continues into the chain
        // below.
        if (returnJson.has("authRequired")) {
            if (returnJson.getBoolean("authRequired")) {
                String challenge = "";
                String salt = "";

                if (!returnJson.has("challenge")) {
                    System.out.println("OBS Thread error: Could authenticate - no challenge found");
                    return;
                }

                challenge = returnJson.getString("challenge");

                if (!returnJson.has("salt")) {
                    System.out.println("OBS Thread error: Could authenticate - no salt found");
                    return;
                }

                salt = returnJson.getString("salt");

                // Remembered so that a later message with this id is recognised below as the
                // accepted login.
                this.authenticateCommunicationId = msgId;

                this.handleAuthorisation(challenge, salt);

            } else {
                isConnected.set(true);
                this.requestInitialStates();
            }
        }

        // List replies are recognised by their array key, and each one ends processing after
        // posting its event.
        if (returnJson.has("scenes")) {
            this.onSceneListFromObs(returnJson);
            return;
        }
        else if (returnJson.has("profiles")) {
            this.onProfileListFromObs(returnJson);
            return;
        }
        else if (returnJson.has("scene-collections")) {
            this.onSceneCollectionListFromObs(returnJson);
            return;
        }
        else if (returnJson.has("sources") && !updateType.equalsIgnoreCase("SwitchScenes") && !msgId.equalsIgnoreCase(this.getSceneMessageId)) {
            this.onSourceListFromObs(returnJson);
            return;
        } else if (returnJson.has("filters")) {
            // The message id recovers which source the filters belong to, since the reply does not
            // name it.
            this.onSourceFilterListFromObs(returnJson, msgId);
            return;
        } else if (returnJson.has("transitions")) {
            this.onTransitionsFromObs(returnJson);
            return;
        } else if (returnJson.has("desktop-1")
                || returnJson.has("desktop-2")
                || returnJson.has("mic-1")
                || returnJson.has("mic-2")
                || returnJson.has("mic-3")) {

            ArrayList<String> sources = new ArrayList<String>();

            if (returnJson.has("desktop-1")) {
                sources.add(returnJson.getString("desktop-1"));
            }

            if (returnJson.has("desktop-2")) {
                sources.add(returnJson.getString("desktop-2"));
            }

            if (returnJson.has("mic-1")) {
                sources.add(returnJson.getString("mic-1"));
            }

            if (returnJson.has("mic-2")) {
                sources.add(returnJson.getString("mic-2"));
            }

            if (returnJson.has("mic-3")) {
                sources.add(returnJson.getString("mic-3"));
            }

            if (returnJson.has("mic-4")) {
                sources.add(returnJson.getString("mic-4"));
            }

            PubSub.get().post(new ObsSpecialSourcesAvailableEvent(sources));

            return;
        } else if (msgId.equalsIgnoreCase(getSceneMessageId) && !getSceneMessageId.isEmpty()) {
            if (returnJson.has("name")) {
                String sceneName = returnJson.getString("name");
                StateStore.getInstance().setStringState("STATE_ID_ON_OBS_SCENE_CHANGED", sceneName);
            }

            getSceneMessageId = "";

            return;
        } else if (msgId.equalsIgnoreCase(getStudioModeStateRequestId) && !getStudioModeStateRequestId.isEmpty()) {
            if (returnJson.has("studio-mode")) {
                boolean studioModeState = returnJson.getBoolean("studio-mode");

                StateAwarenessManager.getInstance().updateState(States.STATE_OBS_STUDIO_MODE.id, studioModeState ? "On" : "Off");
            }

            getStudioModeStateRequestId = "";

            return;
        } else if (msgId.equalsIgnoreCase(toggleSourceMsgId) && !toggleSourceMsgId.isEmpty()) {
            if (returnJson.has("visible")) {
                boolean currentVisibility = returnJson.getBoolean("visible");
                obssocket.sendMessage(OBSUtils.getRequestSetSceneItemProperties(toggleSourceSceneName, toggleSourceSourceName, !currentVisibility));
            }

            return;
        } else if (msgId.equalsIgnoreCase(currentStateMessageId) && !msgId.isEmpty()) {
            float currentVolume = 0;

            if (returnJson.has("volume")) {
                currentVolume = returnJson.getFloat("volume");
            }

            if (currentCommandState == STATE_INCREASE_VOLUME) {
                obssocket.sendMessage(OBSUtils.getRequestSetSourceVolume(currentStateSource, Math.min(1, currentVolume + currentStateValue)));
            } else if (currentCommandState == STATE_DECREASE_VOLUME) {
                obssocket.sendMessage(OBSUtils.getRequestSetSourceVolume(currentStateSource, Math.max(0, currentVolume - currentStateValue)));
            }

            return;
        } else if (msgId.equalsIgnoreCase(authenticateCommunicationId) && !authenticateCommunicationId.isEmpty()) {
            isConnected.set(true);

            this.requestInitialStates();
        }

        // Reply to the transition-name request. The name it returns is passed to
        // getRequestTransitionToProgram, and the id is cleared even when no name came back.
        if (msgId.equalsIgnoreCase(currentTransitionId) && !currentTransitionId.isEmpty()) {
            if (returnJson.has("name")) {
                String sceneName = returnJson.getString("name");
                obssocket.sendMessage(OBSUtils.getRequestTransitionToProgram(sceneName));
            }

            currentTransitionId = "";

            return;
        }

        // Event messages: each known update-type sets one or more states, and any other type falls
        // through the switch untouched.
        if (returnJson.has("update-type")) {
            String val = returnJson.getString("update-type");

            switch (val) {
                case "SwitchScenes":
                    // Program and preview scene changes need scene-name; without it the event is
                    // dropped.
                    if (!returnJson.has("scene-name")) {
                        break;
                    }

                    String value = returnJson.getString("scene-name");

                    StateStore.getInstance().setStringState("STATE_ID_ON_OBS_SCENE_CHANGED", value);

                    break;
                case "PreviewSceneChanged":
                    if (!returnJson.has("scene-name")) {
                        break;
                    }

                    value = returnJson.getString("scene-name");

                    StateStore.getInstance().setStringState("STATE_ID_ON_OBS_PREVIEW_SCENE_CHANGED", value);

                    break;
                // Streaming and recording lifecycle events map to lowercase words in StateStore,
                // while replay buffer events map to capitalised words in StateAwarenessManager.
                case "StreamStarting":
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_STREAMING_STATE",
                                    "starting");
                    break;
                case "StreamStarted":
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_STREAMING_STATE",
                                    "started");

                    break;
                case "StreamStopping":
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_STREAMING_STATE",
                                    "stopping");

                    break;
                case "StreamStopped":
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_STREAMING_STATE",
                                    "stopped");

                    break;
                case "ReplayStarting":
                    StateAwarenessManager
                            .getInstance()
                            .updateState(States.STATE_OBS_REPLAY_BUFFER_STATES.id, "Starting");

                    break;
                case "ReplayStarted":
                    StateAwarenessManager
                            .getInstance()
                            .updateState(States.STATE_OBS_REPLAY_BUFFER_STATES.id, "Started");

                    break;
                case "ReplayStopping":
                    StateAwarenessManager
                            .getInstance()
                            .updateState(States.STATE_OBS_REPLAY_BUFFER_STATES.id, "Stopping");

                    break;
                case "ReplayStopped":
                    StateAwarenessManager
                            .getInstance()
                            .updateState(States.STATE_OBS_REPLAY_BUFFER_STATES.id, "Stopped");

                    break;
                case "RecordingStarting":
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_RECORDING_STATE",
                                    "starting");

                    break;
                case "RecordingStarted":
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_RECORDING_STATE",
                                    "started");

                    break;
                case "RecordingResumed":
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_RECORDING_STATE",
                                    "resumed");

                    break;
                case "RecordingPaused":
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_RECORDING_STATE",
                                    "paused");

                    break;
                case "RecordingStopping":
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_RECORDING_STATE",
                                    "stopping");

                    break;
                case "RecordingStopped":
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_RECORDING_STATE",
                                    "stopped");

                    break;
                // Needs scene-name, but the state key uses only the item name: item Camera shown
                // gives STATE_ID_OBS_PREFIXCamera = visible. A missing item-name becomes an empty
                // string, and a missing item-visible reads as false.
                case "SceneItemVisibilityChanged":
                    if (!returnJson.has("scene-name")) {
                        break;
                    }

                    String item = returnJson.optString("item-name");
                    boolean item_visibility = returnJson.optBoolean("item-visible");

                    StateStore.getInstance().setStringState("STATE_ID_OBS_PREFIX" + item,
                            item_visibility ? "visible" : "invisible");

                    break;
                case "StudioModeSwitched":
                    // getBoolean throws if new-state is missing, which ends processing of this
                    // message.
                    boolean newState = returnJson.getBoolean("new-state");

                    StateAwarenessManager.getInstance().updateState(States.STATE_OBS_STUDIO_MODE.id,
                            newState ? "On" : "Off");

                    break;
                case "SourceFilterVisibilityChanged":
                    // The state id joins the prefix id, the source and the filter with no
                    // separator. Example: source Mic and filter Gain give the prefix id followed
                    // by MicGain.
                    String filtername = returnJson.getString("filterName");
                    String sourcename = returnJson.getString("sourceName");
                    boolean value1 = returnJson.getBoolean("filterEnabled");

                    StateAwarenessManager
                            .getInstance()
                            .updateState(States.STATE_OBS_FILTER_SOURCE_VISIBILITY.id + sourcename + filtername,
                                    value1 ? "Visible" : "Hidden");
                    break;
                case "SourceMuteStateChanged":
                    // Muted state is keyed by the id plus the source name, with its values taken
                    // from the States constants.
                    String source = returnJson.getString("sourceName");
                    boolean isMuted = returnJson.getBoolean("muted");

                    StateAwarenessManager
                            .getInstance()
                            .updateState(States.STATE_OBS_SOURCE_MUTED.id + source,
                                    isMuted ? States.VALUE_MUTED : States.VALUE_UNMUTED);
                    break;
                case "Heartbeat":
                    // Each stat that is present is stored as the string form of a double, so a
                    // cpu-usage of 3 is stored as 3.0. Absent stats leave their previous state
                    // unchanged.
                    if (returnJson.has("stats")) {
                        JSONObject stats = returnJson.getJSONObject("stats");

                        if (stats.has("cpu-usage")) {
                            double cpu = stats.getDouble("cpu-usage");

                            StateStore.getInstance().setStringState("STATE_OBS_CPU", cpu + "");
                        }

                        if (stats.has("fps")) {
                            double fps = stats.getDouble("fps");

                            StateStore.getInstance().setStringState("STATE_OBS_FPS", fps + "");
                        }

                        if (stats.has("memory-usage")) {
                            double mem = stats.getDouble("memory-usage");

                            StateStore.getInstance().setStringState("STATE_OBS_MEMORY_USAGE", mem + "");
                        }

                        if (stats.has("free-disk-space")) {
                            double freedisc = stats.getDouble("free-disk-space");

                            StateStore.getInstance().setStringState("STATE_OBS_FREE_DISC", freedisc + "");
                        }
                    }
                    break;
                case "StreamStatus":
                    // Stream time and bitrate are read as longs and strain as a double; each is
                    // stored only when present.
                    if (returnJson.has("total-stream-time")) {
                        long totalStreamTime = returnJson.getLong("total-stream-time");

                        StateStore.getInstance().setStringState("STATE_OBS_TOTAL_STREAM_TIME", totalStreamTime + "");
                    }

                    if (returnJson.has("kbits-per-sec")) {
                        long kbpersec = returnJson.getLong("kbits-per-sec");

                        StateStore.getInstance().setStringState("STATE_OBS_KILOBITS_PER_SEC", kbpersec + "");
                    }

                    if (returnJson.has("strain")) {
                        double strain = returnJson.getDouble("strain");

                        StateStore.getInstance().setStringState("STATE_OBS_STRAIN", strain + "");
                    }

                    break;
            }
        } else {
            // No update-type: a reply carrying both streaming and recording booleans sets each
            // state to started or stopped.
            if (returnJson.has("streaming") && returnJson.has("recording")) {
                boolean isStreaming = returnJson.getBoolean("streaming");
                boolean isRecording = returnJson.getBoolean("recording");

                if (isRecording) {
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_RECORDING_STATE",
                                    "started");
                } else {
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_RECORDING_STATE",
                                    "stopped");
                }

                if (isStreaming) {
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_STREAMING_STATE",
                                    "started");
                } else {
                    StateStore
                            .getInstance()
                            .setStringState(
                                    "STATE_ID_ON_OBS_STREAMING_STATE",
                                    "stopped");
                }
            }
        }
    }

    /**
     * Seeds the states after the handshake. It sends the streaming/recording request, the
     * current-scene request, getRequestStatus and the studio-mode request, in that order, with 200
     * ms blocking pauses between them. This holds up its caller, processMessage, for about 600 ms.
     * Only the scene and studio-mode requests keep their ids, because their replies are routed by
     * id; the other replies are recognised by their keys.
     */
    private void requestInitialStates() {
        this.obssocket.sendMessage(OBSUtils.getRequestStreamingRecordingState());

        Tools.waitBlockingFor(200);

        ObsCommand requestCurrentScene = OBSUtils.getRequestCurrentScene();
        this.getSceneMessageId = requestCurrentScene.getId();
        this.obssocket.sendMessage(requestCurrentScene.toJsonString());

        Tools.waitBlockingFor(200);

        this.obssocket.sendMessage(OBSUtils.getRequestStatus());

        Tools.waitBlockingFor(200);

        ObsCommand requestStudioMode = OBSUtils.getRequestStudioModeStates();

        getStudioModeStateRequestId = requestStudioMode.getId();

        obssocket.sendMessage(requestStudioMode.toJsonString());
    }

    /**
     * Builds one ObsScene per entry, with its sources flattened through getSources so that items
     * inside groups are listed too. An entry without sources or name makes getJSONArray or
     * getString throw.
     */
    private void onSceneListFromObs(JSONObject json) {
        if (json.has("scenes")) {

            ArrayList<ObsScene> listOfScenes = new ArrayList<ObsScene>();
            JSONArray scenes = json.getJSONArray("scenes");

            for (int i = 0; i < scenes.length(); i++) {
                JSONObject scene = (JSONObject) scenes.get(i);
                JSONArray sources = scene.getJSONArray("sources");

                ArrayList<String> newSources = new ArrayList<String>();

                newSources.addAll(getSources(sources));

                ObsScene newScene = new ObsScene();

                newScene.setName(scene.getString("name"));
                newScene.setSources(newSources);

                listOfScenes.add(newScene);
            }

            PubSub.get().post(new ObsListOfScenesAvailableEvent(listOfScenes));
        }
    }

    /**
     * Posts the names of all sources in the order of the reply.
     */
    private void onSourceListFromObs(JSONObject json) {

        if (json.has("sources")) {

            ArrayList<String> listOfSources = new ArrayList<String>();
            JSONArray sources = json.getJSONArray("sources");

            for (int i = 0; i < sources.length(); i++) {
                JSONObject source = (JSONObject) sources.get(i);

                listOfSources.add(source.getString("name"));
            }

            PubSub.get().post(new ObsListOfSourcesAvailableEvent(listOfSources));
        }
    }

    /**
     * Profile names are read from the profile-name field of each entry.
     */
    private void onProfileListFromObs(JSONObject json) {
        if (json.has("profiles")) {
            ArrayList<String> listOfProfiles = new ArrayList<String>();

            JSONArray profiles = json.getJSONArray("profiles");

            for (int i = 0; i < profiles.length(); i++) {
                JSONObject profile = (JSONObject) profiles.get(i);

                listOfProfiles.add(profile.getString("profile-name"));
            }

            PubSub.get().post(new ObsListOfProfilesAvailableEvent(listOfProfiles));
        }
    }

    /**
     * Collection names are read from the sc-name field of each entry.
     */
    private void onSceneCollectionListFromObs(JSONObject json) {
        if (json.has("scene-collections")) {
            ArrayList<String> listOfSceneCollections = new ArrayList<String>();

            JSONArray profiles = json.getJSONArray("scene-collections");

            for (int i = 0; i < profiles.length(); i++) {
                listOfSceneCollections.add(profiles.getJSONObject(i).getString("sc-name"));
            }

            PubSub.get().post(new ObsListOfSceneCollectionsAvailableEvent(listOfSceneCollections));
        }
    }

    /**
     * remove both returns and forgets the source stored for this id. An unknown id yields null as
     * the source in the posted event.
     */
    private void onSourceFilterListFromObs(JSONObject json, String msgId) {
        if (json.has("filters")) {
            ArrayList<String> listOfFilters = new ArrayList<String>();

            JSONArray filters = json.getJSONArray("filters");

            for (int i = 0; i < filters.length(); i++) {
                JSONObject filter = (JSONObject) filters.get(i);

                listOfFilters.add(filter.getString("name"));
            }

            PubSub.get().post(new ObsListOfFiltersAvailableEvent(listOfFilters, filterRequestSources.remove(msgId)));
        }
    }

    /**
     * Posts the transition names in the order of the reply.
     */
    private void onTransitionsFromObs(JSONObject json) {
        if (json.has("transitions")) {
            ArrayList<String> listOfTransitions = new ArrayList<String>();

            JSONArray transitions = json.getJSONArray("transitions");

            for (int i = 0; i < transitions.length(); i++) {
                JSONObject transition = (JSONObject) transitions.get(i);

                listOfTransitions.add(transition.getString("name"));
            }

            PubSub.get().post(new ObsListOfTransitionsAvailableEvent(listOfTransitions));
        }
    }

    /**
     * Depth-first flattening: each item's name is added, and a group with groupChildren has its
     * children added right after it. Example: [G (group: A, B), C] gives G, A, B, C. The type is
     * compared case-insensitively.
     */
    private ArrayList<String> getSources(JSONArray sources) {
        ArrayList<String> srcs = new ArrayList<String>();
        for (int j = 0; j < sources.length(); j++) {
            JSONObject source = sources.getJSONObject(j);

            srcs.add(source.getString("name"));

            if (source.has("type")) {
                String type = source.getString("type");

                if (type.equalsIgnoreCase("group") && source.has("groupChildren")) {
                    srcs.addAll(getSources(source.getJSONArray("groupChildren")));
                }
            }
        }

        return srcs;
    }

    /**
     * Answers the challenge: secret = hashEncode(password + salt), then response =
     * hashEncode(secret + challenge), sent through getReplyAuthString. The server's answer comes
     * back to processMessage, which matches it by authenticateCommunicationId.
     */
    private void handleAuthorisation(String challenge, String salt) {
        String password = Pref.get().getObsPassword();
        String secret = this.hashEncode(password + salt);

        String response = this.hashEncode(secret + challenge);

        String message = OBSUtils.getReplyAuthString(response);

        obssocket.sendMessage(message);
    }

    /**
     * The input is encoded as UTF-8 before hashing. The
     * output is standard Base64 with padding: 44 characters for the 32-byte digest.
     */
    private String hashEncode(String val) {
        byte[] bytes = val.getBytes(StandardCharsets.UTF_8);
        byte[] hashVal= Hashing.sha256().hashBytes(bytes).asBytes();

        return Base64.getEncoder().encodeToString(hashVal);
    }

    /**
     * Stops everything this instance started: PubSub stops delivering events, the socket is killed
     * and dropped, and the loop flag is cleared. interrupt() wakes run() from its sleep so it
     * exits without waiting out the delay. run() itself calls this when auto-connect is off and
     * there is no live socket.
     */
    public void cancel() {
        Logger.get().log("OBS", "Canceling OBS connection thread...");

        PubSub.get().unregister(this);

        if (obssocket != null) {
            obssocket.kill();
        }

        obssocket = null;

        isRunning.set(false);
        isConnected.set(false);
        // Reset so that the next connect failure is logged.
        shouldLogConnectionFail.set(true);

        interrupt();

    }

    /**
     * Handlers below share one pattern: with a socket, send the OBSUtils command. Without one, the
     * list requests in this group post ObsConnectionNotAvailableEvent so the requester learns that
     * no list will come.
     */
    @Subscribe
    public void onRequestObsScenesEvent(RequestObsScenesEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestScenes());
        } else {
            PubSub.get().post(new ObsConnectionNotAvailableEvent());
        }
    }

    @Subscribe
    public void onRequestObsProfilesEvent(RequestObsProfilesEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestProfiles());
        } else {
            PubSub.get().post(new ObsConnectionNotAvailableEvent());
        }
    }

    /**
     * getRequestSources returns an ObsCommand, hence toJsonString(); the reply is recognised by
     * its sources key.
     */
    @Subscribe
    public void onRequestObsSourcesEvent(RequestObsSourcesEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestSources().toJsonString());
        } else {
            PubSub.get().post(new ObsConnectionNotAvailableEvent());
        }
    }

    /**
     * Without a socket this request is dropped with no event, unlike the list requests around it.
     */
    @Subscribe
    public void onRequestObsSceneCollectionsEvent(RequestObsSceneCollectionsEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestScenesSelection().toJsonString());
        }
    }

    @Subscribe
    public void onRequestObsSetCurrentTransition(RequestObsSetCurrentTransition event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestSetCurrentTransition(event.getTransitionName()).toJsonString());
        } else {
            PubSub.get().post(new ObsConnectionNotAvailableEvent());
        }
    }

    @Subscribe
    public void onRequestObsTransitionsEvent(RequestObsTransitionsEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestTransitions().toJsonString());
        } else {
            PubSub.get().post(new ObsConnectionNotAvailableEvent());
        }
    }

    /**
     * The id goes into the map before sending, so it is present by the time the reply is handled.
     */
    @Subscribe
    public void onRequestObsFiltersOfSource(RequestObsFiltersOfSource event) {
        if (obssocket != null) {
            ObsCommand command = OBSUtils.getRequestSourceFilters(event.getSourceName());
            filterRequestSources.put(command.getId(), event.getSourceName());
            obssocket.sendMessage(command.toJsonString());
        } else {
            PubSub.get().post(new ObsConnectionNotAvailableEvent());
        }
    }

    @Subscribe
    public void onRequestSetFilterVisibility(RequestSetFilterVisibility event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestSetSourceFilter(event.getSourceName(), event.getFilterName(),
                    event.isVisibility()));
        } else {
            PubSub.get().post(new ObsConnectionNotAvailableEvent());
        }
    }

    /**
     * The reply is handled by the desktop/mic key branch in processMessage.
     */
    @Subscribe
    public void onRequestObsSpecialSourcesEvent(RequestObsSpecialSourcesEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestSpecialSources());
        } else {
            PubSub.get().post(new ObsConnectionNotAvailableEvent());
        }
    }

    /**
     * From here on, a missing socket drops the request without notice.
     */
    @Subscribe
    public void onRequestObsSceneChangeEvent(RequestObsSceneChangeEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestSceneChange(event.getSceneName()));
        }
    }

    @Subscribe
    public void onRequestObsProfileChangeEvent(RequestObsProfileChangeEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestProfileChange(event.getSceneName()));
        }
    }

    @Subscribe
    public void onRequestObsSceneCollectionChangeEvent(RequestObsSceneCollectionChangeEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestSceneCollectionChange(event.getSceneCollection()));
        }
    }

    /**
     * First step of a toggle: stores the scene, source and request id, then asks for the item's
     * properties, and processMessage finishes by sending the inverted visibility. A second toggle
     * before the reply replaces all three, so only the newer one completes.
     */
    @Subscribe
    public void onRequestSourceToggleEvent(RequestSourceToggleEvent event) {
        if (obssocket != null) {
            isTogglingSource.set(true);

            toggleSourceSceneName = event.getSceneName();
            toggleSourceSourceName = event.getSourceName();

            ObsCommand command = OBSUtils.getRequestSceneItemProperties(event.getSceneName(), event.getSourceName());

            toggleSourceMsgId = command.getId();

            obssocket.sendMessage(command.toJsonString());
        }
    }

    /**
     * Sets visibility directly without waiting for a reply, and also writes the shared toggle
     * scene and source fields.
     */
    @Subscribe
    public void onRequestObsShowSourceEvent(RequestObsShowSourceEvent event) {
        if (obssocket != null) {
            toggleSourceSceneName = event.getSceneName();
            toggleSourceSourceName = event.getSourceName();

            obssocket.sendMessage(
                    OBSUtils.getRequestSetSceneItemProperties(toggleSourceSceneName, toggleSourceSourceName, true));
        }
    }

    /**
     * The localized labels for current scene and current preview scene are replaced by the scene
     * names held in StateStore, so the snapshot targets the scene that is live or in preview at
     * this moment.
     */
    @Subscribe
    public void on(ObsTakeScreenshotMsg event) {
        if (obssocket != null) {
            String file = event.getFilePath();
            String sourceSourceName = event.getSourceName();
            String format = event.getFormat();
            int quality = event.getQuality();

            if (sourceSourceName.equalsIgnoreCase(Messages.getString("OnSourceOutputToIconEvent.current_scene"))) {
                sourceSourceName = StateStore.getInstance().getStringState("STATE_ID_ON_OBS_SCENE_CHANGED");
            }

            if (sourceSourceName
                    .equalsIgnoreCase(Messages.getString("OnSourceOutputToIconEvent.current_preview_scene"))) {
                sourceSourceName = StateStore.getInstance().getStringState("STATE_ID_ON_OBS_PREVIEW_SCENE_CHANGED");
            }

            obssocket.sendMessage(OBSUtils.getRequestSnapShotOfSourceToFile(sourceSourceName, file, format, quality));
        }
    }

    /**
     * Same as the show handler, with visibility false.
     */
    @Subscribe
    public void onRequestObsHideSourceEvent(RequestObsHideSourceEvent event) {
        if (obssocket != null) {
            toggleSourceSceneName = event.getSceneName();
            toggleSourceSourceName = event.getSourceName();

            obssocket.sendMessage(
                    OBSUtils.getRequestSetSceneItemProperties(toggleSourceSceneName, toggleSourceSourceName, false));
        }
    }

    @Subscribe
    public void onRequestObsMuteSourceEvent(RequestObsMuteSourceEvent event) {
        if (obssocket != null) {
            String sourcename = event.getSourceName();
            obssocket.sendMessage(OBSUtils.getRequestObsMuteSource(sourcename));
        }
    }

    @Subscribe
    public void onRequestObsUnmuteSourceEvent(RequestObsUnmuteSourceEvent event) {
        if (obssocket != null) {
            String sourcename = event.getSourceName();
            obssocket.sendMessage(OBSUtils.getRequestObsUnmuteSource(sourcename));
        }
    }

    /**
     * The resulting lifecycle comes back as Stream events, which processMessage stores.
     */
    @Subscribe
    public void onRequestObsStartStreamingEvent(RequestObsStartStreamingEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestStartStreaming());
        }
    }

    /**
     * These overloads share one name; Guava's EventBus dispatches on the event parameter type, so
     * each receives only its own event.
     */
    @Subscribe
    public void onRequestObsStartStreamingEvent(RequestObsStopStreamingEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestStopStreaming());
        }
    }

    @Subscribe
    public void onRequestObsStartStreamingEvent(RequestObsStartRecordingEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestStartRecording());
        }
    }

    @Subscribe
    public void onRequestObsStartStreamingEvent(RequestObsStopRecordingEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestStopRecording());
        }
    }

    @Subscribe
    public void onRequestObsPauseRecordingEvent(RequestObsPauseRecordingEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestPauseRecording());
        }
    }

    @Subscribe
    public void onRequestObsResumeRecordingEvent(RequestObsResumeRecordingEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestResumeRecording());
        }
    }

    @Subscribe
    public void onRequestObsToggleRecordingEvent(RequestObsToggleRecordingEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestToggleRecording());
        }
    }

    @Subscribe
    public void onRequestObsSetSourceVolumeEvent(RequestObsSetSourceVolumeEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestSetSourceVolume(event.getSource(), event.getVolume()));
        }
    }

    /**
     * First step of a volume nudge: the mode, source, delta and request id are stored, then the
     * current volume is requested. processMessage adds the delta and clamps at 1.
     */
    @Subscribe
    public void onRequestObsIncreaseSourceVolumeEvent(RequestObsIncreaseSourceVolumeEvent event) {
        if (obssocket != null) {
            currentCommandState = STATE_INCREASE_VOLUME;

            currentStateSource = event.getSource();
            currentStateValue = event.getVolumeDelta();

            ObsCommand command = OBSUtils.getRequestGetSourceVolume(event.getSource());

            currentStateMessageId = command.getId();

            obssocket.sendMessage(command.toJsonString());
        }
    }

    /**
     * Like the increase handler, but the reply path subtracts and clamps at 0. A newer nudge sent
     * before the reply replaces the stored values.
     */
    @Subscribe
    public void onRequestObsDecreaseSourceVolumeEvent(RequestObsDecreaseSourceVolumeEvent event) {
        if (obssocket != null) {
            currentCommandState = STATE_DECREASE_VOLUME;

            currentStateSource = event.getSource();
            currentStateValue = event.getVolumeDelta();

            ObsCommand command = OBSUtils.getRequestGetSourceVolume(event.getSource());

            currentStateMessageId = command.getId();

            obssocket.sendMessage(command.toJsonString());
        }
    }

    /**
     * Passes the requested state through to getRequestToggleSourceMute.
     */
    @Subscribe
    public void onRequestObsToggleSourceMuteEvent(RequestObsToggleSourceMuteEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestToggleSourceMute(event.getSource(), event.getState()));
        }
    }

    /**
     * The resulting mode is reported back through StudioModeSwitched events.
     */
    @Subscribe
    public void onRequestObsEnableStudioModeEvent(RequestObsEnableStudioModeEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestEnableStudioMode());
        }
    }

    @Subscribe
    public void onRequestObsDisableStudioModeEvent(RequestObsDisableStudioModeEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestDisableStudioMode());
        }
    }

    @Subscribe
    public void onRequestObsToggleStudioModeEvent(RequestObsToggleStudioModeEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestToggleStudioMode());
        }
    }

    /**
     * Replay buffer state changes arrive later as Replay events.
     */
    @Subscribe
    public void onRequestStartReplayBufferEvent(RequestStartReplayBufferEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestStartReplayBuffer());
        }
    }

    @Subscribe
    public void onRequestStopReplayBufferEventt(RequestStopReplayBufferEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestStopReplayBuffer());
        }
    }

    @Subscribe
    public void onRequestToggleReplayBufferEvent(RequestToggleReplayBufferEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestToggleReplayBuffer());
        }
    }

    @Subscribe
    public void onRequestSaveReplayBufferEvent(RequestSaveReplayBufferEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestSaveReplayBuffer());
        }
    }

    @Subscribe
    public void onRequestObsSetPreviewSceneEvent(RequestObsSetPreviewSceneEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestSetPreviewScene(event.getSceneName()));
        }
    }

    /**
     * First step of a transition: asks for the transition name. processMessage then passes the
     * name from the reply to getRequestTransitionToProgram.
     */
    @Subscribe
    public void onRequestTransitionToProgram(RequestTransitionToLiveEvent event) {
        if (obssocket != null) {
            ObsCommand command = OBSUtils.getRequestGetTransitionName();

            this.currentTransitionId = command.getId();

            obssocket.sendMessage(command.toJsonString());
        }
    }

    /**
     * Skipped when the source name equals the text No state found..., compared case-insensitively.
     * The image reply is handled at the top of processMessage and posted as
     * ObsSourceOutputImageAvailable.
     */
    @Subscribe
    public void onRequestNewSourceScreenshot(RequestNewSourceScreenshot event) {
        if (obssocket != null && !event.getSourceName().equalsIgnoreCase("No state found...")) {
            obssocket.sendMessage(OBSUtils.getRequestSnapShotOfSource(event.getSourceName(), event.getOutputX(),
                    event.getOutputY()));
        }
    }

    @Subscribe
    public void onObsGetSourceInfoEvent(ObsGetSourceInfoEvent event) {
        if (obssocket != null) {
            obssocket.sendMessage(OBSUtils.getRequestSourceInfo(event.getSourceName()).toJsonString());
        }
    }

    /**
     * Generic command: the event's attribute name goes to the ObsCommand constructor, and each
     * data set is added as a name/value pair. The command is built even without a socket but is
     * sent only when one exists.
     */
    @Subscribe
    public void onObsActionMessage(ObsActionMessage event) {
        ObsCommand command = new ObsCommand(event.getAttributeName());
        
        for(ObsActionDataSet data: event.getData()) {
            command.addData(data.getName(), data.getVal());
        }

        if (obssocket != null) {
            obssocket.sendMessage(command.toJsonString());
        }
    }

    /**
     * True after the handshake has finished; cancel() clears it, and so does run() when the socket
     * is missing or killed.
     */
    public boolean isConnected() {
        return isConnected.get();
    }
}
