package app.integrations.xsplit.msg;

/**
 * A command for the XSplit extension: its type (one of the CMD_* of XSplitServerThreadManager) and
 * its body.
 */
public class XSplitCommandMessage {

	private final String commandType;
	private final String commandBody;

	public XSplitCommandMessage(String commandType, String commandBody) {
		this.commandType = commandType;
		this.commandBody = commandBody;
	}

	public String getCommandType() {
		return commandType;
	}

	public String getCommandBody() {
		return commandBody;
	}
}
