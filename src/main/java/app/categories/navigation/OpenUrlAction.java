/*
 * Action that keeps one URL string, edited inline in its layout. When run, it fills in state tags
 * and opens the result with Tools.openWebsite. isValid and getInvalidMessage reject an empty
 * stored URL in the editor, and doAction checks the replaced text again at run time.
 */
package app.categories.navigation;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.StateStore;
import app.utils.Tools;

import javafx.scene.layout.Pane;

/**
 * Opens a URL in the default browser. State tags in the URL are filled in first.
 */
public class OpenUrlAction extends BaseAction {

	public static final String TYPE = "OPEN_URL_ACTION";

	private static final String KEY_URL = "kU";

	public OpenUrlAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Open Url");
		setInfo("kColorIndex", 3);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_URL, "");
	}

	public void setUrl(String url) {
		updateData(KEY_URL, url);
	}

	@Override
	public void doAction() {
		// Replacement comes before the empty check, so the check applies to the final URL rather
		// than the stored template.
		String url = StateStore.formatWithStateReplacement((String) getData(KEY_URL));
		if (Tools.isNullOrEmpty(url)) {
			Logger.get().logError("Actions", "Cannot open an empty url, skipping action");
			return;
		}
		Logger.get().log("Actions", "Opening url " + url);
		// Trimmed only here. The stored text keeps whatever was typed in the inline field, but
		// surrounding whitespace does not reach the browser call.
		Tools.openWebsite(url.trim());
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("OpenUrlAction.open_url"));
		// Each edit in the field writes straight back into the action's data, with no confirm
		// step.
		container.addText(3, (String) getData(KEY_URL), (newValue) -> {
			updateData(KEY_URL, (String) newValue);
		});
		return container;
	}

	@Override
	public boolean isValid() {
		// This judges the stored text before state replacement, matching getInvalidMessage so the
		// editor shows the same reason it rejects on.
		if (Tools.isNullOrEmpty((String) getData(KEY_URL))) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty((String) getData(KEY_URL))) {
			return Messages.getString("OpenUrlAction.error_no_url");
		}
		return super.getInvalidMessage();
	}
}
