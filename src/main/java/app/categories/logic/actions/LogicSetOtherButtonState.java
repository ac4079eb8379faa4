/*
 * Stores three values in the action's data: a page name, a button id and the target on/off value.
 * doAction resolves the page through PageManager, then finds the button location on that page by
 * its id. If either lookup fails, it logs the name or id it could not resolve and stops. Otherwise
 * it writes the value to StateStore, keyed by the page's title and the found location. isValid
 * only rejects a blank page name or button id; whether they resolve is first checked when doAction
 * runs.
 */
package app.categories.logic.actions;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.PageManager;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.core.objects.TemplatePage;
import app.frames.Messages;
import app.utils.StateStore;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Sets the on/off state of another button, named by its page and its button id (the id the button
 * editor shows and copies).
 */
public class LogicSetOtherButtonState extends BaseAction {

	private static final long serialVersionUID = -1743893160554820916L;
	public static final String TYPE = "LOGIC_SET_OTHER_BUTTON_STATE";

	private static final String KEY_PAGE = "kP";
	private static final String KEY_BUTTON_ID = "kI";
	private static final String KEY_VALUE = "kB";

	public LogicSetOtherButtonState() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Set other button state");
		setInfo("kColorIndex", 5);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);

		// The empty defaults keep the action invalid until both a page and a button id are filled
		// in.
		addData(KEY_PAGE, "");
		addData(KEY_BUTTON_ID, "");
		addData(KEY_VALUE, true);
	}

	@Override
	public void doAction() {
		// The page is looked up by name on every run, so a page added or removed since setup is
		// taken into account.
		String pageName = (String) getData(KEY_PAGE);
		TemplatePage page = PageManager.getInstance().getPageIfExistsOrNull(pageName);
		if (page == null) {
			Logger.get().logError("Actions", "Cannot set the state of another button, page " + pageName + " does not exist.");
			return;
		}

		String buttonId = (String) getData(KEY_BUTTON_ID);
		GridLocation loc = page.getButtonLocationById(buttonId);
		if (loc == null) {
			Logger.get().logError("Actions", "Cannot set the state of another button, no button with id " + buttonId + " on page " + pageName + ".");
			return;
		}

		// The state key uses the title of the resolved page object, not the stored name string.
		StateStore.getInstance().setBoolState(page.getTitle(), loc, (boolean) getData(KEY_VALUE));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		String on = Messages.getString("LogicSetOtherButtonState.option_on");
		String off = Messages.getString("LogicSetOtherButtonState.option_off");
		ArrayList<String> options = new ArrayList<>();
		options.add(on);
		options.add(off);

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("LogicSetOtherButtonState.label_set_button"));
		// Every edit is stored trimmed, so " x " is kept as "x" and a field of only spaces becomes
		// empty.
		container.addSimpleText(InlineActionContainer.SECTION_MIDDLE, (String) getData(KEY_BUTTON_ID),
			newValue -> updateData(KEY_BUTTON_ID, ((String) newValue).trim()));
		container.addLabel(InlineActionContainer.SECTION_MIDDLE, Messages.getString("LogicSetOtherButtonState.label_on_page"));
		// The page choices come from DataStore, and the chosen text is stored as the page name as
		// it is.
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, (String) getData(KEY_PAGE), DataStore.getInstance().getPages(),
			newValue -> updateData(KEY_PAGE, (String) newValue));
		container.addLabel(InlineActionContainer.SECTION_MIDDLE, Messages.getString("LogicSetOtherButtonState.label_to"));
		// A choice counts as true only when it equals the "on" text; any other choice stores
		// false.
		container.addList(InlineActionContainer.SECTION_END, String.class, (boolean) getData(KEY_VALUE) ? on : off, options,
			newValue -> updateData(KEY_VALUE, on.equals(newValue)));
		return container;
	}

	@Override
	public boolean isValid() {
		// trim makes a value of only spaces count as missing, the same as an empty one.
		if (((String) getData(KEY_PAGE)).trim().isEmpty() || ((String) getData(KEY_BUTTON_ID)).trim().isEmpty()) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		// The page is checked first, so when both fields are blank the missing-page message is
		// shown.
		if (((String) getData(KEY_PAGE)).trim().isEmpty()) {
			return Messages.getString("BadAction.no_page_selected");
		}
		if (((String) getData(KEY_BUTTON_ID)).trim().isEmpty()) {
			return Messages.getString("LogicSetOtherButtonState.msg_no_button_id");
		}
		return super.getInvalidMessage();
	}
}
