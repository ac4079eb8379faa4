package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.obs.ObsScene;
import app.integrations.obs.msg.RequestObsHideSourceEvent;
import app.integrations.obs.msg.RequestObsShowSourceEvent;
import app.integrations.obs.msg.RequestSourceToggleEvent;
import app.utils.PubSub;
import app.utils.Tools;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

/**
 * Action that shows, hides or toggles one source in one OBS scene. On hold the source is shown
 * while the button is down and hidden on release, whatever the stored choice is.
 */
public class ObsSourceVisibilityAction extends BaseAction {

	private static final long serialVersionUID = -2684501277315609343L;

	public static final String TYPE = "OBS_SOURCE_VISIBILITY_ACTION";
	public static final int THEME_COLOR_INDEX = 9;

	/**
	 * Stored under KEY_STATE; saved pages keep these numbers.
	 */
	public static final int STATE_TOGGLE = 0;
	public static final int STATE_VISIBLE = 1;
	public static final int STATE_HIDDEN = 2;

	private static final String KEY_SCENE = "kSc";
	private static final String KEY_SOURCE = "kS";
	private static final String KEY_STATE = "kSt";

	private ComboBox<String> sourcesBox;

	public ObsSourceVisibilityAction() {
		super();
		setInfo("kActionType", TYPE);
		setInfo("kName", Messages.getString("TouchObjectFrame.MenuItem_obs_source_selection"));
		setInfo("kColorIndex", THEME_COLOR_INDEX);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", true);
		addData(KEY_SCENE, "");
		addData(KEY_SOURCE, "");
		addData(KEY_STATE, STATE_TOGGLE);
	}

	@Override
	public void doAction() {
		// Scene, source and state are read when the runnable runs on the FX thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				String scene = (String) getData(KEY_SCENE);
				String source = (String) getData(KEY_SOURCE);
				int state = (Integer) getData(KEY_STATE);
				if (state == STATE_VISIBLE) {
					PubSub.get().post(new RequestObsShowSourceEvent(scene, source));
				} else if (state == STATE_HIDDEN) {
					PubSub.get().post(new RequestObsHideSourceEvent(scene, source));
				} else {
					PubSub.get().post(new RequestSourceToggleEvent(scene, source));
				}
			}
		});
	}

	@Override
	public void doButtonDown() {
		PubSub.get().post(new RequestObsShowSourceEvent((String) getData(KEY_SCENE), (String) getData(KEY_SOURCE)));
	}

	@Override
	public void doButtonUp() {
		PubSub.get().post(new RequestObsHideSourceEvent((String) getData(KEY_SCENE), (String) getData(KEY_SOURCE)));
	}

	@Override
	public String getUserDataString() {
		return getInfo("kName") + ": " + getData(KEY_SOURCE) + " (" + getData(KEY_SCENE) + ")";
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> states = new ArrayList<>();
		states.add(Messages.getString("General_toggle"));
		states.add(Messages.getString("General_visible"));
		states.add(Messages.getString("General_hidden"));

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("ObsSourceVisibilityAction.prefix"));
		addSceneAndSource(container);
		// The list order is the order of the state numbers, so the index is what gets stored.
		container.addList(3, String.class, states.get((Integer) getData(KEY_STATE)), states, newValue -> {
			updateData(KEY_STATE, states.indexOf(newValue));
		});
		return container;
	}

	/**
	 * Without the state choice, because a hold always shows on press and hides on release.
	 */
	@Override
	public Pane getHoldLayout() {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("ObsSourceVisibilityAction.hold_prefix"));
		addSceneAndSource(container);
		container.addLabel(3, "");
		return container;
	}

	/**
	 * A scene list, then a source list that holds the sources of the chosen scene. Choosing another
	 * scene clears the source.
	 */
	private void addSceneAndSource(InlineActionContainer container) {
		final String hint = Messages.getString("Obs.error_option_dropdown_listboxes_not_connected");
		ComboBox<String> scenesBox = container.addList(2, String.class, (String) getData(KEY_SCENE), DataStore.getInstance().getObsScenesStrings(), newValue -> {
			// The hint shown without a connection is not a scene.
			if (newValue == null || newValue.equals(hint)) {
				return;
			}
			// The first call comes from setting the stored scene, before the source list exists.
			if (!newValue.equals(getData(KEY_SCENE))) {
				updateData(KEY_SCENE, newValue);
				updateData(KEY_SOURCE, "");
				reloadSources();
			}
			reEvaluateErrorLabel(errorLabel);
		});
		if (scenesBox.getItems().size() < 1 && Tools.isNullOrEmpty((String) getData(KEY_SCENE))) {
			scenesBox.setValue(hint);
		}
		container.addLabel(2, Messages.getString("ObsSourceToggleAction.label_source"));
		sourcesBox = container.addList(2, String.class, (String) getData(KEY_SOURCE), new ArrayList<String>(), newValue -> {
			if (newValue != null) {
				updateData(KEY_SOURCE, newValue);
			}
			reEvaluateErrorLabel(errorLabel);
		});
		reloadSources();
	}

	/**
	 * Fills the source list from the stored scene, matched ignoring case.
	 */
	private void reloadSources() {
		sourcesBox.getItems().clear();
		for (ObsScene scene : DataStore.getInstance().getObsScenes()) {
			if (scene.getName().equalsIgnoreCase((String) getData(KEY_SCENE))) {
				sourcesBox.getItems().addAll(scene.getSources());
			}
		}
		sourcesBox.setValue((String) getData(KEY_SOURCE));
	}

	@Override
	public boolean isValid() {
		if (Tools.isNullOrEmpty((String) getData(KEY_SCENE)) || Tools.isNullOrEmpty((String) getData(KEY_SOURCE))) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty((String) getData(KEY_SCENE))) {
			return Messages.getString("BadAction.obs_no_scene_selected");
		}
		if (Tools.isNullOrEmpty((String) getData(KEY_SOURCE))) {
			return Messages.getString("BadAction.no_obs_source_selected");
		}
		return super.getInvalidMessage();
	}
}
