package app.integrations.xsplit.msg;

/**
 * Asks XSplit to push its preview scene live.
 */
public class XSplitPushToLiveMessage {
}
