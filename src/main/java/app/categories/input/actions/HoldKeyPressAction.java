package app.categories.input.actions;

import app.categories.input.RawKeyInfo;
import app.core.api.Api;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Presses keys down and keeps them down while the actions after it run, until the
 * HoldKeyPressEndAction with the same id releases them. Both are added together by
 * AddHoldKeyPressActionStage.
 */
public class HoldKeyPressAction extends BaseAction {

	private static final long serialVersionUID = 5734391877108946530L;
	public static final String TYPE = "HOLD_KEY_PRESS_ACTION";

	private static final String KEY_ID = "kId";
	private static final String KEY_KEYS = "kK";

	private ArrayList<RawKeyInfo> keys = new ArrayList<>();

	/**
	 * Set by the editors: 30 means no end action with this id exists, 0 means it has one.
	 */
	private int errorCode = 0;

	public HoldKeyPressAction() {
		this(Api.getUniqueId(), new ArrayList<>());
	}

	/**
	 * @param id the id shared with the end action
	 * @param keys the keys, in the order they are pressed
	 */
	public HoldKeyPressAction(String id, ArrayList<RawKeyInfo> keys) {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Hold keys");
		setInfo("kColorIndex", 4);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", true);
		setInfo("kIsOnHoldReady", false);

		addData(KEY_ID, id);
		this.keys.addAll(keys);
	}

	@Override
	public void doAction() {
		RawKeyInfo.pressKeys(keys);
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

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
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
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("HoldKeyPressAction.label_hold"));
		container.addLabelDark(InlineActionContainer.SECTION_END, RawKeyInfo.describe(keys));
		return container;
	}

	@Override
	public boolean isValid() {
		if (errorCode == 30) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (errorCode == 30) {
			return Messages.getString("HoldKeyPressAction.msg_missing_end");
		}
		return super.getInvalidMessage();
	}
}
