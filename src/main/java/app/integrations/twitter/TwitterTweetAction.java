/*
 * Posts the filled-in text as a tweet through TwitterApi.tweet. The base class holds, validates
 * and fills in the text.
 */
package app.integrations.twitter;

/**
 * Posts a tweet.
 */
public class TwitterTweetAction extends TwitterTextAction {

	private static final long serialVersionUID = -607722419522468734L;

	public static final String TYPE = "TWITTER_TWEET_ACTION";

	public TwitterTweetAction() {
		super(TYPE, "TouchObjectFrame.MenuItem_twitter_tweet", "TwitterAction.no_text");
	}

	@Override
	protected void send(String text) {
		TwitterApi.tweet(text);
	}
}
