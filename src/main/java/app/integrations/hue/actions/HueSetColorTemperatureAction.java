package app.integrations.hue.actions;

import app.core.api.InlineActionContainer;
import app.frames.Messages;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Sets the white colour temperature of a Hue light, room or zone. The temperature is chosen in
 * Kelvin and sent in mired (one million divided by Kelvin), limited to the 153-500 mired the
 * bridge accepts.
 */
public class HueSetColorTemperatureAction extends HueBaseAction {

	private static final long serialVersionUID = -8404151360937765002L;

	public static final String TYPE = "HUE_LIGHT_SET_COLOR_TEMPERATURE_ACTION";

	private static final String KEY_KELVIN = "kV";

	public HueSetColorTemperatureAction() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_hue_set_color_temp"));
		addData(KEY_KELVIN, 4000);
	}

	public int getKelvin() {
		return ((Number) getData(KEY_KELVIN)).intValue();
	}

	/**
	 * @return the temperature in mired, 153 to 500
	 */
	public static int toMired(int kelvin) {
		int mired = Math.round(1000000f / Math.max(1, kelvin));
		return Math.max(153, Math.min(500, mired));
	}

	@Override
	public void doAction() {
		send(new JSONObject().put("ct", toMired(getKelvin())));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		addTarget(container, InlineActionContainer.SECTION_MIDDLE, null);
		addSpinner(container, InlineActionContainer.SECTION_MIDDLE, KEY_KELVIN, 2000, 6500, 100);
		container.addLabel(InlineActionContainer.SECTION_END, "K");
		return container;
	}

	@Override
	public String getUserDataString() {
		return getSourceName() + " " + getKelvin() + "K";
	}
}
