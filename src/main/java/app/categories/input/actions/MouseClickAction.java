/*
 * Performs a mouse click at fixed screen coordinates through java.awt.Robot, with the position,
 * button and click count kept in the action data. doAction moves the pointer once and then presses
 * and releases the button the stored number of times; getActionLayout shows the same values as
 * labels.
 */
package app.categories.input.actions;

import app.categories.input.RawKeyInfo;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import java.awt.Robot;
import java.awt.event.InputEvent;

import javafx.scene.layout.Pane;

/**
 * Moves the mouse to a screen position and clicks a button there, once or twice. Made and edited
 * by AddMouseClickActionStage.
 */
public class MouseClickAction extends BaseAction {

	public static final String TYPE = "MOUSE_CLICK_ACTION";
	/**
	 * These numbers are passed straight to InputEvent.getMaskForButton, where 1, 2 and 3 are the
	 * left, middle and right buttons.
	 */
	public static final int BUTTON_LEFT = 1;
	public static final int BUTTON_MIDDLE = 2;
	public static final int BUTTON_RIGHT = 3;

	private static final String KEY_X = "kX";
	private static final String KEY_Y = "kY";
	private static final String KEY_BUTTON = "kB";
	private static final String KEY_CLICKS = "kC";

	public MouseClickAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Mouse Click");
		setInfo("kColorIndex", 5);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", true);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_X, 0);
		addData(KEY_Y, 0);
		addData(KEY_BUTTON, BUTTON_LEFT);
		addData(KEY_CLICKS, 1);
	}

	/**
	 * @param x screen x in pixels
	 * @param y screen y in pixels
	 * @param button BUTTON_LEFT, BUTTON_MIDDLE or BUTTON_RIGHT
	 * @param clicks 1 for a click, 2 for a double click
	 */
	public void setClick(int x, int y, int button, int clicks) {
		updateData(KEY_X, x);
		updateData(KEY_Y, y);
		updateData(KEY_BUTTON, button);
		updateData(KEY_CLICKS, clicks);
	}

	public int getX() {
		// Read through Number, so any numeric type stored under the key gives an int.
		return ((Number) getData(KEY_X)).intValue();
	}

	public int getY() {
		return ((Number) getData(KEY_Y)).intValue();
	}

	public int getButton() {
		return ((Number) getData(KEY_BUTTON)).intValue();
	}

	public int getClicks() {
		return ((Number) getData(KEY_CLICKS)).intValue();
	}

	@Override
	public void doAction() {
		Robot robot = RawKeyInfo.createRobot();
		if (robot == null) {
			return;
		}
		// A button number the platform does not know makes getMaskForButton throw
		// IllegalArgumentException.
		int mask = InputEvent.getMaskForButton(getButton());
		// The pointer moves once, so every click of a double click lands on the same point.
		robot.mouseMove(getX(), getY());
		// With clicks 2 this makes two press and release pairs; zero or less only moves the
		// pointer.
		for (int i = 0; i < getClicks(); i++) {
			robot.mousePress(mask);
			robot.mouseRelease(mask);
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		String button;
		switch (getButton()) {
			case BUTTON_MIDDLE:
				button = Messages.getString("MouseClickAction.middle_button");
				break;
			case BUTTON_RIGHT:
				button = Messages.getString("MouseClickAction.right_button");
				break;
			// Covers BUTTON_LEFT and any other stored value, which is shown as the left button.
			default:
				button = Messages.getString("MouseClickAction.left_button");
				break;
		}
		InlineActionContainer container = new InlineActionContainer(this);
		// Any click count above 1 is labelled as a double click.
		container.addLabel(1, Messages.getString(getClicks() > 1 ? "MouseClickAction.double_click" : "MouseClickAction.click"));
		container.addLabelDark(2, button);
		container.addLabel(3, Messages.getString("MouseClickAction.at") + " " + getX() + ", " + getY());
		return container;
	}
}
