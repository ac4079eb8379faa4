package app.utils;

import java.awt.Color;

/**
 * Shared colours and conversions between AWT colours, JavaFX colours and CSS hex strings.
 */
public class ColorUtil {

	public static final Color GREY1E1E1E = new Color(0x1E, 0x1E, 0x1E);
	public static final Color GREY282828 = new Color(0x28, 0x28, 0x28);
	/**
	 * Default button background. TouchObject compares against its RGB value to tell an empty
	 * button, so it must stay opaque.
	 */
	public static final Color GREY2F2F2F = new Color(0x2F, 0x2F, 0x2F);

	public static final Color CAT_NAV = new Color(0x3F, 0x8E, 0xC9);
	public static final Color CAT_NAV_DARK = new Color(0x1F, 0x4E, 0x73);
	public static final Color CAT_RUN_DARK = new Color(0x2E, 0x6B, 0x3A);

	public static final Color ACTION_WRITE_TEXT_BACKGROUND = new Color(0x8E, 0x44, 0xAD);
	public static final Color ACTION_WRITE_TEXT_BACKGROUND_LIGHT = new Color(0xB5, 0x7E, 0xCC);

	public static final Color ACTION_BLUE_BACKGROUND = new Color(0x29, 0x80, 0xB9);
	public static final Color ACTION_BLUE_BACKGROUND_DARK = new Color(0x15, 0x43, 0x60);

	public static final Color BACKGROUND_BUTTON_BLUE = new Color(0x34, 0x98, 0xDB);

	/**
	 * Whether a colour is so light that white decorations on it would not be seen.
	 */
	private static final int NEAR_WHITE_THRESHOLD = 220;

	/**
	 * Returns the colour as "#RRGGBB" for use in CSS. A null colour gives "#000000".
	 */
	public static String getHexStringFromColor(Color color) {
		if (color == null) {
			return "#000000";
		}
		return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Returns the colour with its alpha as "#RRGGBBAA" for use in CSS.
	 */
	public static String colorWithAlphaToRgbaHex(Color color) {
		return String.format("#%02X%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}

	/**
	 * Whether every channel of the colour is close to white.
	 */
	public static boolean isCloseProximityToWhite(Color color) {
		return color.getRed() >= NEAR_WHITE_THRESHOLD && color.getGreen() >= NEAR_WHITE_THRESHOLD
				&& color.getBlue() >= NEAR_WHITE_THRESHOLD;
	}

	/**
	 * Converts an AWT colour to a JavaFX colour, alpha included.
	 */
	public static javafx.scene.paint.Color convertAwtColorToJavaFXColor(Color color) {
		return javafx.scene.paint.Color.rgb(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 255.0);
	}

	/**
	 * Converts a JavaFX colour to an AWT colour, opacity included.
	 */
	public static Color convertFromJavaFXColor(javafx.scene.paint.Color color) {
		return new Color((float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(), (float) color.getOpacity());
	}
}
