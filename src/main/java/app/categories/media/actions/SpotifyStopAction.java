/*
 * Binds MediaKeyAction to the STOP key, which on non-Windows systems runs playerctl stop.
 */
package app.categories.media.actions;

/**
 * Stops the active media player.
 */
public class SpotifyStopAction extends MediaKeyAction {

	public static final String TYPE = "SPOTIFY_STOP_ACTION";

	public SpotifyStopAction() {
		super(TYPE, "Media Stop", STOP, "Action.media_stop");
	}
}
