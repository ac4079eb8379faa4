package app.upgrades.model;

import app.core.timeline.TimeLineManager;
import app.core.views.TouchButton;
import app.frames.Messages;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeOption;
import app.upgrades.UpgradeWarningInfo;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.json.JSONObject;

/**
 * The RGB graphics upgrade (id 201): colours that run through the spectrum, on the whole
 * background, on the edge only, or as a gradient of two colours. "kS" is the time of one round
 * in seconds. The animations are registered with the TimeLineManager under the grid cell of their
 * button, or under -1,-1 for the page, so they stop when a button is reset or a page is loaded.
 */
public class RgbGraphicsUpgradeModel extends BaseUpgradeModel {

	public static final int ID = 201;

	private static final int OPTION_COLOR_CYCLE = 1;
	private static final int OPTION_EDGE = 2;
	private static final int OPTION_GRADIENT = 3;

	private static final String KEY_MARGIN = "kM";
	private static final String KEY_SPEED = "kS";
	private static final String KEY_EDGE_WIDTH = "kW";

	private static final int DEFAULT_SPEED = 6;
	private static final int DEFAULT_EDGE_WIDTH = 4;

	/** Hue distance of the second colour of the gradient option. */
	private static final double GRADIENT_HUE_OFFSET = 120;

	/** Node property that holds the animation running on a background. */
	private static final String PROPERTY_ANIMATION = "rgbAnimation";

	/** The animation of the page screen that is shown; a page has one screen at a time. */
	private static Timeline pageAnimation;

	public RgbGraphicsUpgradeModel() {
		addOption(withSpeed(new UpgradeOption(OPTION_COLOR_CYCLE, "RgbGraphicsUpgradeModel.option_color_cycle", true)));
		addOption(withSpeed(new UpgradeOption(OPTION_EDGE, "RgbGraphicsUpgradeModel.option_edge", true))
				.addNumberSetting(KEY_EDGE_WIDTH, "RgbGraphicsUpgradeModel.setting_edge_width", 1, 20, DEFAULT_EDGE_WIDTH));
		addOption(withSpeed(new UpgradeOption(OPTION_GRADIENT, "RgbGraphicsUpgradeModel.option_gradient", true)));
	}

	private static UpgradeOption withSpeed(UpgradeOption option) {
		return option.addNumberSetting(KEY_SPEED, "RgbGraphicsUpgradeModel.setting_speed", 1, 60, DEFAULT_SPEED)
				.addNumberSetting(KEY_MARGIN, "RgbGraphicsUpgradeModel.setting_margin", 0, 20, 0);
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public String getTitle() {
		return Messages.getString("RgbGraphicsUpgradeModel.title");
	}

	@Override
	public UpgradeWarningInfo getUpgradeWarningInfo() {
		return new UpgradeWarningInfo(ID, getCurrentOption() == null ? 0 : getCurrentOption().getId(), getTitle(),
				Messages.getString("RgbGraphicsUpgradeModel.description"));
	}

	/**
	 * Starts the animation of a page on its screen. The screen's style becomes its own CSS followed
	 * by the colours of the moment; the previous page animation is stopped.
	 *
	 * @param guData the upgrade data of the page
	 * @param unused not used for pages
	 * @param target the page screen
	 * @param baseCss the CSS of the screen without the upgrade
	 * @return the CSS of the first colours, to add to the screen's CSS; empty, without an
	 *         animation, while the data names no option of this upgrade
	 */
	public static String createAndStartRgbAnimation(JSONObject guData, StackPane unused, int fieldWidth, int fieldHeight, Pane target, String baseCss) {
		RgbGraphicsUpgradeModel model = new RgbGraphicsUpgradeModel();
		model.loadData(guData.toString());
		UpgradeOption option = model.getCurrentOption();

		if (pageAnimation != null) {
			pageAnimation.stop();
			pageAnimation = null;
		}
		if (option == null) {
			return "";
		}

		int edgeWidth = Math.max(1, (int) Math.round(Math.min(fieldWidth, fieldHeight) * 0.1 * option.getSettingsValue(KEY_EDGE_WIDTH, DEFAULT_EDGE_WIDTH) / 100.0));
		int inset = (int) (Math.min(fieldWidth, fieldHeight) * option.getSettingsValue(KEY_MARGIN, 0) / 100.0);

		pageAnimation = createAnimation(option, hue -> target.setStyle(baseCss + getPageCss(option, hue, edgeWidth, inset)));
		TimeLineManager.getInstance().add(-1, -1, pageAnimation);
		pageAnimation.play();
		return getPageCss(option, 0, edgeWidth, inset);
	}

	/**
	 * Starts the animation of a button on its background, instead of the plain background. A
	 * transparent button keeps no fill; only its edge option shows.
	 *
	 * @param ownerButton the button; a TouchButton on the grid registers its animation with its
	 *            cell
	 * @param direction 2 horizontal, 3 diagonal, otherwise vertical, as for plain buttons
	 */
	public static void createAndStartRgbAnimation(UpgradeOption option, StackPane background, int width, int height, Pane ownerButton,
			boolean transparent, String startRgba, String endRgba, int direction) {
		int smallest = Math.min(width, height);
		int radius = Math.max(1, (int) (smallest * 0.08f));
		int edgeWidth = Math.max(1, (int) Math.round(smallest * option.getSettingsValue(KEY_EDGE_WIDTH, DEFAULT_EDGE_WIDTH) / 100.0));
		String ownFill = transparent ? "transparent" : EdgeGraphicsUpgradeModel.getGradient(direction, startRgba, endRgba);

		stopAnimation(background);
		Timeline animation = createAnimation(option,
				hue -> background.setStyle(getButtonCss(option, hue, transparent, ownFill, direction, radius, edgeWidth)));
		background.getProperties().put(PROPERTY_ANIMATION, animation);
		background.setStyle(getButtonCss(option, 0, transparent, ownFill, direction, radius, edgeWidth));

		if (ownerButton instanceof TouchButton && ((TouchButton) ownerButton).getGridX() >= 0) {
			TouchButton button = (TouchButton) ownerButton;
			TimeLineManager.getInstance().stopAllButtonTimelines(button.getGridX(), button.getGridY());
			TimeLineManager.getInstance().add(button.getGridX(), button.getGridY(), animation);
		}
		animation.play();
	}

	/**
	 * Stops the animation that runs on the background, if any, so another look can take it over.
	 */
	static void stopAnimation(Node background) {
		Object running = background.getProperties().remove(PROPERTY_ANIMATION);
		if (running instanceof Timeline) {
			((Timeline) running).stop();
		}
	}

	private interface HueListener {
		void onHue(double hue);
	}

	/**
	 * One round of the hue, 0 to 360, in "kS" seconds, repeated until stopped.
	 */
	private static Timeline createAnimation(UpgradeOption option, HueListener listener) {
		DoubleProperty hue = new SimpleDoubleProperty(0);
		hue.addListener((observable, oldValue, newValue) -> listener.onHue(newValue.doubleValue()));
		Timeline timeline = new Timeline(
				new KeyFrame(Duration.ZERO, new KeyValue(hue, 0, Interpolator.LINEAR)),
				new KeyFrame(Duration.seconds(option.getSettingsValue(KEY_SPEED, DEFAULT_SPEED)), new KeyValue(hue, 360, Interpolator.LINEAR)));
		timeline.setCycleCount(Animation.INDEFINITE);
		return timeline;
	}

	private static String getButtonCss(UpgradeOption option, double hue, boolean transparent, String ownFill, int direction, int radius, int edgeWidth) {
		String fill;
		String edge = "";
		switch (option.getId()) {
		case OPTION_EDGE:
			fill = ownFill;
			edge = "-fx-border-color: " + getColor(hue) + ";-fx-border-width: " + edgeWidth + "px;-fx-border-radius: " + radius + "px;";
			break;
		case OPTION_GRADIENT:
			fill = transparent ? "transparent" : EdgeGraphicsUpgradeModel.getGradient(direction, getColor(hue), getColor(hue + GRADIENT_HUE_OFFSET));
			break;
		default:
			fill = transparent ? "transparent" : getColor(hue);
			break;
		}
		return "-fx-background-color: " + fill + ";-fx-background-radius: " + radius + "px;" + edge;
	}

	private static String getPageCss(UpgradeOption option, double hue, int edgeWidth, int inset) {
		switch (option.getId()) {
		case OPTION_EDGE:
			return "-fx-border-color: " + getColor(hue) + ";-fx-border-width: " + edgeWidth + "px;-fx-border-insets: " + inset + "px;";
		case OPTION_GRADIENT:
			return "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + getColor(hue) + ", " + getColor(hue + GRADIENT_HUE_OFFSET) + ");";
		default:
			return "-fx-background-color: " + getColor(hue) + ";";
		}
	}

	private static String getColor(double hue) {
		return "hsb(" + Math.round(hue % 360) + ", 85%, 90%)";
	}
}
