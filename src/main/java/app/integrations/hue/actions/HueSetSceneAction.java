/*
 * Stores a scene id and name and applies the scene to the chosen target. Any source type other
 * than a light sends {"scene": id} for the group. For a light, the scene is read from the bridge
 * by id, and only that light's entry of "lightstates" is put to the light's state URL. The editor
 * list holds the target's scenes by name and is refilled whenever the target changes.
 */
package app.integrations.hue.actions;

import app.core.api.InlineActionContainer;
import app.core.logging.Logger;
import app.frames.Messages;
import app.integrations.hue.HueSource;
import app.integrations.hue.PhilipsHueApi;
import app.integrations.hue.PhilipsHueBridge;
import app.utils.HttpUtils;

import java.util.ArrayList;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Sets a scene stored on the Hue bridge. A room or zone recalls the scene on its group, so every
 * light of the scene takes its stored state. A light takes only its own stored state from the
 * scene, read from the bridge when the action runs.
 */
public class HueSetSceneAction extends HueBaseAction {

	private static final long serialVersionUID = -1200467064958364417L;

	public static final String TYPE = "HUE_SET_SCENE_ACTION";

	private static final String KEY_SCENE_ID = "kSc";
	/**
	 * The name is stored with the id so the summary and the list can show it without asking the
	 * bridge.
	 */
	private static final String KEY_SCENE_NAME = "kScN";

	/**
	 * Set only by getActionLayout. fillScenes and the target callback read it, so they need the
	 * layout built first.
	 */
	private ComboBox<String> sceneCombobox;

	public HueSetSceneAction() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_hue_set_scene"));
		// An empty id means no scene is chosen, and isValid rejects it.
		addData(KEY_SCENE_ID, "");
		addData(KEY_SCENE_NAME, "");
	}

	public void setScene(String sceneId, String sceneName) {
		updateData(KEY_SCENE_ID, sceneId);
		updateData(KEY_SCENE_NAME, sceneName);
	}

	public String getSceneId() {
		return (String) getData(KEY_SCENE_ID);
	}

	public String getSceneName() {
		return (String) getData(KEY_SCENE_NAME);
	}

	@Override
	public void doAction() {
		if (getSourceType() != HueSource.TYPE_LIGHT) {
			send(new JSONObject().put("scene", getSceneId()));
			return;
		}
		PhilipsHueBridge bridge = getBridge();
		if (bridge == null) {
			return;
		}
		JSONObject scene = PhilipsHueApi.getObject(PhilipsHueApi.getSceneUrl(bridge, getSceneId()));
		// Null when the scene could not be read or has no "lightstates". In either case, or when
		// the scene lacks this light, the action logs an error and sends nothing.
		JSONObject lightStates = scene == null ? null : scene.optJSONObject("lightstates");
		if (lightStates == null || !lightStates.has(getSourceId())) {
			Logger.get().logError(Logger.TAG_PHILIPS_HUE, "The scene " + getSceneName() + " does not set the light " + getSourceName());
			return;
		}
		// The light's stored state object goes out unchanged as the PUT body.
		HttpUtils.doPutRequest(PhilipsHueApi.getSetLightStateUrl(bridge, getSourceId()), lightStates.getJSONObject(getSourceId()).toString());
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		addTarget(container, InlineActionContainer.SECTION_MIDDLE, () -> {
			// A scene of the old target may not suit the new one, so the choice is cleared and the
			// list is refilled.
			setScene("", "");
			fillScenes();
			sceneCombobox.setValue("");
		});
		sceneCombobox = container.addList(InlineActionContainer.SECTION_END, String.class, getSceneName(), new ArrayList<String>(), value -> {
			// Scenes are matched by name, and the loop does not stop at a hit, so of several
			// scenes sharing a name the last one is kept.
			for (HueSource scene : getScenes()) {
				if (scene.name.equals(value)) {
					setScene(scene.id, scene.name);
				}
			}
			reEvaluateErrorLabel(errorLabel);
		});
		fillScenes();
		return container;
	}

	private ArrayList<HueSource> getScenes() {
		PhilipsHueBridge bridge = PhilipsHueApi.getBridgeForIp(getBridgeIp());
		// Gives an empty list when no bridge matches the stored IP.
		return bridge == null ? new ArrayList<>() : bridge.getScenesFor(getSourceType(), getSourceId());
	}

	private void fillScenes() {
		sceneCombobox.getItems().clear();
		for (HueSource scene : getScenes()) {
			sceneCombobox.getItems().add(scene.name);
		}
	}

	@Override
	public String getUserDataString() {
		return getSourceName() + ": " + getSceneName();
	}

	@Override
	public boolean isValid() {
		return !getSceneId().isEmpty() && super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getSceneId().isEmpty()) {
			return Messages.getString("HueAction.no_scene_selected");
		}
		return super.getInvalidMessage();
	}
}
