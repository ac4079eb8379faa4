package app.integrations.hue.actions;

import app.core.api.InlineActionContainer;
import app.frames.Messages;
import app.utils.ColorUtil;

import javafx.scene.control.ColorPicker;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a Hue light, room or zone on in a colour. The colour is chosen as RGB and sent as a point
 * (x, y) of the CIE colour space, which the bridge fits into what each light can show.
 */
public class HueLightSetColorAction extends HueBaseAction {

	private static final long serialVersionUID = 7446302081585290512L;

	public static final String TYPE = "HUE_LIGHT_SET_COLOR_ACTION";

	private static final String KEY_COLOR = "kC";

	public HueLightSetColorAction() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_set_light_color"));
		addData(KEY_COLOR, "#ffffff");
	}

	/**
	 * @param color "#rrggbb"
	 */
	public void setColor(String color) {
		updateData(KEY_COLOR, color);
	}

	public String getColor() {
		return (String) getData(KEY_COLOR);
	}

	@Override
	public void doAction() {
		java.awt.Color color = java.awt.Color.decode(getColor());
		double[] xy = toXy(color.getRed(), color.getGreen(), color.getBlue());
		send(new JSONObject().put("on", true).put("xy", new JSONArray().put(xy[0]).put(xy[1])));
	}

	/**
	 * Converts an sRGB colour to CIE x and y: the gamma of each channel is undone, the linear
	 * values are turned into X, Y and Z (wide gamut D65 matrix), and x = X / (X + Y + Z),
	 * y = Y / (X + Y + Z), rounded to four decimals. Black gives the white point.
	 */
	public static double[] toXy(int red, int green, int blue) {
		double r = linear(red / 255.0);
		double g = linear(green / 255.0);
		double b = linear(blue / 255.0);
		double x = r * 0.664511 + g * 0.154324 + b * 0.162028;
		double y = r * 0.283881 + g * 0.668433 + b * 0.047685;
		double z = r * 0.000088 + g * 0.072310 + b * 0.986039;
		double sum = x + y + z;
		if (sum == 0) {
			return new double[] { 0.3227, 0.329 };
		}
		return new double[] { Math.round(x / sum * 10000) / 10000.0, Math.round(y / sum * 10000) / 10000.0 };
	}

	private static double linear(double channel) {
		return channel > 0.04045 ? Math.pow((channel + 0.055) / 1.055, 2.4) : channel / 12.92;
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		addTarget(container, InlineActionContainer.SECTION_MIDDLE, null);

		StackPane pickerContainer = new StackPane();
		pickerContainer.setStyle("-fx-background-color: " + ColorUtil.getHexStringFromColor(getColorPrimary()) + ";" + " -fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;");
		ColorPicker picker = new ColorPicker(Color.web(getColor()));
		picker.setOnAction(event -> {
			Color chosen = picker.getValue();
			setColor(String.format("#%02x%02x%02x", (int) Math.round(chosen.getRed() * 255), (int) Math.round(chosen.getGreen() * 255),
					(int) Math.round(chosen.getBlue() * 255)));
		});
		pickerContainer.getChildren().add(picker);
		container.getChildren().add(pickerContainer);
		return container;
	}

	@Override
	public String getUserDataString() {
		return getSourceName() + " " + getColor();
	}
}
