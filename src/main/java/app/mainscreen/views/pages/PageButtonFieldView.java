package app.mainscreen.views.pages;

import app.categories.navigation.GoToPageAction;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.api.PageManager;
import app.core.api.actions.ActionFactory;
import app.core.api.actions.BaseAction;
import app.core.connection.HandleButtonPressThread;
import app.core.connection.multi.ConnectionManager;
import app.core.objects.ButtonStyle;
import app.core.objects.GridLocation;
import app.core.objects.MultiSelectItem;
import app.core.objects.TemplatePage;
import app.core.objects.TouchObject;
import app.core.views.TouchButton;
import app.frames.Messages;
import app.frames.TouchButtonStage;
import app.integrations.obs.events.OnSourceOutputToIconEvent;
import app.mainscreen.MainStage;
import app.mainscreen.msg.RequestChangePageMsg;
import app.upgrades.UpgradePopup;
import app.upgrades.model.EdgeGraphicsUpgradeModel;
import app.upgrades.model.ProUpgradeModel;
import app.upgrades.model.RgbGraphicsUpgradeModel;
import app.utils.ColorUtil;
import app.utils.FileUtil;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;
import app.utils.PubSub;
import app.utils.Tools;

import com.google.common.io.Files;

import java.awt.Desktop;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.ScaleTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.util.Duration;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

/**
 * Pane that draws a preview of the connected device's screen with the current page's button grid.
 * It handles clicking, dragging, file drops and the right-click menu for editing those buttons.
 */
public class PageButtonFieldView extends Pane {
	
	private Pane previewDeviceScreen;
	
	private PreviewDeviceData previewDevice;
	
	private int buttonSizeSquared;
	private int buttonSizeWidth;
	private int buttonSizeHeight;
	private int buttonSizeSingleColumnWidth;
	private int buttonSizeSingleRowHeight;
	private int buttonHorizontalExtraSpace;
	private int buttonVerticalExtraSpace;
	
	private int groupOffsetX = 0;
	private int groupOffsetY = 0;
	
	
	
	/**
	 * Both grids are fixed at 15 by 15 and indexed [x][y]. Pages are expected to have at most 15
	 * columns and 15 rows; span cells past index 14 are never marked.
	 */
	private boolean[][] gridOccupation = new boolean[15][15];
	/**
	 * For every cell covered by a button, this holds that button's top-left origin cell. Free
	 * cells hold (-1, -1). startDragging reads it so a spanning button is dragged by its origin.
	 */
	private GridLocation[][] base = new GridLocation[15][15];
	
	private Point mouseLocation = new Point();
	private Point originalMouseClickLocation = new Point();
	private AtomicBoolean isSwappingButtons = new AtomicBoolean(false);
	
	private ArrayList<MultiSelectItem> multiCopiedButtons = new ArrayList<MultiSelectItem>();
	
	/**
	 * (-1, -1) means no drag is in progress. Both locations are reset to it after every mouse
	 * release.
	 */
	private GridLocation originTouchButtonLocation = new GridLocation(-1, -1);
	private GridLocation previousDragLocation = new GridLocation(-1, -1);
	/**
	 * Offset from the pressed cell to the origin cell of the button under it; (0, 0) for
	 * single-cell buttons.
	 */
	private GridLocation dragCorrection = new GridLocation(0, 0);
	/**
	 * Lowest and highest row-major index the pointer has reached during the current drag. Buttons
	 * inside this range may have been shifted for the preview and must be put back.
	 */
	private int minDraggedButton;
	private int maxDraggedButton;
	private TouchButton sourceDragTouchButton;
	private TouchObject sourceDragTouchObject;
	
	/**
	 * Per-view clipboards. They stay null until the matching copy menu item is used, and they
	 * outlive page changes.
	 */
	private ArrayList<String> clipboardActions = null;
	private ArrayList<String> clipboardEvents = null;
	private ButtonStyle clipboardButtonStyle = null;
	private TouchObject clipboardButton = null;
	
	private TemplatePage currentPage;
	private int pageOrientation;
	private int currentButtonMargin;
	
	/**
	 * Stores the orientation and page before the rebuild, because updateVisuals() reads both.
	 */
	public void updateVisuals(int orientation, TemplatePage page) {
		pageOrientation = orientation;
		currentPage = page;
		
		updateVisuals();
	}
	
	/**
	 * Rebuilds the whole view from scratch. Steps run in this order: size the preview from the
	 * window, fit it to the device aspect ratio, draw the frame, recreate the screen pane, then
	 * background, graphics upgrade, position and buttons.
	 */
	public void updateVisuals() {
		// Clears old children so the rebuild does not stack a second frame and screen.
		getChildren().clear();
		
		// The preview gets the window size minus the fixed space used by the rest of the main
		// window.
		previewDevice = new PreviewDeviceData(
				MainStage.ref.getWidth() - getWidthNonButtonField(), 
				MainStage.ref.getHeight() - getHeightNonButtonField(), 
				currentPage.getFieldMargin());
		
		JavaFXUtils.setControlSize(this, previewDevice.getAreaWidth(), previewDevice.getAreaHeight());
		
		previewDevice.updateAspectRatioByDeviceResolution(
				Api.deviceConnected.getDeviceButtonFieldWidth(), 
				Api.deviceConnected.getDeviceButtonFieldHeight(), 
				pageOrientation);
		
		/* Draw border device */
		Pane previewDeviceBorderPane = new Pane(); 
		JavaFXUtils.setControlSize(previewDeviceBorderPane, previewDevice.getDeviceWidth(), previewDevice.getDeviceHeight());
		previewDeviceBorderPane.setStyle(new StringBuilder()
				.append("-fx-background-radius: ")
				.append(previewDevice.getDeviceRadius())
				.append("px;")
				.append("-fx-background-color: ")
				.append("linear-gradient(to bottom, #323232, #1a1a1a)" + ";")
				.append("-fx-border-color: ")
				.append("#cecbd2" + ";")
				.append("-fx-border-width: ")
				.append(previewDevice.getDeviceRidge())
				.append("px;")
				.append("-fx-border-radius: ")
				.append(previewDevice.getDeviceRadius())
				.append("px;")
				.toString());
		
		// The frame is placed at the device offset; the screen pane is later placed inside it,
		// shifted further by border and ridge.
		positionInArea(previewDeviceBorderPane, 
				previewDevice.getOffsetHorizontal() + previewDevice.getOffset(), 
				previewDevice.getOffsetVertical() + previewDevice.getOffset(), 
				previewDevice.getDeviceWidth(), previewDevice.getDeviceHeight(), 0, null, HPos.LEFT, VPos.TOP, true);
		
		getChildren().add(previewDeviceBorderPane);
		
		// Has to follow updateAspectRatioByDeviceResolution, because the new screen pane is sized
		// from the adjusted field width and height.
		resetButtonField();
		
		/* Create a default background if no background is configured in page settings */
		String backgroundColor = ColorUtil.getHexStringFromColor(currentPage.getBackgroundColor());
		String cssPreviewScreen = "";
		// A blank or whitespace-only background name counts as no image, so the page colour is
		// used.
		boolean hasBackgroundImage = (currentPage.getBackgroundName() != null && !currentPage.getBackgroundName().trim().isEmpty());
		
		/* Create a default background |OR| Set the background on the previewScreen */
		if (hasBackgroundImage) {
			/* Set an image as background image */
			File bgFile = new File(currentPage.getImagePath());
			// The image is loaded at the field size without keeping its ratio, so it is stretched
			// to fill the screen.
			BackgroundImage bgImage = new BackgroundImage(
					new Image(bgFile.toURI().toString(), previewDevice.getFieldWidth(), previewDevice.getFieldHeight(), false, true), 
					BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, null, null);
			previewDeviceScreen.setBackground(new Background(bgImage));
		} else {
			/* Create background with the page background color */
			cssPreviewScreen = new StringBuilder(cssPreviewScreen)
					.append("-fx-background-color: ")
					.append(backgroundColor)
					.append(";")
					.toString();
		}
		
		/* Gets graphics data from the page configuration */
		switch (currentPage.getGraphicsUpgradeId()) {
		// Id 101 appends CSS from EdgeGraphicsUpgradeModel, using the field size divided by
		// columns and rows as the cell size. Blank upgrade data leaves the CSS unchanged.
		case 101:
			if (!currentPage.getGraphicsUpgradeData().trim().isEmpty()) {
				JSONObject data = new JSONObject(currentPage.getGraphicsUpgradeData());
				// Appended after the background colour, so declarations here win over it.
				cssPreviewScreen = new StringBuilder(cssPreviewScreen)
						.append(EdgeGraphicsUpgradeModel.getPageBackgroundCss(data, 
								previewDevice.getFieldWidth() / currentPage.getColumns(), 
								previewDevice.getFieldHeight() / currentPage.getRows(),
								(int)previewDevice.getFieldWidth(), 
								(int)previewDevice.getFieldHeight()))
						.toString();
			}
			break;
		// Id 201 starts an RGB animation on the screen pane and gets the CSS built so far. Only a
		// non-blank returned start CSS is appended.
		case 201:
			if (!currentPage.getGraphicsUpgradeData().trim().isEmpty()) {
				JSONObject data = new JSONObject(currentPage.getGraphicsUpgradeData());
				/* Create the animation and return its start css */
				String retVal = RgbGraphicsUpgradeModel.createAndStartRgbAnimation(
						data, 
						null, 
						(int)previewDevice.getFieldWidth(), 
						(int)previewDevice.getFieldHeight(), 
						previewDeviceScreen, 
						cssPreviewScreen);
				// A blank result leaves the existing CSS, including the page colour, untouched.
				if (!retVal.trim().isEmpty()) {
					cssPreviewScreen = new StringBuilder(cssPreviewScreen)
							.append(retVal)
							.toString();
				}
			}
			break;
		}
		

		/* Set the css style of the pane */
		previewDeviceScreen.setStyle(cssPreviewScreen);
		
		/* Position the pane on the Api.deviceconnected */
		positionInArea(previewDeviceScreen, 
				previewDevice.getOffsetHorizontal() + previewDevice.getOffset() + previewDevice.getDeviceBorder() + previewDevice.getDeviceRidge(), 
				previewDevice.getOffsetVertical() + previewDevice.getOffset() + previewDevice.getDeviceBorder() + previewDevice.getDeviceRidge(), 
				previewDevice.getFieldWidth(), previewDevice.getFieldHeight(), 0, null, HPos.LEFT, VPos.TOP, true);
		
		// Added after the frame pane so the screen draws on top of it.
		getChildren().add(previewDeviceScreen);
		
		/* Set the buttons on the pane */
		updateButtons(false);
	}
	

	/**
	 * Resets the previewScreen and removes all existing buttons on the screen
	 */
	private void resetButtonField() {
		/* remove old previewScreen from the view stack */
		if (previewDeviceScreen != null) {
			// Each TouchButton is destroyed before the children are cleared, so the old buttons
			// release what they hold before the pane is dropped.
			for (Node node : previewDeviceScreen.getChildren()) {
				if (node instanceof TouchButton) {
					TouchButton btn = (TouchButton)node;
					btn.destroy();
				}
			}
			previewDeviceScreen.getChildren().clear();
			
			previewDeviceScreen.setBackground(null);
			previewDeviceScreen = null;
		}
		
		/* Create a new previewScreen */
		previewDeviceScreen = new Pane();
		// Sized from previewDevice, which must already be updated for the current window and
		// orientation.
		JavaFXUtils.setControlSize(previewDeviceScreen, previewDevice.getFieldWidth(), previewDevice.getFieldHeight());
	}
	
	/**
	 * Recomputes all button sizes and offsets and adds one TouchButton per grid cell. The grid
	 * arrays are rebuilt on every call.
	 */
	private void updateButtons(boolean keepButtons) {
		int columns = currentPage.getColumns();
		int rows = currentPage.getRows();

		/* Clear old grid occupation data */
		for(int i = 0; i < 15; ++i) {
			for(int j = 0; j < 15; ++j) {
				gridOccupation[i][j] = false;
				base[i][j] = null;
				base[i][j] = new GridLocation(-1,-1);
			}
		}
		
		/* Calculate 1% of the width or height, the smallest one we are going to use */
		float onePercent = 0.01f * Math.min(previewDevice.getFieldHeight(), previewDevice.getFieldWidth());
		
		/* Convert the button margin to pixels in the devices width and height */
		if (currentPage.getButtonMargin() > 0d) {
			// The margin is a percentage of the smaller field side, with at least 1 px for any
			// positive setting. For example, 2% of a 480 px side is 9.6, giving 9 px; 0.1% gives
			// 0.48, which is raised to 1 px.
			currentButtonMargin = Math.max(1, (int)((currentPage.getButtonMargin() * onePercent)));
		} else {
			currentButtonMargin = 0;
		}
		
		/* Reset the group offsets */
		groupOffsetX = 0;
		groupOffsetY = 0;

		/* 
		 * buttonSizes contain a size that matches the width and height of a clean portal screen that 
		 * is not shrinked.
		 */
		double fieldMarginDoubled = previewDevice.getFieldMarginCalculated() * 2d;
			
		/* We translate that virtual width and height to real width and height. Depending on the rows */
		buttonSizeHeight = (int)((previewDevice.getFieldHeight() - fieldMarginDoubled - (((double)currentButtonMargin) * ((double)rows - 1))) / rows);
		
		/* The same counts for the x position, so columns.*/
		buttonSizeWidth = (int)((previewDevice.getFieldWidth() - fieldMarginDoubled - (((double)currentButtonMargin) * (columns - 1))) / columns);
		
		/* We use the smallest one as our normal button size */
		buttonSizeSquared = (buttonSizeHeight < buttonSizeWidth ? buttonSizeHeight : buttonSizeWidth);
		
		/* Reset the horizontal extra button spacing, for distributing buttons across screen width */
		buttonHorizontalExtraSpace = 0;
		
		/* Reset the vertical extra button spacing, for distributing buttons across screen height */
		buttonVerticalExtraSpace = 0;		
		// There are three layouts. Grouped squares are centred as one block. Ungrouped squares are
		// spread, with extra space in every gap. Maximized buttons use the separate width and
		// height; ungrouped maximized buttons are centred on the truncation leftover. Maximized
		// grouped buttons get no offset.
		if (!currentPage.shouldMaximizeButtons()) {
			if (currentPage.shouldGroupButtons()) {
				/* The only thing that needs to be corrected here is the TOTAL fieldwidth and fieldheight */
				/* By doing that calculation we end up with the same amount of margin free space on the left and right */
				int totalSize = (int)((buttonSizeSquared * columns) + (currentButtonMargin * (columns - 1)) + fieldMarginDoubled);
				// rest is never negative, since the square size is at most the width-based size.
				// Example: width 800, 5 columns, square 147, margin 9, doubled field margin 20
				// gives 735 + 36 + 20 = 791. rest is then 9 and the offset is 4.
				int rest = (previewDevice.getFieldWidth() - totalSize);
				groupOffsetX = rest / 2;

				totalSize = (int)(buttonSizeSquared * rows + currentButtonMargin * (rows - 1) + fieldMarginDoubled);
				rest = (previewDevice.getFieldHeight() - totalSize);
				groupOffsetY = rest / 2;
			} else {
				/* 
				 * Since we are not maximizing buttons we need to adjust the buttonWidth and buttonHeight in 
				 * such a way that the button keep it's ratio, but the ratio is not 1X1 but 1X2 for instance 
				 */
				
				/* 
				 * The only thing that needs to be corrected here is the TOTAL fieldwidth and fieldheight,
				 * so we are going to start with the columns width. The rest after this calculation is the rest
				 *  over which we need to spread our buttons so we aren't left with empty border space.
				 */
				int totalSize = (int)((buttonSizeSquared * columns) + (currentButtonMargin * (columns - 1)) + fieldMarginDoubled);
				// rest is shared over the columns - 1 gaps, and the remainder is halved into the
				// left offset. Example: rest 9 and 5 columns gives 2 px extra per gap and 1 px
				// left over, so the offset is 0. A single column keeps extra 0 and is centred on
				// the whole rest.
				int rest = (previewDevice.getFieldWidth() - totalSize);
				
				/* If we have too many columns the spreading algorithm will fail, so this is to prevent that. */
				if (columns > 1) {
					/*
					 * We take the amount of free space( remaining ) and divide it by the columns into the amount of 
					 * rows available in the greater part of the screen, so assuming width > height we get that space 
					 * free, above and below buttons, and columns -1 because we spread it between the buttons 
					 * (so before the first and after the last we have half that amount).
					 */
					buttonHorizontalExtraSpace = (rest / (columns - 1));
				}
				
				/* The group offset is the spreaded free space divided by two to get the border free space */
				groupOffsetX = (int)((rest - (buttonHorizontalExtraSpace * (columns - 1))) * 0.5);

				/* Same here, we calculate the total area that is needed by buttons*/
				totalSize = (int)(buttonSizeSquared * rows + currentButtonMargin * (rows - 1) + fieldMarginDoubled);
				// Same spreading for rows: rest / (rows - 1) per gap, and the remainder is halved
				// into the top offset.
				rest = (previewDevice.getFieldHeight() - totalSize);
				
				/* If we have too many rows the spreading algorithm will fail, so this is to prevent that. */
				if (rows > 1) {
					/*
					 * We take the amount of free space( remaining ) and divide it by the rows into the amount of 
					 * rows available in the greater part of the screen, so assuming width > height we get that space 
					 * free, above and below buttons, and rows -1 because we spread it between the buttons 
					 * (so before the first and after the last we have half that amount).
					 */
					buttonVerticalExtraSpace = (rest / (rows - 1));
				}

				/* The group offset is the spreaded free space divided by two to get the border free space */
				groupOffsetY = (int)((rest - (buttonVerticalExtraSpace * (rows - 1))) * 0.5);
			}
		} else {
			// Only the pixels lost when truncating buttonSizeWidth and buttonSizeHeight are left.
			// Example: ceil(800) - (20 + 5 * 148 + 36) = 4, so the offset is 2.
			if (!currentPage.shouldGroupButtons()) {
				/* We are using the full width and height, but there is still some empty space on the bottom and the right */
				
				/* We detect the how much empty space is after maximizing the buttons. */
				double leftOverX = (Math.ceil(previewDevice.getFieldWidth()) - (fieldMarginDoubled + (buttonSizeWidth * columns) + (currentButtonMargin * (columns - 1))));
				groupOffsetX += (int)(leftOverX * 0.5); /* The group offset is half of the remaining free space */

				/* We detect the how much empty space is after maximizing the buttons. */
				double leftOverY = (Math.ceil(previewDevice.getFieldHeight()) - (fieldMarginDoubled + (buttonSizeHeight * rows) + (currentButtonMargin * (rows - 1))));
				groupOffsetY += (int)(leftOverY * 0.5); /* The group offset is half of the remaining free space */
			}
		}

		// Row-major walk. A span reaches only right and down, so a button's origin is always
		// visited before the cells it covers.
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				// Cells already covered by a spanning button, and cells without a TouchObject,
				// fall through to the placeholder branch.
				if ((!gridOccupation[x][y]) && (currentPage.getTouchObject(x, y) != null)) {
					/* Add button */
					int indx = Tools.gridLocationToIndex(new GridLocation(x, y), columns);
					addButtonToView(currentPage.getTouchObject(x, y), x, y, currentButtonMargin, indx, currentPage);
					
					// Every cell of the span is marked occupied and linked to its origin.
					for (int i = 0 ; i < currentPage.getTouchObject(x, y).getSpanColumns(); i++) {
						for (int j = 0; j < currentPage.getTouchObject(x, y).getSpanRows(); j++) {
							// Span cells past the 15 by 15 arrays are not recorded.
							if ((x+i <= 14) && (y+j <= 14)) {
								/* Mark the location as occupied */
								gridOccupation[x+i][y+j] = true;
								/* Save the origin so we can find it quickly from every location */
								base[x+i][y+j].x = x;
								base[x+i][y+j].y = y;
							}
						}
					}
				} else {
					/* Mark this cell as an empty button space */
					TouchButton newButton = new TouchButton();
					// Placeholders are not positioned. They only carry grid coordinates, so every
					// cell has a node that grid lookups can find.
					newButton.setGrid(x, y);
					previewDeviceScreen.getChildren().add(newButton);
				}
			}
		}
	}
	
	/**
	 * Horizontal space of the main window not given to the preview.
	 * getTouchButtonLocationByScreenLocation subtracts 200 of it on the left, so the two must
	 * agree.
	 */
	private int getWidthNonButtonField() {
		return 200 + 204; 
	}
	
	/**
	 * Vertical space outside the preview: 192 px normally, or 222 px while the free message is
	 * shown.
	 */
	private int getHeightNonButtonField() {
		int infobar = 0;
		int titlebar = 36;
		int bottomCon = 36;
		int pageCon = 120;
		int checkbox = 0;
		int safeAreaForMessage = 0;
		
		
		if (MainStage.ref.isFreeMessageShowing()) {
			safeAreaForMessage = 30;
		}
		
		return titlebar + pageCon + bottomCon + infobar + checkbox + safeAreaForMessage;
	}

	/**
	 * Creates, sizes, wires and positions the TouchButton for one origin cell. A null object adds
	 * nothing.
	 */
	private void addButtonToView(TouchObject touchObject, int x, int y, int margin, int indx, TemplatePage page) {
		if (touchObject == null) {
			return;
		}
		
		TouchButton btn = new TouchButton();
		btn.setGrid(x, y);
		
		// A single cell is square unless buttons are maximized; then width and height are sized
		// independently.
		buttonSizeSingleColumnWidth = buttonSizeSquared;
		buttonSizeSingleRowHeight = buttonSizeSquared;
		if (currentPage.shouldMaximizeButtons() ) {
			buttonSizeSingleColumnWidth = buttonSizeWidth;
			buttonSizeSingleRowHeight = buttonSizeHeight;
		}
		
		/* Decide on the width and height of a single button */
		
		/* So first calculate the max size we can get */
		int thisButtonsWidth = buttonSizeSingleColumnWidth;
		int thisButtonsHeight = buttonSizeSingleRowHeight;
		
		/* Now check if this button should be a square or not by the rowSpan , and correct the width and/or height */
		if (touchObject.getSpanColumns() > 1) {
			/* 
			 * Check if the spancolumns is not too big to display. If this value is bigger then allowed(bag input) then 
			 * the selection is limited to the next footer starting of the next row. So by substracing it from the 
			 * max possible size, and comparing it with the given spanColumns, the lowest value is the result. 
			 */
			int max = currentPage.getColumns() - (x + 1);
			// A span is clamped to the columns left to the right. Example: 5 columns, x = 3 and
			// span 4 gives max 1, so the button grows by one cell only.
			int factor = Math.min(touchObject.getSpanColumns() - 1, max);
			// Each extra column adds a cell, the margin and the extra gap space, so the button
			// also covers the gaps. Example: width 147, margin 9, extra 2 and span 3 gives 147 + 2
			// * 158 = 463.
			thisButtonsWidth += (factor * (thisButtonsWidth + (margin) + buttonHorizontalExtraSpace));
		}
		
		if (touchObject.getSpanRows() > 1) {
			/* 
			 * Check if the spanrows is not too big to display. If this value is bigger then allowed(bag input) then 
			 * the selection is limited to the next footer starting of the column position. So by substracing it from 
			 * the max possible size, and comparing it with the given spanrows, the lowest value is the result. 
			 */
			int max = currentPage.getRows() - (y + 1);
			// Rows follow the same rule: the span is clamped to the rows below, and each extra row
			// adds height, margin and vertical extra space.
			int factor = Math.min(touchObject.getSpanRows() - 1, max);
			thisButtonsHeight += (factor * (thisButtonsHeight + (margin) + buttonVerticalExtraSpace));
		}
		
		btn.setVisualsFrom(touchObject, // TouchObject to extract the style and text fields from
				thisButtonsWidth, // The width of the button.
				thisButtonsHeight, //The height of the button
				x, // The location based x position from 0 to max columns (invisible grid ).
				y, // The location based y position from 0 to max rows (invisible grid ).
				true, // If true the button contents( texts and images) will auto scale to the size of the button.
				1d, // The screen ratio
				buttonSizeSingleColumnWidth, // The size of a single button
				currentButtonMargin // The margin between every single button on the device.
		);
		
		/* Now apply the found width and height */
		/* That means the minwidth and minheight and the max should be the same. */
		btn.setPrefSize(thisButtonsWidth, thisButtonsHeight);
		// Min, pref and max are all the same, so the parent layout cannot stretch or shrink the
		// button.
		btn.setMinSize(thisButtonsWidth, thisButtonsHeight);
		btn.setMaxSize(thisButtonsWidth, thisButtonsHeight);
		
		/* ************** */
		/* Events Section */
		/* ************** */

		btn.setOnMouseReleased(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// On macOS the Command (Meta) key takes the role of Ctrl.
				boolean isCtrlDown = event.isControlDown();
				if (OSUtils.isMacOs()) {
					isCtrlDown = event.isMetaDown();
				}
				// A release within 4 px of the press is a click; anything further is handled as
				// the end of a drag.
				boolean isClicked = isMouseEventClicked(event);
				if (isClicked) {
					System.out.println("Clicked");

					// Ends any drag armed by the press, so a click never performs a move.
					isSwappingButtons.set(false);
					
					GridLocation index = new GridLocation(btn.getGridX(), btn.getGridY());
					
					// Right click opens the menu, Ctrl+Shift follows a page link, Ctrl toggles
					// selection, Alt test-fires the button, and a plain click opens the editor.
					if (event.getButton() == MouseButton.SECONDARY) {
						/* 
						 * Secondary Button action(s)
						 */
						showActionsOnButtonWithIndex(index.x, index.y, event);
					} else {
						if (isCtrlDown) {
							if (event.isShiftDown()) {
								/* 
								 * Search for page action references in actions and executes the action
								 */
								gotoPageIfButtonHasPageReference(index.x, index.y);
							} else {
								/* 
								 * Toggle the clicked button
								 */
								TouchObject selectedObject = currentPage.getTouchObject(index.x, index.y);
								selectedObject.toggleSelected();
								// Redrawn at its current size so the selection state shows without
								// a full rebuild.
								btn.setVisualsFrom(selectedObject, (int)btn.getPrefWidth(), (int)btn.getPrefHeight(), x, y, true, 1d, buttonSizeSingleColumnWidth, currentButtonMargin);
							}
						} else {
							if (event.isAltDown()) {
								/* 
								 * Test the clicked button by firing actions
								 */
								int upgradeResult = UpgradePopup.showWarning(
										3, 
										ProUpgradeModel.getProUpgradeWarningInfo(ProUpgradeModel.getOptionIdForTestingButtons())
											.setDetailedMessage(Messages.getString("ProUpgrade.msg_testing_buttons_needs_pro")), 
										true, true);
								// Test-firing only happens when the upgrade warning returns
								// continue.
								if (upgradeResult == UpgradePopup.RESULT_CONTINUE) {
									JSONObject btnData = new JSONObject();
									btnData.put("x", index.x);
									btnData.put("y", index.y);

									// The press is sent as its x/y cell and the page title, on a
									// separate thread.
									HandleButtonPressThread thread = new HandleButtonPressThread(btnData, currentPage.getTitle());
									thread.start();
								}
							} else {
								/* 
								 * Show editor for specific button
								 */
								showTouchObject(btn, index.x, index.y);
							}
						}
					}

				} else {
					System.out.println("Dragged");
					// Only a drag armed in startDragging and released without Ctrl changes the
					// page.
					if (isSwappingButtons.get() && !isCtrlDown ) {
						isSwappingButtons.set(false);
						
						/* We are dragging */
						GridLocation targetLocation = getTouchButtonLocationByScreenLocation((int)event.getScreenX(), (int)event.getScreenY());
						// The pointer cell is shifted by dragCorrection, so a spanning button
						// lands by its origin cell.
						targetLocation.x += dragCorrection.x;
						targetLocation.y += dragCorrection.y;
						
						targetLocation.cropX(0, currentPage.getColumns() -1 , sourceDragTouchObject.getSpanColumns());
						targetLocation.cropY(0, currentPage.getRows() -1, sourceDragTouchObject.getSpanRows());
						
						// Row-major index, y * columns + x. Example: with 5 columns, (2, 1) is 7.
						int childIndexTarget = targetLocation.y * currentPage.getColumns() + targetLocation.x; 
						int childIndexSource = originTouchButtonLocation.y * currentPage.getColumns() + originTouchButtonLocation.x;
						
						// +1 when the target lies after the source in row-major order, -1 when
						// before.
						int directionMultiplyer = 1;
						if (childIndexTarget < childIndexSource) {
							directionMultiplyer = -1;
						}
						
						TouchObject source = currentPage.getTouchObject(originTouchButtonLocation);
						
						// Occupied target: walk from the target back toward the source to the
						// first empty cell. If there is none, the source cell is the hole.
						if (!getTouchButton(targetLocation).isUndefined()) {
							System.out.println("Target location is taken");
							
							/*  Find the first undefined button (EMPTY BUTTON ) */
							int firstEmptyIndex;
							int tmpIndex = childIndexTarget;
							
							System.out.println("Starting index: " + tmpIndex + " - direction multiplier: " + directionMultiplyer);
							
							// With no empty cell found, the source's own cell becomes the hole
							// that the shifted buttons fill.
							firstEmptyIndex = childIndexSource;
							while(tmpIndex != childIndexSource) {
								int nextIndex = tmpIndex + (directionMultiplyer*-1);
								GridLocation nextLocation = getGridLocationByIndex(nextIndex);
								TouchObject next = currentPage.getTouchObject(nextLocation);
								
								if (next.isUndefined()) {
									firstEmptyIndex = nextIndex;
									break;
								}

								tmpIndex = nextIndex;
							}
							
							System.out.println("First empty: " + firstEmptyIndex  );
									
							tmpIndex = firstEmptyIndex;
							/* Copy the circle of TouchObjects inside the page data model */
							while (tmpIndex != childIndexTarget) {
								// Each cell from the hole up to the target takes its neighbour's
								// object, one step toward the target. Example: source 2, target 6,
								// hole 4 gives 4 <- 5, 5 <- 6, then 6 <- source, and cell 2 is
								// cleared. With no hole, 2 <- 3 through 5 <- 6.
								int nextIndex = tmpIndex + directionMultiplyer;
								
								GridLocation currentLocation = getGridLocationByIndex(tmpIndex);
								GridLocation nextLocation = getGridLocationByIndex(nextIndex);
								
								currentPage.updateTouchObject(currentLocation.x, currentLocation.y, currentPage.getTouchObject(nextLocation));
								
								tmpIndex = nextIndex;
							}
							
							currentPage.updateTouchObject(targetLocation.x, targetLocation.y, source);
							// The source cell is cleared only when it was not itself overwritten
							// by the shift.
							if (firstEmptyIndex != childIndexSource) {
								currentPage.updateTouchObject(originTouchButtonLocation.x, originTouchButtonLocation.y, new TouchObject());
							}
							
							// Many cells may have changed, so the whole page is sent to the
							// device. A simple move updates just the two cells.
							currentPage.save();
							ConnectionManager.get().updatePageOnDevice(currentPage);
						} else {
							System.out.println("Target location is undefined");
							/* Just move the button to the target location */
							if ((originTouchButtonLocation.x != targetLocation.x) || (originTouchButtonLocation.y != targetLocation.y)) {
								// A drop on the button's own cell changes nothing.
								System.out.println("Target is different then origin, so we update");
								currentPage.updateTouchObject(targetLocation.x, targetLocation.y, source);
								currentPage.updateTouchObject(originTouchButtonLocation.x, originTouchButtonLocation.y, new TouchObject());
								ConnectionManager.get().updateButton(currentPage, originTouchButtonLocation.x, originTouchButtonLocation.y);
								ConnectionManager.get().updateButton(currentPage, targetLocation.x, targetLocation.y);
								currentPage.save();
							}
						}
						
						// The rebuild also discards every preview translation left from the drag.
						updateVisuals();
					}
				}
				// Drag state is reset after every release, whether it was a click or a drag.
				previousDragLocation =  new GridLocation(-1, -1);
				originTouchButtonLocation = new GridLocation(-1, -1);
				
				event.consume();
			}

		});

		btn.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				originalMouseClickLocation.x = (int)event.getScreenX();
				originalMouseClickLocation.y = (int)event.getScreenY();
				
				boolean isCtrlDown = event.isControlDown();
				if (OSUtils.isMacOs()) {
					isCtrlDown = event.isMetaDown();
				}
				
				// Every left press without Ctrl arms a possible drag. The release decides whether
				// it was a click.
				if (!isCtrlDown && !event.isSecondaryButtonDown()) {
					startDragging(event);
				}
				event.consume();
			}
		});
		
		btn.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				boolean isCtrlDown = event.isControlDown();
				if (OSUtils.isMacOs()) {
					isCtrlDown = event.isMetaDown();
				}
				
				if (!isCtrlDown && !event.isSecondaryButtonDown()) {
					// The cell under the pointer is shifted to the dragged button's origin.
					GridLocation index = getTouchButtonLocationByScreenLocation((int)event.getScreenX(), (int)event.getScreenY());
					index.x += dragCorrection.x;
					index.y += dragCorrection.y;
					
					// Nothing to move when no drag was started.
					if (sourceDragTouchButton == null) {
						return;
					}
					
					index.cropX(0, currentPage.getColumns()-1, sourceDragTouchObject.getSpanColumns());
					index.cropY(0, currentPage.getRows()-1, sourceDragTouchObject.getSpanRows());
					
					// Cell pitch in pixels. It must match the placement formula in addButtonToView
					// so the dragged button snaps onto cells.
					int buttonWithPlusMargin = buttonSizeSingleColumnWidth + (margin + buttonHorizontalExtraSpace);
					int buttonHeightPlusMargin = buttonSizeSingleRowHeight + (margin + buttonVerticalExtraSpace);
					int fieldMargin = (int)(currentPage.getFieldMargin() * previewDevice.getOnePercent());
					
					int offsetx = (index.x * buttonWithPlusMargin) + fieldMargin;
					int offsety = (index.y * buttonHeightPlusMargin) + fieldMargin;
					
					offsetx += groupOffsetX;
					offsety += groupOffsetY;
					

					// The dragged button follows the pointer cell by cell, not pixel by pixel.
					if (!index.isNotSet()) {
						sourceDragTouchButton.setLayoutX(offsetx);
						sourceDragTouchButton.setLayoutY(offsety);
						
						// Neighbour previews are only recomputed when the pointer enters a new
						// cell.
						if (!index.isSame(previousDragLocation)) {
							if (!previousDragLocation.isNotSet()) {
								// There is nothing to compare on the first move, because
								// previousDragLocation is still unset.
								int childIndexTarget = index.y * currentPage.getColumns() + index.x;
								int childIndexSource = originTouchButtonLocation.y * currentPage.getColumns() + originTouchButtonLocation.x;
								
								// The visited range only grows during a drag, so buttons the
								// pointer has passed over can still be reset.
								if (childIndexTarget < minDraggedButton) {
									minDraggedButton = childIndexTarget;
								}
								if (childIndexTarget > maxDraggedButton){
									maxDraggedButton = childIndexTarget;
								}
								
								// The preview shift stops at the nearest empty cell between target
								// and source, the same hole the release handler uses.
								int lastSmallest = minDraggedButton;
								int lastHighest = maxDraggedButton;
								
								if (childIndexTarget > childIndexSource) {
									for(int i  = childIndexTarget; i>childIndexSource; i--) {
										GridLocation btnLocation = getGridLocationByIndex(i);
										TouchButton button = getTouchButton(btnLocation);
										if (button.isUndefined()) {
											lastSmallest = i;
											break;
										}
									}
								} else if (childIndexTarget < childIndexSource) {
									for(int i  = childIndexTarget; i < childIndexSource; i++) {
										GridLocation btnLocation = getGridLocationByIndex(i);
										TouchButton button = getTouchButton(btnLocation);
										if (button.isUndefined()) {
											lastHighest = i;
											break;
										}
									}
								}
								
								// Reset all buttons here so we have no unexpected outcome
								if (getTouchButton(index).isUndefined()) {
									// Empty target: nothing shifts, so every button goes back to
									// its home position. Indices past the page's cells find no
									// button, hence the null check.
									for(int i = 0; i<226; i++) {
										
										GridLocation btnLocation = getGridLocationByIndex(i);
										TouchButton button = getTouchButton(btnLocation);
										if (button != null) {
											button.resetTranslation();
										}
									}
								} else {
									// Inside the visited range, buttons outside the
									// source-to-target stretch return home. Buttons inside it
									// slide one cell toward the source, mirroring the shift
									// applied on release.
									for(int i  = lastSmallest; i <lastHighest+1; i++) {
										
										GridLocation btnLocation = getGridLocationByIndex(i);
										TouchButton button = getTouchButton(btnLocation);
										
										if ((i >= minDraggedButton) && (i <= maxDraggedButton)) {
											if (((i < childIndexSource) && (i<childIndexTarget) ) || ((i > childIndexSource) && (i>childIndexTarget))) {
												button.resetTranslation();
											} else {
												if (childIndexSource > childIndexTarget) {
													if (i<childIndexSource) {
														GridLocation btnLocationForward = getGridLocationByIndex(i+1);
														int newX = (btnLocationForward.x * buttonWithPlusMargin) + fieldMargin;
														int newY = (btnLocationForward.y * buttonHeightPlusMargin) + fieldMargin;
														newX += groupOffsetX;
														newY += groupOffsetY;
														button.moveTo(newX, newY);
													}
												} else {
													if (childIndexSource < childIndexTarget) {
														if (i>childIndexSource) {
															GridLocation btnLocationBack = getGridLocationByIndex(i-1);
															int newX = (btnLocationBack.x * buttonWithPlusMargin) + fieldMargin;
															int newY = (btnLocationBack.y * buttonHeightPlusMargin) + fieldMargin;
															newX += groupOffsetX;
															newY += groupOffsetY;
															button.moveTo(newX, newY);
														}
													}
												}
											}
										}
									}
								}
							}
						}

						// Remembered so the next move event can tell whether the cell changed.
						previousDragLocation.copyFrom(index);
					} else {
						System.out.println("Target location is EMPTY");
					}
					event.consume();
				} else {
					event.consume();
				}
			}

		});
		
		btn.enableDrop();
		// Dropping an image file offers to use it as this button's icon.
		btn.setListener(new TouchButton.DropListener() {
			@Override
			public void onFileDrop(String filepath, TouchButton self) {
				/* Ask for permission to copy the original image to the images diretory */
				if ((filepath.toLowerCase().contains(".png") || filepath.toLowerCase().contains(".jpg") || filepath.toLowerCase().contains(".gif")) 
						&& MessageUtil.showYesNoMessage(Messages.getString("MainFrame.Message_would_you_use_dropped_file_as_new_icon_image_for_button"))) {
					// The button is edited on a copy so setAndSaveTouchObject can compare it with
					// the stored one.
					TouchObject copyOfOrigin = currentPage.getTouchObject(x, y).copy(false);
					// Files already inside the icons directory are not copied again; nothing
					// changes for them.
					if (!filepath.contains(Api.getIconsDir())) {
						/* Generate a filename based on the current time */
						boolean resizeIcon = true;
						// PNG is the default; .jpg and .gif come from a lowercased check. GIFs are
						// copied unchanged, everything else is scaled.
						String extension = ".png";
						if (filepath.toLowerCase().contains(".jpg")) {
							extension = ".jpg";
						}
						if (filepath.toLowerCase().contains(".gif")) {
							extension = ".gif";
							resizeIcon = false;
						}

						// Named by the current time in milliseconds, e.g. 1700000000000.png. Two
						// drops in the same millisecond would use the same name.
						String filename = new StringBuilder().append((new Date()).getTime()).append(extension).toString();
						String destinationPath = new StringBuilder()
								.append(Api.getIconsDir())
								.append(File.separator)
								.append(filename)
								.toString();
						
						/* Copy the image to the image dir */
						try {
							// Scaled to fit 128 by 128 as ARGB, so transparency is kept.
							if (resizeIcon) {
								Thumbnails
					            	.of(filepath)
					            	.size(128, 128)
					            	.imageType(BufferedImage.TYPE_INT_ARGB)
					            	.toFile(destinationPath);
							} else {
								Files.copy(new File(filepath), new File(destinationPath));
							}
			        		
			            } catch (IOException error) {
			            	return;
			            }
						
						/* Update that file to the image path */
						copyOfOrigin.setImage(filename);

						// Saves and fully redraws the page with the new icon name.
						setAndSaveTouchObject(x, y, copyOfOrigin);
					}
				}
			}
		});
		previewDeviceScreen.getChildren().add(btn); 
		
		// Position = cell index times pitch, plus field margin and group offset. Example: x = 2,
		// width 147, margin 9, extra 2 gives 2 * 158 = 316 before margin and offset.
		int offsetx = x * (buttonSizeSingleColumnWidth + (margin + buttonHorizontalExtraSpace));
		int offsety = y * (buttonSizeSingleRowHeight + (margin + buttonVerticalExtraSpace));
		
		/* Add the (TOTAL) x margin */
		int fieldMargin = (int)(currentPage.getFieldMargin() * previewDevice.getOnePercent());
		offsetx += fieldMargin;
		offsety += fieldMargin;
		
		/* Correct the button locations */
		offsetx += groupOffsetX; 
		offsety += groupOffsetY;
		
		positionInArea(btn, 
				offsetx, 
				offsety, 
				thisButtonsWidth, 
				thisButtonsHeight, 0, new Insets(0, 0, 0, 0), HPos.LEFT, VPos.TOP, true);
		
	}
	
	/**
	 * Builds the right-click menu for cell (x, y). Every handler acts on the x and y captured
	 * here, not on wherever the button is later.
	 */
	protected void showActionsOnButtonWithIndex(int x, int y, MouseEvent mouseEvent) {
		final ContextMenu contextMenu = new ContextMenu();
		
		/* 
		 * Copy and Paste button styles
		 */
		
		MenuItem copyStyle = new MenuItem();
		copyStyle.setText(Messages.getString("Button.copy_style"));
		copyStyle.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent event)
	        {
	        	clipboardButtonStyle = currentPage.getTouchObject(x, y).getButtonStyle();
	        }
		});
		contextMenu.getItems().addAll(copyStyle);
		
		MenuItem pasteStyle = new MenuItem();
		pasteStyle.setText(Messages.getString("Button.paste_style"));
		pasteStyle.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent event)
	        {
	        	if (clipboardButtonStyle != null) {
	        		boolean needsPageRefresh = false;
	        		// Edits a copy, because handleDifference compares it with the object still
	        		// stored at (x, y). It has to run before updateTouchObject.
	        		TouchObject touchObject = currentPage.getTouchObject(x, y).copy(false); 
	        		
	        		touchObject.setButtonStyle(clipboardButtonStyle);
	        		
	        		/* Check if the space spans have changed, because then it needs extra refresh */
	        		if ((touchObject.getSpanRows() != currentPage.getTouchObject(x, y).getSpanRows()) || (touchObject.getSpanColumns() != currentPage.getTouchObject(x, y).getSpanColumns())) {
	        			needsPageRefresh = true;
	        		}
	        		
	        		/* Inform the Api.deviceConnected */
	        		touchObject.handleDifference(x, y, currentPage.getTouchObject(x, y), currentPage.getTitle());

	        		/* Update the touchobject on the page */
	        		currentPage.updateTouchObject(x, y, touchObject);
					
					/* Save the page */
					currentPage.save();
					
					/* Update the button look on the page view screen */
					TouchButton btn = getTouchButton(new GridLocation(x, y));
					btn.setVisualsFrom(currentPage.getTouchObject(x, y), (int)btn.getButtonWidth(), (int)btn.getButtonHeight(), x, y, true, 1d, buttonSizeSingleColumnWidth, currentButtonMargin);
					
					/* Refresh the page if button resize */
					if (needsPageRefresh) {
						updateVisuals();
					}
	        	}
	        }
		});
		contextMenu.getItems().addAll(pasteStyle);
		
		contextMenu.getItems().add(new SeparatorMenuItem());
		
		
		/* 
		 * Copy and Paste placed buttons
		 */
		MenuItem copyButton = new MenuItem();
		copyButton.setText(Messages.getString("Button.copy_button"));
		copyButton.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent event)
	        {
	        	// A copy is stored, so later edits to the button do not change the clipboard.
	        	clipboardButton = currentPage.getTouchObject(x, y).copy(false);
	        }
		});
		contextMenu.getItems().addAll(copyButton);
		
		if (currentPage.getSelectedTouchObjects().size() > 0) {
			int size = currentPage.getSelectedTouchObjects().size();
			MenuItem copyAllButton = new MenuItem();
			copyAllButton.setText("Copy " + size + " selected buttons");
			copyAllButton.setOnAction(new EventHandler<ActionEvent>() {
		        @Override
		        public void handle(ActionEvent event)
		        {
		        	// Only selected buttons are collected; the selection is cleared afterwards.
		        	multiCopiedButtons = currentPage.getSelectedTouchObjects();

		        	/* UI */
		            currentPage.deselectAll();
		            updateVisuals();
		        }
			});
			contextMenu.getItems().addAll(copyAllButton);
		}
		
		final MenuItem pasteButton = new MenuItem();
		pasteButton.setText(Messages.getString("Button.paste_button"));
		pasteButton.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent event)
	        {
	        	if (clipboardButton != null) {
	        		// Each paste makes a new copy with its own id, so repeated pastes do not share
	        		// one object.
	        		TouchObject copy = clipboardButton.copy(true);
	        		
	        		/* Create the image and the actionimages to be 100% sure */
	        		copy.recreateImage();
	        		copy.recreateActionImages();
	        		copy.recreateId(); // Give the pasted button its own id
	        		
	        		/* Inform the Api.deviceConnected */
	        		copy.handleDifference(x, y, currentPage.getTouchObject(x, y), currentPage.getTitle());

					/* Update the touchobject on the page */
					currentPage.updateTouchObject(x, y, copy);
					
					/* Save the page */
					currentPage.save();

					/* Update the button look on the page view screen */
					TouchButton btn = getTouchButton(new GridLocation(x, y));
					btn.setVisualsFrom(currentPage.getTouchObject(x, y), (int)btn.getButtonWidth(), (int)btn.getButtonHeight(), x, y, true, 1d, buttonSizeSingleColumnWidth, currentButtonMargin);
					
					/* Redraw button wall if a button is to big */
					if ((btn.getButtonWidth() > 1) || (btn.getButtonHeight() > 1)) {
						updateVisuals();
					}
	        	}
	        }
		});
		contextMenu.getItems().addAll(pasteButton);
		
		if (multiCopiedButtons.size() > 0) {
			int size = multiCopiedButtons.size();
			MenuItem pasteAllButton = new MenuItem();
			pasteAllButton.setText("Paste " + size + " copied buttons");
			pasteAllButton.setOnAction(new EventHandler<ActionEvent>() {
		        @Override
		        public void handle(ActionEvent event)
		        {
		        	
		        	currentPage.pasteMultiObjects(multiCopiedButtons, false);

		        	/* UI */
		            currentPage.deselectAll();
		            updateVisuals();
		            
		            currentPage.save();
		        }
			});
			contextMenu.getItems().addAll(pasteAllButton);
		}
		
		contextMenu.getItems().add(new SeparatorMenuItem());
		
		/* 
		 * Copy and Paste Actions and Events of buttons
		 */
		MenuItem copyActions = new MenuItem();
		copyActions.setText(Messages.getString("Button.copy_actions_events"));
		copyActions.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent event)
	        {
	        	// Actions and events are kept as JSON strings, so every paste builds new action
	        	// objects.
	        	clipboardActions = new ArrayList<String>();
	        	clipboardEvents = new ArrayList<String>();
	        	
	        	TouchObject btn = currentPage.getTouchObject(x, y);
	        	
	        	if (btn.getActions().size() > 0) {
	        		for (BaseAction action : btn.getActions()) {
	        			clipboardActions.add(action.toJsonString());
	        		}
	        	}
	        	
	        	if (btn.getEvents().size() > 0) {
	        		for (BaseAction action : btn.getEvents()) {
	        			clipboardEvents.add(action.toJsonString());
	        		}
	        	}
	        }
		});
		contextMenu.getItems().addAll(copyActions);
		
		final MenuItem pasteActions = new MenuItem();
		pasteActions.setText(Messages.getString("Button.paste_actions_events"));
		pasteActions.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent event)
	        {
	        	TouchObject btn = currentPage.getTouchObject(x, y);
	        	
	        	if (clipboardActions != null) {
		        	for(String actionString : clipboardActions) {
		        		// Pasted actions and events are added after the existing ones, not in
		        		// place of them.
		        		btn.addAction(ActionFactory.getActionFromJsonString(actionString));
		        	}
	        	}
	        	
	        	if (clipboardEvents != null) {
		        	for(String actionString : clipboardEvents) {
		        		btn.addEvent(ActionFactory.getActionFromJsonString(actionString));
		        	}
	        	}
	        	
	        	btn.recreateActionImages();
	        }
		});
		contextMenu.getItems().addAll(pasteActions);
		
		/* 
		 * Puts the id of the button on the system clipboard. 
		 */
		MenuItem copyButtonId = new MenuItem();
		copyButtonId.setText(Messages.getString("Button.copy_button_id"));
		copyButtonId.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent event)
	        {
	        	TouchObject btn = currentPage.getTouchObject(x, y);
	        	
	        	StringSelection stringSelection = new StringSelection (btn.getId());
	        	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	        	// The selection serves as both contents and owner.
	        	clipboard.setContents(stringSelection, stringSelection);
	        }
		});
		contextMenu.getItems().addAll(copyButtonId);
		
		contextMenu.getItems().add(new SeparatorMenuItem());
		
		/* 
		 * Create importer and exporter
		 */
		MenuItem importButton = new MenuItem();
		importButton.setText(Messages.getString("Button.import_button"));
		importButton.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent event)
	        {
	        	showImportButtonDialog(x, y);
	        }
		});
		contextMenu.getItems().addAll(importButton);
		
		MenuItem exportButton = new MenuItem();
		exportButton.setText(Messages.getString("Button.export_button"));
		exportButton.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent event)
	        {
	        	showExportButtonDialog(x, y);
	        }
		});
		contextMenu.getItems().addAll(exportButton);
		
		contextMenu.getItems().add(new SeparatorMenuItem());
		
		MenuItem delButton = new MenuItem();
		delButton.setText(Messages.getString("Button.delete_button"));
		delButton.setStyle("-fx-text-fill: #ff0000;");
		delButton.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent event)
	        {
	        	final GridLocation index = new GridLocation(x, y);
	        	// After confirmation the button shrinks to nothing over 500 ms. The reset runs
	        	// only once the animation finishes.
	        	if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_reset_button"))) {
	        		ScaleTransition removeButton = new ScaleTransition();
	                removeButton.setNode(getTouchButton(index));
	                removeButton.setFromX(1.0);
	                removeButton.setFromY(1.0);
	                removeButton.setToX(0.0);
	                removeButton.setToY(0.0);
	                removeButton.setDuration(new Duration(500));
	                removeButton.setOnFinished(new EventHandler<ActionEvent>(){
	                	 @Override
	                	 public void handle(ActionEvent event) {
	                		 // Resets the model object in place and saves before the view is
	                		 // updated.
	                		 currentPage.getTouchObject(index).resetToDefault(index.x, index.y, currentPage.getTitle());
	                		 
	                		 /* Save the page */
	                		 currentPage.save();
	                		 
	                		 TouchButton btn = getTouchButton(index);
	                		 btn.toDefault();
	                		 
	                		 /* Update the button look on the page view screen */
	 						btn.setVisualsFrom(currentPage.getTouchObject(index), (int)btn.getButtonWidth(), (int)btn.getButtonHeight(), x, y, true, 1d, buttonSizeSingleColumnWidth, currentButtonMargin);
	 						// Scale is restored to 1, otherwise the reset button would stay
	 						// invisible.
	 						btn.setScaleX(1.0);
	 						btn.setScaleY(1.0);
	                     }
	            	});
	                removeButton.playFromStart();
	            }
	        }
		});
		contextMenu.getItems().addAll(delButton);
		
		if (currentPage.getSelectedTouchObjects().size() > 0) {
			int size = currentPage.getSelectedTouchObjects().size();
			MenuItem delSelectedButton = new MenuItem();
			delSelectedButton.setText("Delete " + size + " selected buttons");
			delSelectedButton.setStyle("-fx-text-fill: #ff0000;");
			delSelectedButton.setOnAction(new EventHandler<ActionEvent>() {
		        @Override
		        public void handle(ActionEvent event)
		        {
		        	if (MessageUtil.showYesNoMessage(Messages.getString("MultiSelect.are_you_sure_to_delete_all_selected_buttons"))) {
		        		// Every selected cell is reset, then one save and one rebuild follow.
		        		for(MultiSelectItem item : currentPage.getSelectedTouchObjects()) {
		        			GridLocation loc = item.getLocation(); 
		        			currentPage.getTouchObject(loc).resetToDefault(loc.x, loc.y, currentPage.getTitle());
		        		}

		                 /* Save the page */
		                 currentPage.save();
		                 
		                 /* Deselect all buttons */
		                 currentPage.deselectAll();
		                 updateVisuals();
		        	}
		        }
			});
			contextMenu.getItems().addAll(delSelectedButton);
		}
		
		
		contextMenu.setX(mouseEvent.getScreenX());
		contextMenu.setY(mouseEvent.getScreenY());
		
		contextMenu.show(MainStage.ref);
	}

	/**
	 * Strictly under 4 px on both axes counts as a click: 3 px of movement is a click, 4 px is a
	 * drag.
	 */
	protected boolean isMouseEventClicked(MouseEvent e) {
		final int THRESHOLD = 4;
		
		if ((Math.abs(originalMouseClickLocation.x - e.getScreenX()) < THRESHOLD)
				&& (Math.abs(originalMouseClickLocation.y - e.getScreenY()) < THRESHOLD)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Follows the first GoToPageAction that does not point at "(Previous Page)". Entries pointing
	 * there are skipped.
	 */
	protected void gotoPageIfButtonHasPageReference(int x, int y) {
		for (BaseAction action : currentPage.getTouchObject(x, y).getActions()) {
			if (action instanceof GoToPageAction) {
				String pagename = ((GoToPageAction)action).getPage();
				
				if (!pagename.equals("(Previous Page)")) {
					PubSub.get().post(new RequestChangePageMsg(pagename));
					break;
				}
			}
		}
	}

	protected void showTouchObject(TouchButton btn, int x, int y) {
		final TouchButtonStage touchObjectFrame = new TouchButtonStage(MainStage.ref);
		touchObjectFrame.setTouchObject(x, y, currentPage.getTouchObject(x, y), btn.getWidth(), btn.getHeight());
		touchObjectFrame.initOwner(MainStage.ref);
		// Modal, so the main window cannot be used while the editor is open.
		touchObjectFrame.initModality(Modality.APPLICATION_MODAL);
		touchObjectFrame.show();
	}
	
	/**
	 * Maps a screen point to a grid cell by removing the window position, fixed chrome, field
	 * margin and group offset, then dividing by the cell pitch.
	 */
	protected GridLocation getTouchButtonLocationByScreenLocation(int x, int y) {
		int fieldMargin = (int)(currentPage.getFieldMargin() * previewDevice.getOnePercent());
		
		// 200 px is the left part of the non-button width from getWidthNonButtonField.
		int correctedX = (int)((x - MainStage.ref.getX() - previewDeviceScreen.getLayoutX() -  fieldMargin) - (200) - groupOffsetX);
		double locationY = y - MainStage.ref.getY();
		locationY -= 37;
		locationY -= 126;
		// Integer division truncates toward zero, so a point up to one cell above or left of the
		// grid still maps to cell 0. For example, -50 / 156 is 0.
		int correctedY = (int)((locationY - previewDevice.getOffsetVertical() - previewDevice.getDeviceBorder() - previewDevice.getOffset() -  fieldMargin) - groupOffsetY);
		
		/* Find the grid location we are hitting */
		GridLocation retVal = new GridLocation(-1, -1);
		// Grouped pages use the square pitch; the others use the separate width and height.
		if (currentPage.shouldGroupButtons()) {
			retVal.x = correctedX / (buttonSizeSquared + currentButtonMargin);
			retVal.y = correctedY / (buttonSizeSquared + currentButtonMargin);
		} else {
			retVal.x = correctedX / (buttonSizeWidth + currentButtonMargin);
			retVal.y = correctedY / (buttonSizeHeight + currentButtonMargin);
		}
		
		return retVal;
	}
	
	/**
	 * Linear search by grid coordinates. Every child is cast to TouchButton, so the screen pane
	 * must hold nothing else. Returns null when no button has those coordinates.
	 */
	private TouchButton getTouchButton(GridLocation loc) {
		for (int i = 0; i < previewDeviceScreen.getChildren().size(); i++) {
			TouchButton btn = (TouchButton) previewDeviceScreen.getChildren().get(i);
			if (btn.getGridX() == loc.x && btn.getGridY() == loc.y) {
				return btn;
			}
		}

		return null;
	}
	
	/**
	 * Inverse of y * columns + x. Example: with 5 columns, index 7 is (2, 1).
	 */
	protected GridLocation getGridLocationByIndex(int indx) {
		int y = indx / currentPage.getColumns();
		int x = indx - (y * currentPage.getColumns());
		
		GridLocation thisTarget = new GridLocation(x, y);
		
		return thisTarget;
	}

	/**
	 * Records the press and prepares the source of a possible drag.
	 */
	protected void startDragging(MouseEvent e) {
		mouseLocation.x = (int)e.getScreenX();
		mouseLocation.y = (int)e.getScreenY();
		
		originalMouseClickLocation.x = mouseLocation.x;
		originalMouseClickLocation.y = mouseLocation.y;

		// The result indexes the 15 by 15 base array below, so the press must map to a cell from 0
		// to 14.
		originTouchButtonLocation = getTouchButtonLocationByScreenLocation((int)e.getScreenX(), (int)e.getScreenY());
		System.out.println("Origin: " + originTouchButtonLocation.toString());
		
		// Right presses never arm a drag.
		if (e.getButton() == MouseButton.SECONDARY) {
			return;
		} else {
			isSwappingButtons.set(true);
		}
		
		if (base[originTouchButtonLocation.x][originTouchButtonLocation.y].x > -1 && base[originTouchButtonLocation.x][originTouchButtonLocation.y].y > -1) {
			dragCorrection.x = base[originTouchButtonLocation.x][originTouchButtonLocation.y].x - originTouchButtonLocation.x;
			dragCorrection.y = base[originTouchButtonLocation.x][originTouchButtonLocation.y].y - originTouchButtonLocation.y;			
		}  else {
			dragCorrection.x = 0;
			dragCorrection.y = 0;
		}
		System.out.println("Drag Correction: " + dragCorrection.toString());
		
		// Example: a button with origin (1, 1) spanning to (2, 2), pressed at (2, 2), gives a
		// correction of (-1, -1) and origin (1, 1).
		originTouchButtonLocation.add(dragCorrection);
		previousDragLocation.copyFrom(originTouchButtonLocation);
		   
		int childIndex = originTouchButtonLocation.y * currentPage.getColumns() + originTouchButtonLocation.x;
		
		// A copy gives the drag a fixed span to clamp against, even if the page changes.
		sourceDragTouchObject = currentPage.getTouchObject(originTouchButtonLocation).copy(false);
		sourceDragTouchButton = getButtonByGridPosition(originTouchButtonLocation);
		// Brought to the front so the dragged button draws above its neighbours.
		sourceDragTouchButton.toFront();
		
		System.out.println("Source: " + sourceDragTouchButton.getText());
		
		minDraggedButton = childIndex;
		maxDraggedButton = childIndex;
	}

	/**
	 * Like getTouchButton, but children that are not TouchButtons are skipped.
	 */
	private TouchButton getButtonByGridPosition(GridLocation loc) {
		TouchButton result = null;
		for (Node child : previewDeviceScreen.getChildren()) {
			if (child instanceof TouchButton) {
				result = (TouchButton) child;
				if ((result.getGridX() == loc.x) && (result.getGridY() == loc.y)) {
					return result;
				}
			}
		}
		
		return null;
	}

	/**
	 * Stores the object at (x, y), saves the page and redraws it.
	 */
	public void setAndSaveTouchObject(int x, int y, TouchObject touchObject) {
		boolean needsFullPageRefresh = false;
		/* Check if this button has image to text events, which need a full page refresh */
		if (touchObject.getEvents() != null) {
			// A button with an OnSourceOutputToIconEvent gets a full page update instead of the
			// single-button difference.
			for (BaseAction event : touchObject.getEvents()) {
				if (event instanceof OnSourceOutputToIconEvent) {
					needsFullPageRefresh = true;
					break;
				}
			}
		}
		
		if (!needsFullPageRefresh) {
			/* Only update this single button */
			touchObject.handleDifference(x, y, currentPage.getTouchObject(x, y), currentPage.getTitle());
		}

		// handleDifference above is given the object still stored at (x, y), so it has to run
		// before this replacement.
		currentPage.updateTouchObject(x, y, touchObject);
		currentPage.save();
		
		updateVisuals();
		
		// Registration happens after the save, so it sees the updated page.
		if (needsFullPageRefresh) {
			PageManager.registerForAutoTextIfAvailable(currentPage);
		}
	}
	
	/**
	 * Save dialog for one button as a .tpb file. It opens in the export directory when that
	 * exists.
	 */
	private void showExportButtonDialog(int x, int y) {
		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(Messages.getString("TouchObjectFrame.open_file_touch_portal_button_file"));
	    
	    // Set extension filter
	    FileChooser.ExtensionFilter extFilter = 
	            new FileChooser.ExtensionFilter(
	            		Messages.getString("TouchObjectFrame.open_file_touch_portal_button_file"),
	                    "*.tpb");
	            fileChooser.getExtensionFilters().addAll(extFilter);
	    
	    File exportPath = new File(Api.getExportedButtonsDir());
		if (exportPath.exists()) {
			fileChooser.setInitialDirectory(exportPath);
		}
		
	    
	    // Show save file dialog
	    File chosenFile = fileChooser.showSaveDialog(MainStage.ref);
	    if (chosenFile != null) {
	    	exportButton(chosenFile, x, y);
	    }
	}
	
	private void showImportButtonDialog(int x, int y) {
		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(Messages.getString("TouchObjectFrame.open_file_touch_portal_button"));
	    
	    // Set extension filter
	    FileChooser.ExtensionFilter extFilter = 
	            new FileChooser.ExtensionFilter(
	            		Messages.getString("TouchObjectFrame.open_file_touch_portal_button"),
	                    "*.tpb");
	    
	        fileChooser.getExtensionFilters().addAll(extFilter);
		
		File lastPath = new File(Api.getExportedButtonsDir());
		if (lastPath.exists()) {
			fileChooser.setInitialDirectory(lastPath);
		}

	    // Show open file dialog
	    File chosenFile = fileChooser.showOpenDialog(MainStage.ref);
	    if (chosenFile != null) {
	    	importButton(chosenFile, x, y);
	    }
	}

	private void exportButton(File file, int x, int y) {
		String extension = "";
		
		// The extension is always forced to .tpb; for example "button.json" becomes "button.tpb".
		if (!FilenameUtils.getExtension(file.getName()).equals("tpb")) {
			file = new File(file.getParentFile(), FilenameUtils.getBaseName(file.getName()) + ".tpb");
		}

		String output = currentPage.getTouchObject(x, y).toJsonString(true);
		
		boolean overwrite = false;
		// An existing file is only written after the user agrees to overwrite it.
		if (file.exists()) {
			if (MessageUtil.showYesNoMessage(Messages.getString("TouchObjectFrame.Message_file_already_exists_overwrite"))) {
				overwrite = true;
			}
		} else {
			overwrite = true;
		}
		
		if (overwrite) {
			try {
			  FileUtils.writeStringToFile(file, output, "UTF-8");
			} catch (IOException e) {
				// A failed write shows a message and skips the offer to open the folder.
				MessageUtil.showInfoMessage(Messages.getString("TouchObjectFrame.Message_export_failed"));
				return;
			}

			if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.Message_export_done_want_to_open_directory"))) {
				try {
					// Failing to open the folder is ignored; the file is already written.
					Desktop.getDesktop().open(file.getParentFile());
				} catch (IOException e) {
					/* ignore */
				}
			}
		}
	}
	
	/**
	 * Replaces cell (x, y) with a button read from a UTF-8 file.
	 */
	private void importButton(File selectedFile, int x, int y) {
		try {
			String buttonJsonString = FileUtil.readFile(selectedFile.getAbsolutePath(), Charset.forName("UTF-8"));		
			// A null result means the file is not a usable button; the page stays unchanged.
			TouchObject importedButton = TouchObject.fromJsonString(buttonJsonString);
			if (importedButton != null) {
				currentPage.updateTouchObject(x, y, importedButton);
				// The image is recreated for the stored object before saving.
				currentPage.getTouchObject(x, y).recreateImage();
				currentPage.save();
				updateVisuals();
			} else {
				MessageUtil.showInfoMessage(Messages.getString("TouchObjectFrame.Message_selected_file_can_not_be_imported_use_tpb_file"));
			}
		} catch (IOException e1) {
			// A read error is only printed; the user sees no message.
			e1.printStackTrace();
		}
	}

	public void copySelectedButtons() {
		multiCopiedButtons = currentPage.getSelectedTouchObjects();

		/* UI */
        currentPage.deselectAll();
        updateVisuals();
	}
	
	/**
	 * The page is saved before the view is rebuilt from it.
	 */
	public void pasteSelectedButtons() {
		currentPage.pasteMultiObjects(multiCopiedButtons, false);
		
		/* UI */
        currentPage.deselectAll();
        
        currentPage.save();
        
        updateVisuals();
	}
	
	public void selectAllButtons() {
		currentPage.selectAll();
		updateVisuals();
	}
}
