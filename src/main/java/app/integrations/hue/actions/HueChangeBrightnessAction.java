package app.integrations.hue.actions;

import app.core.api.InlineActionContainer;
import app.frames.Messages;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Raises or lowers the brightness of a Hue light, room or zone by a percentage of the full range
 * (the bridge's 0-254 scale), from where it is now.
 */
public class HueChangeBrightnessAction extends HueBaseAction {

	private static final long serialVersionUID = 6520894226329446406L;

	public static final String TYPE = "HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION";

	private static final String KEY_CHANGE = "kV";

	public HueChangeBrightnessAction() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_hue_change_brightness"));
		addData(KEY_CHANGE, 10);
	}

	/**
	 * @param change percentage points, -100 to 100
	 */
	public void setChange(int change) {
		updateData(KEY_CHANGE, change);
	}

	public int getChange() {
		return ((Number) getData(KEY_CHANGE)).intValue();
	}

	@Override
	public void doAction() {
		send(new JSONObject().put("bri_inc", Math.round(getChange() * 2.54f)));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		addTarget(container, InlineActionContainer.SECTION_MIDDLE, null);
		addSpinner(container, InlineActionContainer.SECTION_MIDDLE, KEY_CHANGE, -100, 100, 5);
		container.addLabel(InlineActionContainer.SECTION_END, "%");
		return container;
	}

	@Override
	public String getUserDataString() {
		return getSourceName() + " " + (getChange() > 0 ? "+" : "") + getChange() + "%";
	}
}
