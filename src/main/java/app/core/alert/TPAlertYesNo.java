package app.core.alert;

import app.frames.Messages;
import app.utils.ImagePool;

import java.awt.MouseInfo;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Region;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class TPAlertYesNo extends Alert {

	/*
	 * Creates a custom Touch Portal YesNo Alert, appearing on the display the mouse is currently on.
	 */
	public TPAlertYesNo(String msg) {
		super(AlertType.CONFIRMATION, msg, ButtonType.YES, ButtonType.NO);
		getDialogPane().getStylesheets().add("dialogs.css");
		initStyle(StageStyle.UNDECORATED);
		setWidth(400);
		setHeaderText(Messages.getString("General_msg_question_title"));
		setContentText(msg);
		getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		Stage stage = (Stage) getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
		// Must come after setWidth(400), because the centering offset assumes that width.
		setLocationScreenAware();
	}

	/*
	 * Shows the alert, waits for it to close and returns whether Yes was chosen.
	 */
	public boolean showAndWaitForResult() {
		showAndWait();
		// Any close other than Yes, including No, gives false.
		if (getResult() == ButtonType.YES) {
			return true;
		}
		return false;
	}

	/*
	 * Opens the window on the screen where the mouse is currently at.
	 */
	private void setLocationScreenAware() {

		double x = MouseInfo.getPointerInfo().getLocation().x;
		double y = MouseInfo.getPointerInfo().getLocation().y;

		try {
			// Picks the screen that overlaps a 100×100 area at the AWT pointer position. If none
			// matches, get(0) throws and the window keeps its default position.
			Screen screen = Screen.getScreensForRectangle(x, y, 100, 100).get(0);
			// 200 is half of the 400 width. For example, a screen at minX 1920 with width 1920
			// gives x = 1920 + 960 − 200 = 2680.
			double offsetX = 200;
			double offsetY = 100;
			double newLocX = screen.getBounds().getMinX() + screen.getBounds().getWidth() * 0.5 - offsetX;
			double newLocY = screen.getBounds().getMinY() + screen.getBounds().getHeight() * 0.5 - offsetY;
			setX(newLocX);
			setY(newLocY);
		} catch (Exception e) {
			System.out.println("Error TPAlert screen aware: " + e.getMessage());
		}

	}

}
