/*
 * Holds a scene name and one of that scene's source names. When run, it posts both, joined by
 * SEPARATOR_FIELD, on PubSub with the toggle-source command type. The editor shows two linked
 * lists: choosing a scene clears the stored source and refills the second list with the sources
 * DataStore holds for that scene. The second list is kept in sourceCombobox, which only
 * getActionLayout assigns, so fillSources can run only after the layout has been built.
 */
package app.integrations.xsplit.actions;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.xsplit.XSplitScene;
import app.integrations.xsplit.XSplitServerThreadManager;
import app.integrations.xsplit.msg.XSplitCommandMessage;
import app.utils.PubSub;

import java.util.ArrayList;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

/**
 * Shows a source of an XSplit scene when it is hidden, and hides it when it is shown.
 */
public class XSplitSourceToggleAction extends BaseAction {

	private static final long serialVersionUID = 2799620394813367640L;

	public static final String TYPE = "XSPLIT_SOURCE_TOGGLE_ACTION";

	private static final String KEY_SCENE = "kSc";
	private static final String KEY_SOURCE = "kS";

	/**
	 * Stays null until getActionLayout runs; fillSources and the scene list's callback both
	 * dereference it.
	 */
	private ComboBox<String> sourceCombobox;

	public XSplitSourceToggleAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("ActionCat.xsplit") + ": " + Messages.getString("TouchObjectFrame.MenuItem_xsplit_source_selection"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		addData(KEY_SCENE, "");
		addData(KEY_SOURCE, "");
	}

	public void setSource(String sceneName, String sourceName) {
		updateData(KEY_SCENE, sceneName);
		updateData(KEY_SOURCE, sourceName);
	}

	public String getSceneName() {
		return (String) getData(KEY_SCENE);
	}

	public String getSourceName() {
		return (String) getData(KEY_SOURCE);
	}

	@Override
	public void doAction() {
		// For scene "Main" and source "Cam", the body is "Main", then SEPARATOR_FIELD, then "Cam".
		PubSub.get().post(new XSplitCommandMessage(XSplitServerThreadManager.CMD_TOGGLE_SOURCE,
				getSceneName() + XSplitServerThreadManager.SEPARATOR_FIELD + getSourceName()));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, getSceneName(), DataStore.getInstance().getXsplitScenesNames(), value -> {
			// Reselecting the current scene does nothing, so the chosen source survives. For a new
			// scene, the source is cleared before fillSources runs, because fillSources looks the
			// scene up by getSceneName and must see the new name.
			if (value != null && !value.equals(getSceneName())) {
				setSource((String) value, "");
				fillSources();
				sourceCombobox.setValue("");
			}
		});
		sourceCombobox = container.addList(InlineActionContainer.SECTION_END, String.class, getSourceName(), new ArrayList<String>(), value -> {
			if (value != null) {
				// Only the source key is written here, since setSource would also overwrite the
				// scene.
				updateData(KEY_SOURCE, value);
			}
			reEvaluateErrorLabel(errorLabel);
		});
		// Fills the source list for the stored scene once the combobox exists; an unknown scene
		// leaves the list empty.
		fillSources();
		return container;
	}

	private void fillSources() {
		sourceCombobox.getItems().clear();
		XSplitScene scene = DataStore.getInstance().getXsplitSceneByName(getSceneName());
		if (scene != null) {
			sourceCombobox.getItems().addAll(scene.getSources());
		}
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		return getSceneName() + " / " + getSourceName();
	}

	@Override
	public boolean isValid() {
		// Only the source is checked. Choosing a new scene always empties the source, so a scene
		// without a chosen source is invalid too.
		return !getSourceName().isEmpty() && super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getSourceName().isEmpty()) {
			return Messages.getString("XSplitAction.no_source_selected");
		}
		return super.getInvalidMessage();
	}
}
