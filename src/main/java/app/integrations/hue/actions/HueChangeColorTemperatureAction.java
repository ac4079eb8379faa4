package app.integrations.hue.actions;

import app.core.api.InlineActionContainer;
import app.frames.Messages;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Makes the white of a Hue light, room or zone warmer or cooler, from where it is now, by a number
 * of mired: a positive step is warmer, a negative one cooler. The bridge keeps the result within
 * the range of the lights.
 */
public class HueChangeColorTemperatureAction extends HueBaseAction {

	private static final long serialVersionUID = 3086547412474870531L;

	public static final String TYPE = "HUE_LIGHT_CHANGE_COLOR_TEMPERATURE_ACTION";

	private static final String KEY_CHANGE = "kV";

	public HueChangeColorTemperatureAction() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_hue_change_color_temp"));
		addData(KEY_CHANGE, 25);
	}

	/**
	 * @param change mired, -347 to 347
	 */
	public void setChange(int change) {
		updateData(KEY_CHANGE, change);
	}

	public int getChange() {
		return ((Number) getData(KEY_CHANGE)).intValue();
	}

	@Override
	public void doAction() {
		send(new JSONObject().put("ct_inc", getChange()));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		addTarget(container, InlineActionContainer.SECTION_MIDDLE, null);
		addSpinner(container, InlineActionContainer.SECTION_MIDDLE, KEY_CHANGE, -347, 347, 5);
		container.addLabel(InlineActionContainer.SECTION_END, "mired");
		return container;
	}

	@Override
	public String getUserDataString() {
		return getSourceName() + " " + (getChange() > 0 ? "+" : "") + getChange();
	}
}
