/*
 * Sends the filled-in text as the new profile name through TwitterApi.updateProfileName. The base
 * class supplies the text field, the validation and a message for an empty name.
 */
package app.integrations.twitter;

/**
 * Changes the name shown on the Twitter profile.
 */
public class TwitterSetProfileNameAction extends TwitterTextAction {

	private static final long serialVersionUID = 3954317590288240661L;

	public static final String TYPE = "TWITTER_SET_PROFILE_NAME_ACTION";

	public TwitterSetProfileNameAction() {
		super(TYPE, "TouchObjectFrame.MenuItem_twitter_set_profile_name", "TwitterAction.no_name");
	}

	@Override
	protected void send(String text) {
		TwitterApi.updateProfileName(text);
	}
}
