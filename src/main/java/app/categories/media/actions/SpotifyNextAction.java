package app.categories.media.actions;

/**
 * Skips to the next track of the active media player.
 */
public class SpotifyNextAction extends MediaKeyAction {

	public static final String TYPE = "SPOTIFY_NEXT_ACTION";

	public SpotifyNextAction() {
		super(TYPE, "Media Next", NEXT, "Action.media_next");
	}
}
