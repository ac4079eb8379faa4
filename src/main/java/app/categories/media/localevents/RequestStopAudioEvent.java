package app.categories.media.localevents;

/**
 * Asks the server thread to stop every sound that is playing.
 */
public class RequestStopAudioEvent {

}
