package app.categories.media.actions;

/**
 * Mutes or unmutes the system volume.
 */
public class SpotifyVolumeMuteAction extends MediaKeyAction {

	public static final String TYPE = "SPOTIFY_VOLUME_MUTE_ACTION";

	public SpotifyVolumeMuteAction() {
		super(TYPE, "Media Volume Mute", VOLUME_MUTE, "Action.media_volume_mute");
	}
}
