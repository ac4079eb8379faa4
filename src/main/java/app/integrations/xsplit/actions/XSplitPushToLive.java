/*
 * Defines a non-editable, non-event action named Push To Live; when it runs, it posts an
 * XSplitPushToLiveMessage on the shared PubSub bus from the JavaFX application thread.
 */
package app.integrations.xsplit.actions;

import app.core.api.actions.BaseAction;
import app.integrations.xsplit.msg.XSplitPushToLiveMessage;
import app.utils.PubSub;

import javafx.application.Platform;

public class XSplitPushToLive extends BaseAction {

	public static String TYPE = "XSPLIT_PUSH_TO_LIVE";

	public XSplitPushToLive() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Push To Live");
		setInfo("kColorIndex", 9);

		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
	}

	@Override
	public void doAction() {
		Platform.runLater(() -> PubSub.get().post(new XSplitPushToLiveMessage()));
	}

	@Override
	public String getTypeString() {
		return "XSplit";
	}

}
