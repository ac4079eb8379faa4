package app.upgrades.model;

import app.frames.Messages;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeOption;
import app.upgrades.UpgradeWarningInfo;

import org.json.JSONObject;

/**
 * The edge graphics upgrade (id 101): a coloured edge around a button or around the page, as a
 * plain outline, a glowing outline or an outline with cut corners. Buttons may also put a
 * background behind their text ("kC"). Sizes are percentages of the smaller side of the button,
 * or of a page cell, so the look keeps its proportions on every device.
 */
public class EdgeGraphicsUpgradeModel extends BaseUpgradeModel {

	public static final int ID = 101;

	private static final int OPTION_OUTLINE = 1;
	private static final int OPTION_GLOW = 2;
	private static final int OPTION_CUT_CORNERS = 3;
	private static final int OPTION_TEXT_BACKGROUND = 4;

	/** Margin around the button, or around the edge of the page. */
	private static final String KEY_MARGIN = "kM";
	/** Text background colour, option 4. */
	private static final String KEY_TEXT_COLOR = "kC";
	private static final String KEY_EDGE_COLOR = "kE";
	private static final String KEY_EDGE_WIDTH = "kW";
	private static final String KEY_ROUNDNESS = "kR";
	private static final String KEY_GLOW = "kG";
	private static final String KEY_CUT = "kK";

	private static final String DEFAULT_EDGE_COLOR = "#ffffffff";
	private static final int DEFAULT_EDGE_WIDTH = 4;
	private static final int DEFAULT_ROUNDNESS = 25;
	private static final int DEFAULT_GLOW = 15;
	private static final int DEFAULT_CUT = 15;

	public EdgeGraphicsUpgradeModel() {
		addOption(withEdge(new UpgradeOption(OPTION_OUTLINE, "EdgeGraphicsUpgradeModel.option_outline", true))
				.addNumberSetting(KEY_ROUNDNESS, "EdgeGraphicsUpgradeModel.setting_roundness", 0, 100, DEFAULT_ROUNDNESS));
		addOption(withEdge(new UpgradeOption(OPTION_GLOW, "EdgeGraphicsUpgradeModel.option_glow", true))
				.addNumberSetting(KEY_ROUNDNESS, "EdgeGraphicsUpgradeModel.setting_roundness", 0, 100, DEFAULT_ROUNDNESS)
				.addNumberSetting(KEY_GLOW, "EdgeGraphicsUpgradeModel.setting_glow", 0, 50, DEFAULT_GLOW));
		addOption(withEdge(new UpgradeOption(OPTION_CUT_CORNERS, "EdgeGraphicsUpgradeModel.option_cut_corners", true))
				.addNumberSetting(KEY_CUT, "EdgeGraphicsUpgradeModel.setting_cut", 5, 45, DEFAULT_CUT));
		addOption(withEdge(new UpgradeOption(OPTION_TEXT_BACKGROUND, "EdgeGraphicsUpgradeModel.option_text_background", false))
				.addNumberSetting(KEY_ROUNDNESS, "EdgeGraphicsUpgradeModel.setting_roundness", 0, 100, DEFAULT_ROUNDNESS)
				.addColorSetting(KEY_TEXT_COLOR, "EdgeGraphicsUpgradeModel.setting_text_background", "#00000099"));
	}

	private static UpgradeOption withEdge(UpgradeOption option) {
		return option.addColorSetting(KEY_EDGE_COLOR, "EdgeGraphicsUpgradeModel.setting_edge_color", DEFAULT_EDGE_COLOR)
				.addNumberSetting(KEY_EDGE_WIDTH, "EdgeGraphicsUpgradeModel.setting_edge_width", 1, 20, DEFAULT_EDGE_WIDTH)
				.addNumberSetting(KEY_MARGIN, "EdgeGraphicsUpgradeModel.setting_margin", 0, 20, 0);
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public String getTitle() {
		return Messages.getString("EdgeGraphicsUpgradeModel.title");
	}

	@Override
	public UpgradeWarningInfo getUpgradeWarningInfo() {
		return new UpgradeWarningInfo(ID, getCurrentOption() == null ? 0 : getCurrentOption().getId(), getTitle(),
				Messages.getString("EdgeGraphicsUpgradeModel.description"));
	}

	/**
	 * The complete background of a button: its fill (a gradient of its colours, none when it is
	 * transparent) with the edge of the option.
	 *
	 * @param direction 2 horizontal, 3 diagonal, otherwise vertical, as for plain buttons
	 * @param radius the largest corner radius, reached at a roundness of 100
	 */
	public static String getBackgroundCssForOption(UpgradeOption option, int width, int height, String startRgba, String endRgba, int direction,
			boolean transparent, double radius) {
		int smallest = Math.min(width, height);
		String fill = transparent ? "transparent" : getGradient(direction, startRgba, endRgba);
		StringBuilder css = new StringBuilder()
				.append("-fx-background-color: ").append(fill).append(";")
				.append("-fx-border-color: ").append(option.getSettingsValue(KEY_EDGE_COLOR, DEFAULT_EDGE_COLOR)).append(";")
				.append("-fx-border-width: ").append(getEdgeWidth(option, smallest)).append("px;");

		if (option.getId() == OPTION_CUT_CORNERS) {
			css.append(getCutCornerShape(option, width, height, smallest));
		} else {
			double cornerRadius = radius * option.getSettingsValue(KEY_ROUNDNESS, DEFAULT_ROUNDNESS) / 100.0;
			css.append("-fx-background-radius: ").append(cornerRadius).append("px;")
					.append("-fx-border-radius: ").append(cornerRadius).append("px;");
		}
		if (option.getId() == OPTION_GLOW) {
			css.append(getGlow(option, smallest));
		}
		return css.toString();
	}

	/**
	 * CSS added to the page screen after its background colour: the edge around the page, drawn
	 * inside the page margin ("kM", a percentage of the smaller side of the field). Empty while the
	 * data names no option of this upgrade.
	 *
	 * @param guData the upgrade data of the page
	 * @param cellWidth width of one grid cell; edge width, corners and glow follow the cell size
	 */
	public static String getPageBackgroundCss(JSONObject guData, int cellWidth, int cellHeight, int fieldWidth, int fieldHeight) {
		EdgeGraphicsUpgradeModel model = new EdgeGraphicsUpgradeModel();
		model.loadData(guData.toString());
		UpgradeOption option = model.getCurrentOption();
		if (option == null) {
			return "";
		}

		int cell = Math.min(cellWidth, cellHeight);
		int inset = (int) (Math.min(fieldWidth, fieldHeight) * option.getSettingsValue(KEY_MARGIN, 0) / 100.0);
		StringBuilder css = new StringBuilder()
				.append("-fx-border-color: ").append(option.getSettingsValue(KEY_EDGE_COLOR, DEFAULT_EDGE_COLOR)).append(";")
				.append("-fx-border-width: ").append(getEdgeWidth(option, cell)).append("px;")
				.append("-fx-border-insets: ").append(inset).append("px;");

		if (option.getId() == OPTION_CUT_CORNERS) {
			css.append(getCutCornerShape(option, fieldWidth, fieldHeight, cell));
		} else {
			double cornerRadius = cell * 0.5 * option.getSettingsValue(KEY_ROUNDNESS, DEFAULT_ROUNDNESS) / 100.0;
			css.append("-fx-border-radius: ").append(cornerRadius).append("px;");
		}
		if (option.getId() == OPTION_GLOW) {
			css.append(getGlow(option, cell));
		}
		return css.toString();
	}

	private static int getEdgeWidth(UpgradeOption option, int smallest) {
		return Math.max(1, (int) Math.round(smallest * option.getSettingsValue(KEY_EDGE_WIDTH, DEFAULT_EDGE_WIDTH) / 100.0));
	}

	private static String getGlow(UpgradeOption option, int smallest) {
		double glow = smallest * option.getSettingsValue(KEY_GLOW, DEFAULT_GLOW) / 100.0;
		return "-fx-effect: dropshadow(gaussian, " + option.getSettingsValue(KEY_EDGE_COLOR, DEFAULT_EDGE_COLOR) + ", " + glow + ", 0.4, 0, 0);";
	}

	/**
	 * An octagon over the whole area, with corners cut by "kK" percent of the smaller side.
	 */
	private static String getCutCornerShape(UpgradeOption option, int width, int height, int smallest) {
		int cut = (int) (smallest * option.getSettingsValue(KEY_CUT, DEFAULT_CUT) / 100.0);
		return "-fx-shape: \"M " + cut + " 0 L " + (width - cut) + " 0 L " + width + " " + cut + " L " + width + " " + (height - cut)
				+ " L " + (width - cut) + " " + height + " L " + cut + " " + height + " L 0 " + (height - cut) + " L 0 " + cut + " Z\";";
	}

	/**
	 * The gradient of a plain button.
	 */
	static String getGradient(int direction, String startRgba, String endRgba) {
		String from;
		if (direction == 2) {
			from = "from 0% 0% to 100% 0%";
		} else if (direction == 3) {
			from = "from 0% 0% to 100% 100%";
		} else {
			from = "from 0% 0% to 0% 100%";
		}
		return "linear-gradient(" + from + ", " + startRgba + ", " + endRgba + ")";
	}
}
