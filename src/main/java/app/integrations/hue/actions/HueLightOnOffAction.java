package app.integrations.hue.actions;

import app.core.api.InlineActionContainer;
import app.frames.Messages;
import app.integrations.hue.HueSource;
import app.integrations.hue.PhilipsHueApi;
import app.integrations.hue.PhilipsHueBridge;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Turns a Hue light, room or zone on, off, or to the opposite of what the bridge reports now (a
 * group counts as on when any of its lights is on). On the hold tab the target is on while the
 * button is held and off when it is released.
 */
public class HueLightOnOffAction extends HueBaseAction {

	private static final long serialVersionUID = -2280318836617283560L;

	public static final String TYPE = "HUE_LIGHT_ON_OFF_ACTION";

	public static final int STATE_TOGGLE = 0;
	public static final int STATE_ON = 1;
	public static final int STATE_OFF = 2;

	private static final String KEY_STATE = "kSt";

	public HueLightOnOffAction() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_turn_light_on_off"));
		setInfo(IS_ONHOLD, true);
		addData(KEY_STATE, STATE_TOGGLE);
	}

	public void setState(int state) {
		updateData(KEY_STATE, state);
	}

	public int getState() {
		return ((Number) getData(KEY_STATE)).intValue();
	}

	@Override
	public void doAction() {
		int state = getState();
		if (state == STATE_TOGGLE) {
			Boolean on = isOn();
			if (on == null) {
				return;
			}
			switchTo(!on);
		} else {
			switchTo(state == STATE_ON);
		}
	}

	@Override
	public void doButtonDown() {
		switchTo(true);
	}

	@Override
	public void doButtonUp() {
		switchTo(false);
	}

	private void switchTo(boolean on) {
		send(new JSONObject().put("on", on));
	}

	/**
	 * @return whether the bridge reports the target as on, null when it could not be read
	 */
	private Boolean isOn() {
		PhilipsHueBridge bridge = getBridge();
		if (bridge == null) {
			return null;
		}
		if (getSourceType() == HueSource.TYPE_LIGHT) {
			JSONObject light = PhilipsHueApi.getObject(PhilipsHueApi.getLightUrl(bridge, getSourceId()));
			return light == null ? null : light.getJSONObject("state").getBoolean("on");
		}
		JSONObject group = PhilipsHueApi.getObject(PhilipsHueApi.getGroupUrl(bridge, getSourceId()));
		return group == null ? null : group.getJSONObject("state").getBoolean("any_on");
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> states = new ArrayList<>();
		states.add(Messages.getString("General_toggle"));
		states.add(Messages.getString("HueAction.on"));
		states.add(Messages.getString("HueAction.off"));

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, states.get(getState()), states, value -> updateData(KEY_STATE, Math.max(0, states.indexOf(value))));
		addTarget(container, InlineActionContainer.SECTION_END, null);
		return container;
	}

	@Override
	public Pane getHoldLayout() {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, Messages.getString("HueAction.on_while_held"));
		addTarget(container, InlineActionContainer.SECTION_END, null);
		return container;
	}

	@Override
	public String getUserDataString() {
		String[] states = { Messages.getString("General_toggle"), Messages.getString("HueAction.on"), Messages.getString("HueAction.off") };
		return states[getState()] + " " + getSourceName();
	}
}
