package app.core.themes;

import java.awt.Color;

/**
 * Holds the colour theme of the editors. Every action row, indent bar and value pill asks
 * {@link #currentTheme} for its colours by a colour index (0 events and if-blocks, 1 logic and
 * repeat, 2 utility, states, run and file, 3 navigation, 4 hold key, 7 media and Windows audio,
 * 9 OBS, 10 Twitch, 12 Philips Hue, ...).
 */
public class ThemeUtil {

	/**
	 * The theme in use. Set from class initialisation, so it is never null.
	 */
	public static Theme currentTheme = createDefaultTheme();

	/**
	 * Loads the theme the program shows. Only the built-in theme exists, so this puts the default
	 * palette in place.
	 */
	public static void loadCurrentTheme() {
		currentTheme = createDefaultTheme();
	}

	private static Theme createDefaultTheme() {
		Color[] primary = new Color[] {
				new Color(0xE6, 0x7E, 0x22), // 0 events, if, else
				new Color(0x8E, 0x44, 0xAD), // 1 logic, timer, repeat
				new Color(0x3F, 0xA4, 0x5B), // 2 utility, states, run, file
				new Color(0x3F, 0x8E, 0xC9), // 3 navigation
				new Color(0xC0, 0x39, 0x2B), // 4 hold key
				new Color(0x16, 0xA0, 0x85), // 5 input
				new Color(0xD3, 0x54, 0x80), // 6 visuals
				new Color(0x5D, 0x6D, 0x7E), // 7 media, Windows audio
				new Color(0x7F, 0x8C, 0x8D), // 8 http
				new Color(0x4A, 0x5A, 0x8C), // 9 OBS
				new Color(0x91, 0x46, 0xFF), // 10 Twitch
				new Color(0x31, 0xC3, 0xA2), // 11 XSplit, Streamlabs
				new Color(0xF0, 0xB4, 0x29), // 12 Philips Hue
				new Color(0x1D, 0xA1, 0xF2), // 13 Twitter
				new Color(0xE8, 0x43, 0x93), // 14 plugins
				new Color(0x95, 0xA5, 0xA6)  // 15 other
		};
		Color[] dark = new Color[] {
				new Color(0xA0, 0x40, 0x00),
				new Color(0x5B, 0x2C, 0x6F),
				new Color(0x2E, 0x6B, 0x3A),
				new Color(0x1F, 0x4E, 0x73),
				new Color(0x7B, 0x24, 0x1C),
				new Color(0x0E, 0x66, 0x55),
				new Color(0x8A, 0x2F, 0x52),
				new Color(0x34, 0x49, 0x5E),
				new Color(0x4D, 0x56, 0x56),
				new Color(0x2C, 0x36, 0x54),
				new Color(0x5C, 0x2D, 0xA8),
				new Color(0x1E, 0x7A, 0x65),
				new Color(0xA6, 0x7A, 0x12),
				new Color(0x0D, 0x6A, 0xA3),
				new Color(0x9B, 0x22, 0x63),
				new Color(0x5F, 0x6A, 0x6A)
		};
		return new Theme(primary, dark);
	}

	/**
	 * A palette of label colours and the darker colours of the value pills beside them. Indexes
	 * beyond the palette wrap around, so every index gets a colour.
	 */
	public static class Theme {

		private final Color[] primaryColors;
		private final Color[] darkColors;

		public Theme(Color[] primaryColors, Color[] darkColors) {
			this.primaryColors = primaryColors;
			this.darkColors = darkColors;
		}

		/**
		 * Returns the label colour for a colour index.
		 *
		 * @param index colour index of the action or block type
		 * @return the colour
		 */
		public Color getPrimaryColor(int index) {
			return primaryColors[Math.floorMod(index, primaryColors.length)];
		}

		/**
		 * Returns the darker colour for a colour index, used behind the values of an action.
		 *
		 * @param index colour index of the action or block type
		 * @return the colour
		 */
		public Color getDarkColor(int index) {
			return darkColors[Math.floorMod(index, darkColors.length)];
		}
	}
}
