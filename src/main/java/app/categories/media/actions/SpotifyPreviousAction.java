package app.categories.media.actions;

/**
 * Goes back to the previous track of the active media player.
 */
public class SpotifyPreviousAction extends MediaKeyAction {

	public static final String TYPE = "SPOTIFY_PREVIOUS_ACTION";

	public SpotifyPreviousAction() {
		super(TYPE, "Media Previous", PREVIOUS, "Action.media_previous");
	}
}
