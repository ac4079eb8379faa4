/*
 * Holds one scene name and, when run, posts it on PubSub with the set-scene command type. The
 * editor list offers the XSplit scene names DataStore holds, and the chosen name is stored under
 * KEY_SCENE. The empty default keeps the action invalid until a scene is picked.
 */
package app.integrations.xsplit.actions;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.xsplit.XSplitServerThreadManager;
import app.integrations.xsplit.msg.XSplitCommandMessage;
import app.utils.PubSub;

import javafx.scene.layout.Pane;

/**
 * Makes XSplit show the chosen scene live. The scenes offered are the ones XSplit listed last.
 */
public class XSplitSceneSelectionAction extends BaseAction {

	private static final long serialVersionUID = -6951313420455616237L;

	public static final String TYPE = "XSPLIT_SCENE_SELECTION_ACTION";

	private static final String KEY_SCENE = "kSc";

	public XSplitSceneSelectionAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("ActionCat.xsplit") + ": " + Messages.getString("TouchObjectFrame.MenuItem_xsplit_scene_selection"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		// Empty means no scene has been chosen yet; isValid and getInvalidMessage test for exactly
		// this value.
		addData(KEY_SCENE, "");
	}

	public void setSceneName(String sceneName) {
		updateData(KEY_SCENE, sceneName);
	}

	public String getSceneName() {
		return (String) getData(KEY_SCENE);
	}

	@Override
	public void doAction() {
		PubSub.get().post(new XSplitCommandMessage(XSplitServerThreadManager.CMD_SET_SCENE, getSceneName()));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		container.addList(InlineActionContainer.SECTION_END, String.class, getSceneName(), DataStore.getInstance().getXsplitScenesNames(), value -> {
			// A null selection keeps the stored name, but errorLabel is passed to
			// reEvaluateErrorLabel after every change either way.
			if (value != null) {
				setSceneName((String) value);
			}
			reEvaluateErrorLabel(errorLabel);
		});
		return container;
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		return getSceneName();
	}

	@Override
	public boolean isValid() {
		// The scene check comes first; once a name is set, validity is whatever BaseAction
		// decides.
		return !getSceneName().isEmpty() && super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		// The missing-scene message takes priority over any message from BaseAction.
		if (getSceneName().isEmpty()) {
			return Messages.getString("XSplitAction.no_scene_selected");
		}
		return super.getInvalidMessage();
	}
}
