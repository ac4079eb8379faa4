package app.frames;

import app.core.logging.Logger;

import java.awt.MouseInfo;
import java.awt.Point;
import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Base of the application's undecorated dialog windows. It keeps a default and a current size,
 * lets the window be dragged by its title bar and opens it on the screen under the mouse.
 */
public class TPStage extends Stage {

	private double defaultWidth = 0;
	private double defaultHeight = 0;
	private double currentWidth = 0;
	private double currentHeight = 0;
	private double xOffset = 0;
	private double yOffset = 0;

	public TPStage() {
		super();
	}

	/**
	 * The default size is also the smallest size the window may take.
	 */
	public void setDefaultBounds(double width, double height) {
		defaultWidth = width;
		defaultHeight = height;
		setMinWidth(width);
		setMinHeight(height);
	}

	/**
	 * The size to open with, for example a size restored from the settings. Without it the window
	 * opens at its default size.
	 */
	public void setCurrentBounds(double width, double height) {
		currentWidth = width;
		currentHeight = height;
		setWidth(width);
		setHeight(height);
	}

	/**
	 * Allow the window be moved by dragging it at its title bar. The press records the pointer's
	 * offset inside the scene, and each drag keeps that point under the pointer. For example, a
	 * press at scene (40, 10) dragged to screen (500, 300) puts the window at (460, 290).
	 *
	 * @param root The title bar
	 */
	public void setDraggable(final BorderPane root) {
		root.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				xOffset = event.getSceneX();
				yOffset = event.getSceneY();
			}
		});
		root.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				setX(event.getScreenX() - xOffset);
				setY(event.getScreenY() - yOffset);
			}
		});
	}

	/**
	 * Shows the window centred on the screen where the mouse is, shrunk to that screen's usable
	 * area when it is larger. When the pointer position is unknown the primary screen is used.
	 */
	public void showScreenAware() {
		Screen screen = Screen.getPrimary();
		try {
			Point pointer = MouseInfo.getPointerInfo().getLocation();
			List<Screen> screens = Screen.getScreensForRectangle(pointer.x, pointer.y, 100, 100);
			if (!screens.isEmpty()) {
				screen = screens.get(0);
			}
		} catch (Exception e) {
			Logger.get().logError("TPStage screen aware: " + e.getMessage());
		}
		Rectangle2D bounds = screen.getVisualBounds();

		double width = currentWidth > 0 ? currentWidth : defaultWidth;
		double height = currentHeight > 0 ? currentHeight : defaultHeight;
		width = Math.min(width, bounds.getWidth());
		height = Math.min(height, bounds.getHeight());
		setMinWidth(Math.min(getMinWidth(), width));
		setMinHeight(Math.min(getMinHeight(), height));

		setWidth(width);
		setHeight(height);
		setX(bounds.getMinX() + (bounds.getWidth() - width) * 0.5);
		setY(bounds.getMinY() + (bounds.getHeight() - height) * 0.5);
		show();
	}
}
