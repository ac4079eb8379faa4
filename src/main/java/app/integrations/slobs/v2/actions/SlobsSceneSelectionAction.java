/*
 * Action that keeps one scene name in its data. When run, it looks that name up in the scenes
 * StreamlabsOBS holds and asks ScenesService to make the scene with that id active. The inline
 * list offers the scene names from DataStore. The action counts as invalid while no name is
 * chosen.
 */
package app.integrations.slobs.v2.actions;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.frames.Messages;
import app.integrations.slobs.SlobsDataObject;
import app.integrations.slobs.v2.StreamlabsOBS;

import javafx.scene.layout.Pane;

/**
 * Makes Streamlabs show the chosen scene live. The scenes offered are the ones Streamlabs listed
 * last.
 */
public class SlobsSceneSelectionAction extends BaseAction {

	private static final long serialVersionUID = 5237196622934421049L;

	public static final String TYPE = "SLOBS_SCENE_SELECTION_ACTION";

	private static final String KEY_SCENE = "kSc";

	public SlobsSceneSelectionAction() {
		setInfo(ACTION_TYPE, TYPE);
		setInfo(NAME, Messages.getString("ActionCat.slobs") + ": " + Messages.getString("TouchObjectFrame.MenuItem_slobs_scene_selection"));
		setInfo(COLOR_INDEX, 11);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		// An empty name means no scene is chosen; isValid and getInvalidMessage test for it.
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
		StreamlabsOBS slobs = StreamlabsOBS.get();
		// The lookup goes by name, so a renamed or deleted scene gives null and only an error is
		// logged.
		SlobsDataObject scene = slobs.getSceneByName(getSceneName());
		if (scene == null) {
			Logger.get().logError(Logger.TAG_STREAMLABS_OBS, "Streamlabs has no scene " + getSceneName());
			return;
		}
		// Streamlabs is addressed by the scene's id, not its name.
		slobs.call("ScenesService", "makeSceneActive", scene.getId());
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		container.addList(InlineActionContainer.SECTION_END, String.class, getSceneName(), DataStore.getInstance().getSlobsScenesStrings(), value -> {
			if (value != null) {
				setSceneName((String) value);
			}
			// Runs after every choice, a null one included, so the error label follows the stored
			// name.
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
		// An empty name fails before the base class checks run.
		return !getSceneName().isEmpty() && super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getSceneName().isEmpty()) {
			return Messages.getString("SlobsAction.no_scene_selected");
		}
		return super.getInvalidMessage();
	}
}
