package app.categories.input.actions;

import app.categories.input.RawKeyInfo;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Releases the keys that the HoldKeyPressAction with the same id pressed, in reverse order. The
 * button editor keeps its keys in step with the start action (updateHoldPressEndWithId).
 */
public class HoldKeyPressEndAction extends BaseAction {

	private static final long serialVersionUID = -6649427283174118804L;
	public static final String TYPE = "HOLD_KEY_PRESS_END_ACTION";

	private static final String KEY_ID = "kId";
	private static final String KEY_KEYS = "kK";

	private ArrayList<RawKeyInfo> keys = new ArrayList<>();

	public HoldKeyPressEndAction() {
		this("", new ArrayList<>());
	}

	/**
	 * @param id the id of the start action
	 * @param keys the keys, in the order they were pressed
	 */
	public HoldKeyPressEndAction(String id, ArrayList<RawKeyInfo> keys) {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Release keys");
		setInfo("kColorIndex", 4);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);

		addData(KEY_ID, id);
		this.keys.addAll(keys);
	}

	@Override
	public void doAction() {
		RawKeyInfo.releaseKeys(keys);
	}

	public String getId() {
		return (String) getData(KEY_ID);
	}

	/**
	 * @return the live list of keys
	 */
	public ArrayList<RawKeyInfo> getKeysToPress() {
		return keys;
	}

	public void addKeyValue(RawKeyInfo key) {
		keys.add(key);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		json.put(KEY_KEYS, RawKeyInfo.toJsonString(keys));
		return json;
	}

	@Override
	public void fromJsonString(String jsonString) {
		super.fromJsonString(jsonString);
		keys = RawKeyInfo.fromJsonString(new JSONObject(jsonString).optString(KEY_KEYS, ""));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("HoldKeyPressEndAction.label_release"));
		container.addLabelDark(InlineActionContainer.SECTION_END, RawKeyInfo.describe(keys));
		return container;
	}
}
