package app.categories.input.actions;

import app.categories.input.RawKeyInfo;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Presses a key combination, e.g. Ctrl + Shift + A: the keys go down in order and come up in
 * reverse order. On the hold slot the keys stay down while the button is held. Made and edited by
 * AddKeyPressActionStage, or by AddKeyPressActionV2Stage when the keys were recorded as typed.
 */
public class KeyPressAction extends BaseAction {

	public static final String TYPE = "KEY_PRESS_ACTION";

	private static final String KEY_KEYS = "kK";
	private static final String KEY_RECORDED = "kV2";

	public KeyPressAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Key Press");
		setInfo("kColorIndex", 5);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", true);
		setInfo("kIsOnHoldReady", true);
		addData(KEY_KEYS, "[]");
		addData(KEY_RECORDED, false);
	}

	/**
	 * @param keys the keys in the order they are pressed
	 * @param isRecorded true when AddKeyPressActionV2Stage recorded them, so that stage edits them
	 */
	public void setKeys(ArrayList<RawKeyInfo> keys, boolean isRecorded) {
		updateData(KEY_KEYS, RawKeyInfo.toJsonString(keys));
		updateData(KEY_RECORDED, isRecorded);
	}

	public ArrayList<RawKeyInfo> getKeys() {
		return RawKeyInfo.fromJsonString((String) getData(KEY_KEYS));
	}

	public boolean isRecorded() {
		return (Boolean) getData(KEY_RECORDED);
	}

	@Override
	public void doAction() {
		ArrayList<RawKeyInfo> keys = getKeys();
		RawKeyInfo.pressKeys(keys);
		RawKeyInfo.releaseKeys(keys);
	}

	@Override
	public void doButtonDown() {
		RawKeyInfo.pressKeys(getKeys());
	}

	@Override
	public void doButtonUp() {
		RawKeyInfo.releaseKeys(getKeys());
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("KeyPressAction.press_keys"));
		container.addLabelDark(3, RawKeyInfo.describe(getKeys()));
		return container;
	}

	@Override
	public Pane getHoldLayout() {
		return getActionLayout(10, 0, 0, 10, 10);
	}

	@Override
	public boolean isValid() {
		if (getKeys().isEmpty()) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getKeys().isEmpty()) {
			return Messages.getString("KeyPressAction.error_no_keys");
		}
		return super.getInvalidMessage();
	}
}
