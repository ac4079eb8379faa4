/*
 * Lets undecorated windows be resized by dragging within a 5-pixel band along their edges and
 * corners, within the given minimum and maximum sizes. One ResizeListener per scene filters the
 * mouse events. A mouse move picks the cursor, and that cursor then decides which edges a drag
 * moves. East and south drags use an offset taken when the button is pressed; west and north drags
 * keep the opposite edge fixed by moving the stage. While a resize runs, the window's resized flag
 * is set, and it is cleared after the release. Maximised stages are never resized.
 */
package app.utils;

import app.frames.FlowEditorStage;
import app.frames.TouchButtonStage;
import app.mainscreen.MainStage;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * Lets the user resize undecorated windows by dragging their edges and corners.
 */
public class ResizeHelper {

	/**
	 * Key in the stage properties under which the scene that already has the listener is stored.
	 */
	private static final String PROPERTY_KEY = ResizeHelper.class.getName();

	/**
	 * Width in pixels of the edge that starts a resize.
	 */
	private static final int BORDER = 5;

	/**
	 * Adds the resize behaviour to the stage's scene. Calling it again for the same scene does
	 * nothing.
	 */
	public static void addResizeListener(Stage stage, double minWidth, double minHeight, double maxWidth, double maxHeight) {
		Scene scene = stage.getScene();
		// Compared by identity, so if the stage gets a new scene, the new scene gets its own
		// listener.
		if (stage.getProperties().get(PROPERTY_KEY) == scene) {
			return;
		}
		stage.getProperties().put(PROPERTY_KEY, scene);

		ResizeListener listener = new ResizeListener(stage, minWidth, minHeight, maxWidth, maxHeight);
		// Filters see events before the controls under the mouse, which lets a resize drag be
		// consumed before a control reacts to it.
		scene.addEventFilter(MouseEvent.MOUSE_MOVED, listener);
		scene.addEventFilter(MouseEvent.MOUSE_PRESSED, listener);
		scene.addEventFilter(MouseEvent.MOUSE_DRAGGED, listener);
		scene.addEventFilter(MouseEvent.MOUSE_RELEASED, listener);
		scene.addEventFilter(MouseEvent.MOUSE_EXITED_TARGET, listener);
	}

	/**
	 * The window's flag that tells its OK, Cancel and close buttons to ignore the click that ends a
	 * resize, or null for windows without one.
	 */
	private static AtomicBoolean getResizedFlag(Stage stage) {
		if (stage instanceof MainStage) {
			return ((MainStage) stage).isStagedResized;
		} else if (stage instanceof TouchButtonStage) {
			return ((TouchButtonStage) stage).isStagedResized;
		} else if (stage instanceof FlowEditorStage) {
			return ((FlowEditorStage) stage).isStagedResized;
		}
		return null;
	}

	private static class ResizeListener implements EventHandler<MouseEvent> {

		private final Stage stage;
		private final double minWidth;
		private final double minHeight;
		private final double maxWidth;
		private final double maxHeight;

		/**
		 * Holds the edge being dragged. Only move and exit events change it, so a drag keeps the
		 * edge it started on even when the mouse leaves the band.
		 */
		private Cursor cursor = Cursor.DEFAULT;
		private boolean isResizing = false;
		private double startX = 0;
		private double startY = 0;

		ResizeListener(Stage stage, double minWidth, double minHeight, double maxWidth, double maxHeight) {
			this.stage = stage;
			this.minWidth = minWidth;
			this.minHeight = minHeight;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}

		@Override
		public void handle(MouseEvent event) {
			EventType<? extends MouseEvent> type = event.getEventType();
			Scene scene = stage.getScene();

			if (stage.isMaximized()) {
				if (type == MouseEvent.MOUSE_MOVED) {
					scene.setCursor(Cursor.DEFAULT);
				}
				return;
			}

			double mouseX = event.getSceneX();
			double mouseY = event.getSceneY();
			double sceneWidth = scene.getWidth();
			double sceneHeight = scene.getHeight();

			if (type == MouseEvent.MOUSE_MOVED) {
				cursor = getCursorAt(mouseX, mouseY, sceneWidth, sceneHeight);
				scene.setCursor(cursor);

			} else if (type == MouseEvent.MOUSE_EXITED || type == MouseEvent.MOUSE_EXITED_TARGET) {
				// With the button held the edge is kept, so a fast drag that leaves the scene
				// still resizes.
				if (!event.isPrimaryButtonDown()) {
					cursor = Cursor.DEFAULT;
					scene.setCursor(Cursor.DEFAULT);
				}

			} else if (type == MouseEvent.MOUSE_PRESSED) {
				// Distance from the mouse to the right and bottom edges. For example, 800 wide
				// pressed at x 797 gives startX 3, and dragging to x 850 gives width 853.
				startX = stage.getWidth() - mouseX;
				startY = stage.getHeight() - mouseY;

			} else if (type == MouseEvent.MOUSE_DRAGGED) {
				// A drag that does not start on an edge goes on, unconsumed, to the controls.
				if (cursor == Cursor.DEFAULT) {
					return;
				}
				if (!isResizing) {
					isResizing = true;
					AtomicBoolean flag = getResizedFlag(stage);
					if (flag != null) {
						flag.set(true);
					}
				}
				resize(event, mouseX, mouseY);
				event.consume();

			} else if (type == MouseEvent.MOUSE_RELEASED) {
				if (isResizing) {
					isResizing = false;
					// Cleared after this release has reached the button under the mouse, so only
					// the click that ends the resize is ignored.
					AtomicBoolean flag = getResizedFlag(stage);
					if (flag != null) {
						Platform.runLater(() -> flag.set(false));
					}
				}
			}
		}

		private Cursor getCursorAt(double x, double y, double width, double height) {
			boolean left = x < BORDER;
			// Scene width 400 makes x values above 395 count as the right edge; corners are
			// checked first, so they win over single edges.
			boolean right = x > width - BORDER;
			boolean top = y < BORDER;
			boolean bottom = y > height - BORDER;

			if (left && top) {
				return Cursor.NW_RESIZE;
			} else if (left && bottom) {
				return Cursor.SW_RESIZE;
			} else if (right && top) {
				return Cursor.NE_RESIZE;
			} else if (right && bottom) {
				return Cursor.SE_RESIZE;
			} else if (left) {
				return Cursor.W_RESIZE;
			} else if (right) {
				return Cursor.E_RESIZE;
			} else if (top) {
				return Cursor.N_RESIZE;
			} else if (bottom) {
				return Cursor.S_RESIZE;
			}
			return Cursor.DEFAULT;
		}

		private void resize(MouseEvent event, double mouseX, double mouseY) {
			boolean west = cursor == Cursor.W_RESIZE || cursor == Cursor.NW_RESIZE || cursor == Cursor.SW_RESIZE;
			boolean east = cursor == Cursor.E_RESIZE || cursor == Cursor.NE_RESIZE || cursor == Cursor.SE_RESIZE;
			boolean north = cursor == Cursor.N_RESIZE || cursor == Cursor.NW_RESIZE || cursor == Cursor.NE_RESIZE;
			boolean south = cursor == Cursor.S_RESIZE || cursor == Cursor.SW_RESIZE || cursor == Cursor.SE_RESIZE;

			if (east) {
				stage.setWidth(clamp(mouseX + startX, minWidth, maxWidth));
			} else if (west) {
				// Screen coordinates are used because moving the stage also shifts its scene
				// coordinates. For example, with the right edge at 1000, minimum 400 and the mouse
				// at 700, the width is clamped up from 300 to 400 and x becomes 600.
				double right = stage.getX() + stage.getWidth();
				double newWidth = clamp(right - event.getScreenX(), minWidth, maxWidth);
				stage.setX(right - newWidth);
				stage.setWidth(newWidth);
			}

			if (south) {
				stage.setHeight(clamp(mouseY + startY, minHeight, maxHeight));
			} else if (north) {
				double bottom = stage.getY() + stage.getHeight();
				double newHeight = clamp(bottom - event.getScreenY(), minHeight, maxHeight);
				stage.setY(bottom - newHeight);
				stage.setHeight(newHeight);
			}
		}

		private static double clamp(double value, double min, double max) {
			// The minimum is applied last, so it wins when it is larger than the maximum.
			return Math.max(min, Math.min(max, value));
		}
	}
}
