package app.upgrades.model;

import app.frames.Messages;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeOption;
import app.upgrades.UpgradeWarningInfo;

import javafx.scene.layout.StackPane;

/**
 * The retro sci-fi graphics upgrade (id 501), for buttons: control panels with angled corners, a
 * neon edge and a dark fill. The corners are sized by one grid cell, so a button that spans
 * several cells gets the same corners as a single one.
 */
public class RetroSciFiGraphicsUpgradeModel extends BaseUpgradeModel {

	public static final int ID = 501;

	/** Two opposite corners cut. */
	private static final int OPTION_PANEL = 1;
	/** All corners cut, with scan lines. */
	private static final int OPTION_CONSOLE = 2;
	/** Two opposite corners cut, filled with a fading neon light and scan lines. */
	private static final int OPTION_HOLOGRAM = 3;

	private static final String KEY_NEON_COLOR = "kE";
	private static final String KEY_FILL_COLOR = "kF";
	private static final String KEY_CORNER = "kK";
	private static final String KEY_GLOW = "kG";

	private static final String DEFAULT_NEON_COLOR = "#00e5ffff";
	private static final String DEFAULT_FILL_COLOR = "#0a1428e6";
	private static final int DEFAULT_CORNER = 20;
	private static final int DEFAULT_GLOW = 8;

	/** Height of one scan line in pixels. */
	private static final int SCAN_LINE = 4;

	public RetroSciFiGraphicsUpgradeModel() {
		addOption(withPanel(new UpgradeOption(OPTION_PANEL, "RetroSciFiGraphicsUpgradeModel.option_panel", false)));
		addOption(withPanel(new UpgradeOption(OPTION_CONSOLE, "RetroSciFiGraphicsUpgradeModel.option_console", false)));
		addOption(withPanel(new UpgradeOption(OPTION_HOLOGRAM, "RetroSciFiGraphicsUpgradeModel.option_hologram", false)));
	}

	private static UpgradeOption withPanel(UpgradeOption option) {
		return option.addColorSetting(KEY_NEON_COLOR, "RetroSciFiGraphicsUpgradeModel.setting_neon_color", DEFAULT_NEON_COLOR)
				.addColorSetting(KEY_FILL_COLOR, "RetroSciFiGraphicsUpgradeModel.setting_fill_color", DEFAULT_FILL_COLOR)
				.addNumberSetting(KEY_CORNER, "RetroSciFiGraphicsUpgradeModel.setting_corner", 5, 45, DEFAULT_CORNER)
				.addNumberSetting(KEY_GLOW, "RetroSciFiGraphicsUpgradeModel.setting_glow", 0, 30, DEFAULT_GLOW);
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public String getTitle() {
		return Messages.getString("RetroSciFiGraphicsUpgradeModel.title");
	}

	@Override
	public UpgradeWarningInfo getUpgradeWarningInfo() {
		return new UpgradeWarningInfo(ID, getCurrentOption() == null ? 0 : getCurrentOption().getId(), getTitle(),
				Messages.getString("RetroSciFiGraphicsUpgradeModel.description"));
	}

	/**
	 * The complete background of a button. An animation of another graphics upgrade that still
	 * runs on the background is stopped, as this look replaces it.
	 *
	 * @param spanColumns columns the button spans
	 * @param pageButtonMargin space between two cells in pixels
	 */
	public static String getBackgroundCssForOption(UpgradeOption option, int width, int height, int spanColumns, int spanRows, float pageButtonMargin,
			StackPane background) {
		RgbGraphicsUpgradeModel.stopAnimation(background);

		double cellWidth = (width - pageButtonMargin * (Math.max(1, spanColumns) - 1)) / Math.max(1, spanColumns);
		double cellHeight = (height - pageButtonMargin * (Math.max(1, spanRows) - 1)) / Math.max(1, spanRows);
		double cell = Math.max(1, Math.min(cellWidth, cellHeight));
		int corner = (int) (cell * option.getSettingsValue(KEY_CORNER, DEFAULT_CORNER) / 100.0);
		int edge = Math.max(1, (int) Math.round(cell * 0.03));
		double glow = cell * option.getSettingsValue(KEY_GLOW, DEFAULT_GLOW) / 100.0;
		String neon = option.getSettingsValue(KEY_NEON_COLOR, DEFAULT_NEON_COLOR);
		String fill = option.getSettingsValue(KEY_FILL_COLOR, DEFAULT_FILL_COLOR);
		String scanLines = "linear-gradient(from 0px 0px to 0px " + SCAN_LINE + "px, repeat, #ffffff14 50%, transparent 50%)";

		String fills;
		String shape;
		switch (option.getId()) {
		case OPTION_CONSOLE:
			fills = fill + ", " + scanLines;
			shape = getShape(width, height, corner, true);
			break;
		case OPTION_HOLOGRAM:
			fills = fill + ", linear-gradient(from 0% 0% to 0% 100%, " + neon.substring(0, Math.min(7, neon.length())) + "66, transparent), " + scanLines;
			shape = getShape(width, height, corner, false);
			break;
		default:
			fills = fill;
			shape = getShape(width, height, corner, false);
			break;
		}

		return "-fx-background-color: " + fills + ";"
				+ "-fx-border-color: " + neon + ";"
				+ "-fx-border-width: " + edge + "px;"
				+ "-fx-shape: \"" + shape + "\";"
				+ "-fx-effect: dropshadow(gaussian, " + neon + ", " + glow + ", 0.3, 0, 0);";
	}

	/**
	 * @param allCorners true to cut all four corners, false for the top left and bottom right
	 */
	private static String getShape(int width, int height, int corner, boolean allCorners) {
		if (allCorners) {
			return "M " + corner + " 0 L " + (width - corner) + " 0 L " + width + " " + corner + " L " + width + " " + (height - corner)
					+ " L " + (width - corner) + " " + height + " L " + corner + " " + height + " L 0 " + (height - corner) + " L 0 " + corner + " Z";
		}
		return "M " + corner + " 0 L " + width + " 0 L " + width + " " + (height - corner) + " L " + (width - corner) + " " + height
				+ " L 0 " + height + " L 0 " + corner + " Z";
	}
}
