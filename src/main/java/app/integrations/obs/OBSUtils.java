/*
 * Builds the JSON request strings a client sends over a websocket control protocol to switch
 * scenes, profiles and transitions, control streaming, recording, replay buffer and studio mode,
 * set source volume, mute and filters, and take screenshots. Each builder makes a new ObsCommand
 * from one of the request-type constants and adds named data fields. Most builders return the
 * command already serialized with toJsonString; the ones that return ObsCommand leave the
 * serializing to the caller. The event and status constants are plain name strings that none of
 * the methods here read.
 */
package app.integrations.obs;

public class OBSUtils {
  /**
   * Default websocket target used when no other host or port is configured elsewhere.
   */
  public static final int WEBSOCKETS_DEFAULT_PORT = 4444;
  public static final String WEBSOCKETS_DEFAULT_IP = "localhost";
  public static final String KEY_REQUEST_TYPE = "request-type";

  // request
  private static final String REQUEST_GETVERSION = "GetVersion";
  /**
   * These two and REQUEST_GETVERSION are private, so version and authentication messages can only
   * be built through the methods below.
   */
  private static final String REQUEST_AUTH_REQUIRED = "GetAuthRequired";
  private static final String REPLY_AUTH = "Authenticate";
  public static final String REQUEST_SCENE_LIST = "GetSceneList";
  public static final String REQUEST_PROFILE_LIST = "ListProfiles";
  public static final String REQUEST_SET_PROFILE = "SetCurrentProfile";

  public static final String REQUEST_SET_SCENE = "SetCurrentScene";
  public static final String REQUEST_GET_SCENE = "GetCurrentScene";
  public static final String REQUEST_GET_SCENE_ITEM_PROPERTIES = "GetSceneItemProperties";
  public static final String REQUEST_SET_SCENE_ITEM_PROPERTIES = "SetSceneItemProperties";

  public static final String REQUEST_SCENE_SELECTION_LIST = "ListSceneCollections";
  public static final String REQUEST_SET_SCENE_COLLECTION = "SetCurrentSceneCollection";
  public static final String REQUEST_SET_SOURCE_VOLUME = "SetVolume";
  public static final String REQUEST_GET_SOURCE_VOLUME = "GetVolume";
  public static final String REQUEST_TOGGLE_MUTE_SOURCE_VOLUME = "ToggleMute";
  public static final String REQUEST_SET_MUTE_SOURCE_VOLUME = "SetMute";
  public static final String REQUEST_SOURCE_SNAPSHOT = "TakeSourceScreenshot";
  public static final String REQUEST_GET_SOURCES_LIST = "GetSourcesList";
  public static final String REQUEST_GET_SOURCE_FILTERS_LIST = "GetSourceFilters";
  public static final String REQUEST_SET_SOURCE_FILTER_VISIBILITY = "SetSourceFilterVisibility";
  public static final String REQUEST_SPECIAL_SOURCES = "GetSpecialSources";
  public static final String REQUEST_START_STREAMING = "StartStreaming";
  public static final String REQUEST_STOP_STREAMING = "StopStreaming";
  public static final String REQUEST_STEAMING_RECORDING_STATE = "GetStreamingStatus";
  public static final String REQUEST_START_RECORDING = "StartRecording";
  public static final String REQUEST_STOP_RECORDING = "StopRecording";
  public static final String REQUEST_TOGGLE_RECORDING = "StartStopRecording";
  public static final String REQUEST_PAUSE_RECORDING = "PauseRecording";
  public static final String REQUEST_RESUME_RECORDING = "ResumeRecording";
  public static final String REQUEST_ENABLE_STUDIO_MODE = "EnableStudioMode";
  public static final String REQUEST_DISABLE_STUDIO_MODE = "DisableStudioMode";
  public static final String REQUEST_TOGGLE_STUDIO_MODE = "ToggleStudioMode";
  public static final String REQUEST_START_REPLAY_BUFFER = "StartReplayBuffer";
  public static final String REQUEST_STOP_REPLAY_BUFFER = "StopReplayBuffer";
  public static final String REQUEST_TOGGLE_REPLAY_BUFFER = "StartStopReplayBuffer";
  public static final String REQUEST_SAVE_REPLAY_BUFFER = "SaveReplayBuffer";
  public static final String REQUEST_SET_PREVIEW_SCENE = "SetPreviewScene";
  public static final String REQUEST_GET_TRANSITION_NAME = "GetCurrentTransition";
  public static final String REQUEST_TRANSITION_TO_PROGRAM = "TransitionToProgram";
  public static final String REQUEST_STUDIO_MODE_STATE = "GetStudioModeStatus";
  public static final String REQUEST_TRANSITIONS_LIST = "GetTransitionList";
  public static final String REQUEST_SET_CURRENT_TRANSITION = "SetCurrentTransition";
  public static final String REQUEST_STATUS_UPDATE = "SetHeartbeat";

  // OBS Events
  public static final String EVENT_STREAM_STARTING = "StreamStarting";
  public static final String EVENT_STREAM_STARTED = "StreamStarted";
  public static final String EVENT_STREAM_STOPPING = "StreamStopping";
  public static final String EVENT_STREAM_STOPPED = "StreamStopped";
  public static final String EVENT_RECORDING_STARTING = "RecordingStarting";
  public static final String EVENT_RECORDING_STARTED = "RecordingStarted";
  public static final String EVENT_RECORDING_STOPPING = "RecordingStopping";
  public static final String EVENT_RECORDING_STOPPED = "RecordingStopped";
  public static final String EVENT_RECORDING_PAUSED = "RecordingPaused";
  public static final String EVENT_RECORDING_RESUMED = "RecordingResumed";
  public static final String EVENT_SCENE_SWITCHED = "SwitchScenes";
  public static final String EVENT_PREVIEW_SCENE_CHANGED = "PreviewSceneChanged";
  public static final String EVENT_SCENE_ITEM_VISIBILITY_CHANGED = "SceneItemVisibilityChanged";
  public static final String EVENT_HEART_BEAT = "Heartbeat";
  public static final String EVENT_STUDIO_MODE_SWITCHED = "StudioModeSwitched";
  public static final String EVENT_SOURCE_FILTER_VISIBILITY_CHANGED = "SourceFilterVisibilityChanged";
  public static final String EVENT_STREAM_STATUS = "StreamStatus";
  public static final String EVENT_SOURCES_MUTED = "SourceMuteStateChanged";
  public static final String EVENT_REPLAY_BUFFER_STARTING = "ReplayStarting";
  public static final String EVENT_REPLAY_BUFFER_STARTED = "ReplayStarted";
  public static final String EVENT_REPLAY_BUFFER_STOPPING = "ReplayStopping";
  public static final String EVENT_REPLAY_BUFFER_STOPPED = "ReplayStopped";

  // Values
  public static final String STATUS_REPLAY_STARTED = "Started";
  /**
   * The replay status strings are kept as exact, case-sensitive literals.
   */
  public static final String STATUS_REPLAY_STARTING = "Starting";
  public static final String STATUS_REPLAY_STOPPING = "Stopping";
  public static final String STATUS_REPLAY_STOPPED = "Stopped";

  public static String getRequestForVersion() {
    ObsCommand command = new ObsCommand(REQUEST_GETVERSION);
    return command.toJsonString();
  }

  public static String getRequestForAuthenticationRequired() {
    ObsCommand command = new ObsCommand(REQUEST_AUTH_REQUIRED);
    return command.toJsonString();
  }

  /**
   * The already computed auth_response is stored unchanged under the key "auth"; no hashing or
   * encoding happens here.
   */
  public static String getReplyAuthString(final String auth_response) {
    ObsCommand command = new ObsCommand(REPLY_AUTH);
    command.addData("auth", auth_response);
    return command.toJsonString();
  }

  public static String getRequestScenes() {
    ObsCommand command = new ObsCommand(REQUEST_SCENE_LIST);
    return command.toJsonString();
  }

  public static String getRequestProfiles() {
    ObsCommand command = new ObsCommand(REQUEST_PROFILE_LIST);
    return command.toJsonString();
  }

  /**
   * Scene requests use the hyphenated key "scene-name", while source-filter and screenshot
   * requests use camelCase keys such as "sourceName". Each key must match what its own request
   * type expects.
   */
  public static String getRequestSceneChange(String sceneName) {
    ObsCommand command = new ObsCommand(REQUEST_SET_SCENE);
    command.addData("scene-name", sceneName);
    return command.toJsonString();
  }

  public static String getRequestProfileChange(String profileName) {
    ObsCommand command = new ObsCommand(REQUEST_SET_PROFILE);
    command.addData("profile-name", profileName);
    return command.toJsonString();
  }

  /**
   * The scene collection name goes under the short key "sc-name", not "scene-name".
   */
  public static String getRequestSceneCollectionChange(String sceneCollection) {
    ObsCommand command = new ObsCommand(REQUEST_SET_SCENE_COLLECTION);
    command.addData("sc-name", sceneCollection);
    return command.toJsonString();
  }

  /**
   * Returns the unserialized command, unlike the String builders, so the caller decides when to
   * call toJsonString.
   */
  public static ObsCommand getRequestCurrentScene() {
    ObsCommand command = new ObsCommand(REQUEST_GET_SCENE);
    return command;
  }

  public static ObsCommand getRequestSources() {
    ObsCommand command = new ObsCommand(REQUEST_GET_SOURCES_LIST);
    return command;
  }

  public static ObsCommand getRequestScenesSelection() {
    ObsCommand command = new ObsCommand(REQUEST_SCENE_SELECTION_LIST);
    return command;
  }

  public static ObsCommand getRequestTransitions() {
    ObsCommand command = new ObsCommand(REQUEST_TRANSITIONS_LIST);
    return command;
  }

  public static ObsCommand getRequestSetCurrentTransition(String transitionName) {
    ObsCommand command = new ObsCommand(REQUEST_SET_CURRENT_TRANSITION);
    command.addData("transition-name", transitionName);
    return command;
  }

  /**
   * The source filter listing uses "sourceName", not the "source" key used by the volume and mute
   * requests.
   */
  public static ObsCommand getRequestSourceFilters(String sourceName) {
    ObsCommand command = new ObsCommand(REQUEST_GET_SOURCE_FILTERS_LIST);
    command.addData("sourceName", sourceName);
    return command;
  }

  /**
   * The source name is sent as "item", and the owning scene is sent alongside it so the item is
   * looked up within that scene.
   */
  public static ObsCommand getRequestSceneItemProperties(String sceneName, String sourceName) {
    ObsCommand command = new ObsCommand(REQUEST_GET_SCENE_ITEM_PROPERTIES);
    command.addData("scene-name", sceneName);
    command.addData("item", sourceName);
    return command;
  }

  /**
   * The boolean is stored under "visible"; true shows the item in the named scene and false hides
   * it.
   */
  public static String getRequestSetSceneItemProperties(String sceneName, String sourceName, boolean isVisible) {
    ObsCommand command = new ObsCommand(REQUEST_SET_SCENE_ITEM_PROPERTIES);
    command.addData("scene-name", sceneName);
    command.addData("item", sourceName);
    command.addData("visible", isVisible);
    return command.toJsonString();
  }

  /**
   * The visibility flag goes under "filterEnabled", so true enables the named filter on the source
   * and false disables it.
   */
  public static String getRequestSetSourceFilter(String sourceName, String filterName, boolean visibility) {
    ObsCommand command = new ObsCommand(REQUEST_SET_SOURCE_FILTER_VISIBILITY);
    command.addData("sourceName", sourceName);
    command.addData("filterName", filterName);
    command.addData("filterEnabled", visibility);
    return command.toJsonString();
  }

  public static String getRequestStartStreaming() {
    ObsCommand command = new ObsCommand(REQUEST_START_STREAMING);
    return command.toJsonString();
  }

  public static String getRequestStopStreaming() {
    ObsCommand command = new ObsCommand(REQUEST_STOP_STREAMING);
    return command.toJsonString();
  }

  public static String getRequestStartRecording() {
    ObsCommand command = new ObsCommand(REQUEST_START_RECORDING);
    return command.toJsonString();
  }

  public static String getRequestStopRecording() {
    ObsCommand command = new ObsCommand(REQUEST_STOP_RECORDING);
    return command.toJsonString();
  }

  public static String getRequestPauseRecording() {
    ObsCommand command = new ObsCommand(REQUEST_PAUSE_RECORDING);
    return command.toJsonString();
  }

  public static String getRequestResumeRecording() {
    ObsCommand command = new ObsCommand(REQUEST_RESUME_RECORDING);
    return command.toJsonString();
  }

  public static String getRequestToggleRecording() {
    ObsCommand command = new ObsCommand(REQUEST_TOGGLE_RECORDING);
    return command.toJsonString();
  }

  public static String getRequestEnableStudioMode() {
    ObsCommand command = new ObsCommand(REQUEST_ENABLE_STUDIO_MODE);
    return command.toJsonString();
  }

  public static String getRequestDisableStudioMode() {
    ObsCommand command = new ObsCommand(REQUEST_DISABLE_STUDIO_MODE);
    return command.toJsonString();
  }

  public static String getRequestToggleStudioMode() {
    ObsCommand command = new ObsCommand(REQUEST_TOGGLE_STUDIO_MODE);
    return command.toJsonString();
  }

  public static String getRequestStartReplayBuffer() {
    ObsCommand command = new ObsCommand(REQUEST_START_REPLAY_BUFFER);
    return command.toJsonString();
  }

  public static String getRequestStopReplayBuffer() {
    ObsCommand command = new ObsCommand(REQUEST_STOP_REPLAY_BUFFER);
    return command.toJsonString();
  }

  public static String getRequestToggleReplayBuffer() {
    ObsCommand command = new ObsCommand(REQUEST_TOGGLE_REPLAY_BUFFER);
    return command.toJsonString();
  }

  public static String getRequestSaveReplayBuffer() {
    ObsCommand command = new ObsCommand(REQUEST_SAVE_REPLAY_BUFFER);
    return command.toJsonString();
  }

  /**
   * The float volume is passed through without any range check or clamping.
   */
  public static String getRequestSetSourceVolume(String source, float volume) {
    ObsCommand command = new ObsCommand(REQUEST_SET_SOURCE_VOLUME);
    command.addData("source", source);
    command.addData("volume", volume);
    return command.toJsonString();
  }

  public static ObsCommand getRequestGetSourceVolume(String source) {
    ObsCommand command = new ObsCommand(REQUEST_GET_SOURCE_VOLUME);
    command.addData("source", source);
    return command;
  }

  /**
   * Uses the same request type as getRequestSceneItemProperties but sends only "item", with no
   * "scene-name" field.
   */
  public static ObsCommand getRequestSourceInfo(String source) {
    ObsCommand command = new ObsCommand(REQUEST_GET_SCENE_ITEM_PROPERTIES);
    command.addData("item", source);
    return command;
  }

  /**
   * The delta is written to the same "volume" field that getRequestSetSourceVolume uses. No
   * current volume is read or added here.
   */
  public static String getRequestIncreaseSourceVolume(String source, float volumeDelta) {
    ObsCommand command = new ObsCommand(REQUEST_SET_SOURCE_VOLUME);
    command.addData("source", source);
    command.addData("volume", volumeDelta);
    return command.toJsonString();
  }

  /**
   * Picks the request from state: 1 returns an explicit mute, 2 returns an explicit unmute, and
   * any other value (for example 0) sends ToggleMute, which flips whatever the current mute state
   * is.
   */
  public static String getRequestToggleSourceMute(String source, int state) {
    if (state == 1) {
      return getRequestObsMuteSource(source);
    } else if (state == 2) {
      return getRequestObsUnmuteSource(source);
    } else {
      ObsCommand command = new ObsCommand(REQUEST_TOGGLE_MUTE_SOURCE_VOLUME);
      command.addData("source", source);
      return command.toJsonString();
    }
  }

  /**
   * Mute and unmute share the SetMute request type and differ only in the boolean stored under
   * "mute".
   */
  public static String getRequestObsMuteSource(String source) {
    ObsCommand command = new ObsCommand(REQUEST_SET_MUTE_SOURCE_VOLUME);
    command.addData("source", source);
    command.addDate("mute", true);
    return command.toJsonString();
  }

  public static String getRequestObsUnmuteSource(String source) {
    ObsCommand command = new ObsCommand(REQUEST_SET_MUTE_SOURCE_VOLUME);
    command.addData("source", source);
    command.addDate("mute", false);
    return command.toJsonString();
  }

  public static String getRequestSpecialSources() {
    ObsCommand command = new ObsCommand(REQUEST_SPECIAL_SOURCES);
    return command.toJsonString();
  }

  public static String getRequestStreamingRecordingState() {
    ObsCommand command = new ObsCommand(REQUEST_STEAMING_RECORDING_STATE);
    return command.toJsonString();
  }

  /**
   * Sends the heartbeat request with "enable" set to true; this builder has no way to turn it off.
   */
  public static String getRequestStatus() {
    ObsCommand command = new ObsCommand(REQUEST_STATUS_UPDATE);
    command.addData("enable", true);
    return command.toJsonString();
  }

  public static String getRequestSetPreviewScene(String sceneName) {
    ObsCommand command = new ObsCommand(REQUEST_SET_PREVIEW_SCENE);
    command.addData("scene-name", sceneName);
    return command.toJsonString();
  }

  /**
   * Asks for an embedded PNG at quality 100.0f, scaled to w by h. For example, 228 and 128 produce
   * a 228x128 image.
   */
  public static String getRequestSnapShotOfSource(String sourceName, int w, int h) {
    ObsCommand command = new ObsCommand(REQUEST_SOURCE_SNAPSHOT);
    command.addData("sourceName", sourceName);
    command.addData("embedPictureFormat", "png");
    command.addData("compressionQuality", 100.0f);
    command.addData("width", w);
    command.addData("height", h);
    return command.toJsonString();
  }

  /**
   * The file format is trimmed and lowercased before it is sent, so " PNG " becomes "png". A null
   * format throws NullPointerException at trim. Quality is sent as an int here, while the embedded
   * variant sends a float.
   */
  public static String getRequestSnapShotOfSourceToFile(String sourceName, String file, String format, int quality) {
    ObsCommand command = new ObsCommand(REQUEST_SOURCE_SNAPSHOT);
    command.addData("sourceName", sourceName);
    command.addData("saveToFilePath", file);
    command.addData("compressionQuality", quality);
    command.addData("fileFormat", format.trim().toLowerCase());

    // Prints the serialized request to standard output, then serializes it a second time for the
    // return value.
    System.out.println("Request Snapshot: " + command.toJsonString());

    return command.toJsonString();
  }

  public static ObsCommand getRequestGetTransitionName() {
    ObsCommand command = new ObsCommand(REQUEST_GET_TRANSITION_NAME);
    return command;
  }

  /**
   * The transition name is stored under the single literal key "with-transition.name", dot
   * included.
   */
  public static String getRequestTransitionToProgram(String transitionName) {
    ObsCommand command = new ObsCommand(REQUEST_TRANSITION_TO_PROGRAM);
    command.addData("with-transition.name", transitionName);
    return command.toJsonString();
  }

  public static ObsCommand getRequestStudioModeStates() {
    ObsCommand command = new ObsCommand(REQUEST_STUDIO_MODE_STATE);
    return command;
  }
}
