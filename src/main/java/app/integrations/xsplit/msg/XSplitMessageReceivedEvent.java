package app.integrations.xsplit.msg;

/**
 * One message the XSplit extension sent, split into its type (e.g. "TP001") and its body.
 */
public class XSplitMessageReceivedEvent {

	private final String messageType;
	private final String messageBody;

	public XSplitMessageReceivedEvent(String messageType, String messageBody) {
		this.messageType = messageType;
		this.messageBody = messageBody;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getMessageBody() {
		return messageBody;
	}
}
