package app.categories.media.actions;

/**
 * Turns the system volume down one step; held, it keeps turning it down.
 */
public class SpotifyVolumeDownAction extends MediaKeyAction {

	public static final String TYPE = "SPOTIFY_VOLUME_DOWN_ACTION";

	public SpotifyVolumeDownAction() {
		super(TYPE, "Media Volume Down", VOLUME_DOWN, "Action.media_volume_down");
	}
}
