package app.categories.media.actions;

/**
 * Plays or pauses the active media player.
 */
public class SpotifyPlayPauseAction extends MediaKeyAction {

	public static final String TYPE = "SPOTIFY_PLAY_PAUSE_ACTION";

	public SpotifyPlayPauseAction() {
		super(TYPE, "Media Play/Pause", PLAY_PAUSE, "Action.media_play_pause");
	}
}
