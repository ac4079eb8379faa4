/*
 * Defines an action that lets the user pick a target page, keeping the chosen name under one data
 * key that starts as a localized placeholder. The properties layout offers a special previous-page
 * entry followed by every page from the data store, and picking an entry writes it back through
 * updateData. Validation rejects a blank name or the placeholder itself. getInvalidMessage repeats
 * the same checks, so its message matches the validity result.
 */
package app.categories.navigation;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.utils.PubSub;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

public class GoToPageAction extends BaseAction  {


	private static final long serialVersionUID = -4806037936307598622L;
	public static final String TYPE = "GOTO_PAGE_ACTION";
    /**
     * Literal text put first in the page list, so a stored page name can be this text rather than
     * a real page.
     */
    public static final String PREVIOUS_PAGE_SPECIAL = "(Previous Page)";

    private static final String KEY_PAGE_NAME = "KEY_PAGE_NAME"; // The page name we want to jump to

    public GoToPageAction() {
        setInfo("kActionType",TYPE);
        setInfo("kName","Go To page");
        setInfo("kColorIndex", 3);
        setInfo("kIsEvent", false);
        setInfo("kIsEdit", false);
        setInfo("kIsOnHoldReady", false);

        // Add the default page name
        addData(KEY_PAGE_NAME, Messages.getString("GoToPageAction.select_page_option"));

        // Registration happens in the constructor, so each instance is registered as soon as it is
        // created.
        PubSub.get().register(this); // Register this action to the pubsub
    }

    @Override
    public void doAction() {

    }

    @Override
    public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        // The special entry is added before the page names, so it always heads the list.
        ArrayList<String> allPages = new ArrayList<String>();
        allPages.add(PREVIOUS_PAGE_SPECIAL);

        // Adding all the pages
        allPages.addAll(DataStore.getInstance().getPages());

        InlineActionContainer container = new InlineActionContainer(this);
        container.addLabel(1, Messages.getString("GoToPageAction.prefix"));

        container.addList(3, String.class, (String) getData(KEY_PAGE_NAME), allPages, (newValue) -> {
            updateData(KEY_PAGE_NAME, (String)newValue);
        });

        return container;
    }

    public void setPage(String pageName){
        updateData(KEY_PAGE_NAME, pageName);
    }

    public String getPage(){
        return ((String)getData(KEY_PAGE_NAME));
    }

    @Override
    public boolean isValid() {
        String pageName = (String) getData(KEY_PAGE_NAME);
        if(pageName == null || pageName.trim().isEmpty()){
            return false;
        }

        // The placeholder stored by the constructor counts as no selection. The comparison ignores
        // case, so the same text in other casing is rejected too.
        if(pageName.equalsIgnoreCase(Messages.getString("GoToPageAction.select_page_option"))){
            return false;
        }

        return super.isValid();
    }

    @Override
    public String getInvalidMessage() {
        String pageName = (String) getData(KEY_PAGE_NAME);
        if(pageName == null || pageName.trim().isEmpty()){
            return Messages.getString("BadAction.no_page_selected"); // Error messge when no data has been entered for a action
        }

        // These are the same checks as isValid, in the same order, so both give the same outcome
        // for a given name.
        if(pageName.equalsIgnoreCase(Messages.getString("GoToPageAction.select_page_option"))){

            return Messages.getString("BadAction.no_page_selected"); // Error messge when no data has been entered for a action
        }
        return super.getInvalidMessage();
    }
}
