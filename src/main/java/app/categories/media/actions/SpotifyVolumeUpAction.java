package app.categories.media.actions;

/**
 * Turns the system volume up one step; held, it keeps turning it up.
 */
public class SpotifyVolumeUpAction extends MediaKeyAction {

	public static final String TYPE = "SPOTIFY_VOLUME_UP_ACTION";

	public SpotifyVolumeUpAction() {
		super(TYPE, "Media Volume Up", VOLUME_UP, "Action.media_volume_up");
	}
}
