/*
 * A StackPane tile that stacks a background pane, an icon, a text label and a full-size border
 * label, in that z-order. setVisualsFrom reads a TouchObject and sizes and styles every layer,
 * using a graphics-upgrade model when the object names one and built-in gradient CSS otherwise.
 * Dropped files arrive either through JavaFX drag handlers, registered in the constructor, or
 * through the AWT drop callback, which acts only after enableDrop. Both hand the first file's path
 * to the DropListener. Grid index and cell are stored for callers, moveTo and resetTranslation
 * animate the translation, and destroy releases the handlers.
 */
package app.core.views;

import app.core.fonts.FontApi;
import app.core.objects.TouchObject;
import app.core.timeline.TimeLineManager;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeApi;
import app.upgrades.model.EdgeGraphicsUpgradeModel;
import app.upgrades.model.RetroSciFiGraphicsUpgradeModel;
import app.upgrades.model.RgbGraphicsUpgradeModel;
import app.utils.ColorUtil;
import app.utils.JavaFXUtils;
import app.utils.Tools;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

public class TouchButton extends StackPane implements DropTargetListener {
	/**
	 * Duration in milliseconds of the moveTo and resetTranslation animations.
	 */
	private static final int BUTTON_ANIMATION_SPEED_DRAG = 250;
	
	/**
	 * Lets the anonymous drag handlers pass this button, since inside them `this` is the handler;
	 * destroy sets it to null.
	 */
	public TouchButton ref = this;
	private StackPane background;
	private Label buttonText;
	/**
	 * Label sized to the whole button that carries only the selection or hover border; its
	 * preferred size is reported as the button size.
	 */
	private Label selector;
	private ImageView icon;
	/**
	 * Last background CSS built. The RGB upgrade branch does not assign it, so it keeps the value
	 * from an earlier call.
	 */
	private String bgCss = ""; 
	
	/**
	 * Gates only the AWT drop callback; the JavaFX drag handlers ignore it.
	 */
	private boolean acceptsDrop = false;
	private DropListener listener;
	private int gridIndex;
	boolean isUndefined = true;
	boolean isSelected = false;
	
	/**
	 * -1 until setGrid is called; toDefault passes these to TimeLineManager to stop this cell's
	 * timelines.
	 */
	private int gridX = -1;
	private int gridY = -1;
	
	/**
	 * Receives the first dropped file's path and the button it was dropped on.
	 */
	public interface DropListener {
		public void onFileDrop(String path, TouchButton ref);
	}
	
	public TouchButton() {
		background = new StackPane();
		buttonText = new Label();
		selector = new Label();
		buttonText.setWrapText(true);
		// The windows' stylesheet makes every .label white, which would hide the button's own text
		// colour.
		buttonText.getStyleClass().remove("label");
		icon = new ImageView();
		
		getChildren().add(background);
		getChildren().add(icon);
		getChildren().add(buttonText);
		getChildren().add(selector);

		setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // Accepts any transfer mode, but only while the dragboard holds files; other drags
                // are consumed without being accepted.
                if (event.getGestureSource() != this && event.getDragboard().hasFiles()) {
                    event.acceptTransferModes(TransferMode.ANY);
                }
                event.consume();
            }
        });
        setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.hasFiles()) {
                	// Only the first file is used; any further files are ignored.
                	listener.onFileDrop(db.getFiles().get(0).getAbsolutePath(), ref);
                    success = true;
                }
                event.setDropCompleted(success);
                event.consume();
            }
        });
	}
	
	/**
	 * Reads the selector label's preferred width, the label that setVisualsFrom sizes to the full
	 * button.
	 */
	public double getButtonWidth() {
		return selector.getPrefWidth();
	}

	public double getButtonHeight() {
		return selector.getPrefHeight();
	}
	
	/**
	 * Does nothing for a null touchObject. Otherwise it rebuilds background, border, icon, text
	 * and layout from the object for a buttonSizeWidth by buttonSizeHeight tile, with hover
	 * borders only when isDynamic.
	 */
	public void setVisualsFrom(final TouchObject touchObject, int buttonSizeWidth, int buttonSizeHeight, int x, int y, boolean isDynamic, double factor, int buttonSizeSingleColumnWidth, float pageButtonMargin) {
		if (touchObject != null) {
			BaseUpgradeModel currentUpgrade = null;
			// Graphics-upgrade ids are above 100; the model is loaded with the object's data
			// before any style is built from it.
			if (touchObject.getGraphicsUpgradeId() > 100) {
				currentUpgrade = UpgradeApi.getUpgradeModel(touchObject.getGraphicsUpgradeId());
				currentUpgrade.loadData(touchObject.getGraphicsUpgradeData());
			}
			
			isUndefined = touchObject.isUndefined();
			
			int rawSizeWidth = buttonSizeWidth;
			int rawSizeHeight = buttonSizeHeight;
			
			// The smaller side drives the corner radius, the icon size and the edge upgrade's size
			// argument.
			int smallestSizeForImage = rawSizeWidth > rawSizeHeight ? rawSizeHeight : rawSizeWidth;
			
			// Example: 120x80 gives 80 * 0.08 = 6.4, so 6px; a side below 13px rounds to 0 and is
			// raised to 1.
			int radius = (int) (smallestSizeForImage * 0.08f);
			if (radius < 1) {
				radius = 1;
			}
			
			String bgStartColor = ColorUtil.colorWithAlphaToRgbaHex(touchObject.getBackgroundColor());
			String bgEndColor = ColorUtil.colorWithAlphaToRgbaHex(touchObject.getBackgroundEndColor());
			JavaFXUtils.setControlSize(background, rawSizeWidth, rawSizeHeight);
			JavaFXUtils.setControlSize(selector, rawSizeWidth, rawSizeHeight);
			
			isSelected = touchObject.isSelected();
			
			// Resting border, empty unless selected. White turns to gray when the background is
			// near white so the border stays visible.
			String selectorStyleBase = "";
			String borderColor = "transparent";
			if (isSelected) {
				borderColor = "white";
				if (ColorUtil.isCloseProximityToWhite(touchObject.getBackgroundColor())) {
					borderColor = "#A6ACAF";
				}
				selectorStyleBase = "-fx-border-color: " + borderColor + ";" +
						"-fx-border-width: 3px;";
			}
			
			// Hover border, drawn whether or not the button is selected, with the same
			// white-or-gray choice.
			String selectionColor = "#FFFFFF";
			if (ColorUtil.isCloseProximityToWhite(touchObject.getBackgroundColor())) {
				selectionColor = "#A6ACAF";
			}
			final String selectorStyle = "-fx-border-color: " + selectionColor + ";" +
									"-fx-border-width: 3px;";
						
			// Upgrade ids 101 (edge CSS), 201 (RGB animation) and 501 (retro CSS) are handled. Any
			// other upgrade, or a null current option, leaves the background style as it was.
			if (currentUpgrade != null) {
				if (currentUpgrade.getId() == 101 && currentUpgrade.getCurrentOption() != null) {
					bgCss = EdgeGraphicsUpgradeModel.getBackgroundCssForOption(currentUpgrade.getCurrentOption(), rawSizeWidth, rawSizeHeight, bgStartColor, bgEndColor, touchObject.getBackgroundDirection(), touchObject.isBackgroundTransparent(), smallestSizeForImage * 0.5);
					background.setStyle(bgCss);
					int margin = currentUpgrade.getCurrentOption().getSettingsValue("kM", 0);
					// kM is a percentage of the smaller side. Example: 200x100 with kM 5 gives
					// (int)(100 * 0.05) = 5, so the background shrinks to 190x90 and the StackPane
					// centres it.
					margin = (int) (Math.min(rawSizeHeight, rawSizeWidth) * 0.01f * margin);
					if (margin > 0) {
						JavaFXUtils.setControlSize(background, rawSizeWidth - margin * 2, rawSizeHeight - margin * 2);
					}
				} else
				if (currentUpgrade.getId() == 201 && currentUpgrade.getCurrentOption() != null) {
					RgbGraphicsUpgradeModel.createAndStartRgbAnimation(currentUpgrade.getCurrentOption(), background, rawSizeWidth, rawSizeHeight, this, touchObject.isBackgroundTransparent(), bgStartColor, bgEndColor, touchObject.getBackgroundDirection());
					int margin = currentUpgrade.getCurrentOption().getSettingsValue("kM", 0);
					margin = (int) (Math.min(rawSizeHeight, rawSizeWidth) * 0.01f * margin);
					if (margin > 0) {
						JavaFXUtils.setControlSize(background, rawSizeWidth - margin * 2, rawSizeHeight - margin * 2);
					}
				} else 
				if (currentUpgrade.getId() == 501 && currentUpgrade.getCurrentOption() != null) {
					bgCss = RetroSciFiGraphicsUpgradeModel.getBackgroundCssForOption(currentUpgrade.getCurrentOption(), rawSizeWidth, rawSizeHeight, touchObject.getSpanColumns(), touchObject.getSpanRows(), pageButtonMargin, background);
					background.setStyle(bgCss);
				}
			} else {
				// Direction 2 runs the gradient left to right, 3 diagonally, and any other value
				// top to bottom; rounded corners add the radius.
				if (touchObject.hasRoundedCorners()) {
					if (touchObject.getBackgroundDirection() == 2) {
						bgCss = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, " + bgStartColor + ", " + bgEndColor + ");"
								+ "-fx-background-radius: " +radius + "px;";
					} else
					if (touchObject.getBackgroundDirection() == 3) {
						bgCss = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + bgStartColor + ", " + bgEndColor + ");"
								+ "-fx-background-radius: " +radius + "px;";
					} else {
						bgCss = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + bgStartColor + ", " + bgEndColor + ");"
								+ "-fx-background-radius: " +radius + "px;";
					}
				} else {
					if (touchObject.getBackgroundDirection() == 2) {
						bgCss = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, " + bgStartColor + ", " + bgEndColor + ");";
					} else
					if (touchObject.getBackgroundDirection() == 3) {
						bgCss = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + bgStartColor + ", " + bgEndColor + ");";
					} else {
						bgCss = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + bgStartColor + ", " + bgEndColor + ");";
					}
				}
				// A transparent background replaces the gradient with a 3px border in the
				// selection colour, which stays transparent when the button is not selected.
				if (touchObject.isBackgroundTransparent()) {
					bgCss = "-fx-background-color: transparent;" +
							"-fx-border-width: 3px;" +
				            "-fx-border-color: " + borderColor + ";";
				}
				background.setStyle(bgCss);
			}
			
			// Final copy so the mouse-exit handler can restore the resting border.
			final String selectorBase = selectorStyleBase;
			
			selector.setStyle(selectorStyleBase);
			// Hover handlers are only set here. A later call with isDynamic false keeps handlers
			// from an earlier call until destroy clears them.
			if (isDynamic) {
				setOnMouseEntered(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                    	selector.setStyle(selectorStyle);
                    }
                });
				setOnMouseExited(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                    	selector.setStyle(selectorBase);
                    }
                });
			}
			
			if (!Tools.isNullOrEmpty(touchObject.getImagePath())) {
				// The image is loaded later on the FX thread, requested at 128x128 with ratio
				// kept, smoothed and in the background. The fit size is the smaller side when
				// stretched, else 67%: 80 gives 53.6.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						File file = new File(touchObject.getImagePath());
						Image image = new Image(file.toURI().toString(), 128, 128, true, true, true);
						icon.setImage(image);
						if (touchObject.isIconStretched()) {
							icon.setFitWidth(smallestSizeForImage);
							icon.setFitHeight(smallestSizeForImage);
						} else {
							icon.setFitWidth(smallestSizeForImage * 0.67);
							icon.setFitHeight(smallestSizeForImage * 0.67);
						}
						image = null;
						file = null;
					}
				});
			} 

			String title = touchObject.getTitle();
			
			String textCss = "";
			// getFontFamily must not be null, since equalsIgnoreCase is called on it; "default"
			// maps to a Roboto, Arial, sans-serif stack.
			if (!touchObject.getFontFamily().equalsIgnoreCase("default")) {
				textCss += "-fx-font-family: '" + FontApi.translateFontSimpleNameToCssName(touchObject.getFontFamily()) + "';";
			}  else {
				textCss += "-fx-font-family: Roboto, Arial, sans-serif;";
			}
			if (title != null && !title.trim().isEmpty()) {
				buttonText.setTextFill(ColorUtil.convertAwtColorToJavaFXColor(touchObject.getTextColor()));
				buttonText.setWrapText(true);
				
				// Width per spanned column, by integer division, times 0.12. Example: 240 wide
				// over 2 columns gives 14.4. Text size -1 scales by the span, giving 28.8, while
				// text size 18 scales by 18/12, giving 21.6.
				double fontSize = (rawSizeWidth / touchObject.getSpanColumns()) * 0.12d;
				if (touchObject.getTextSize() == -1) {
					if (touchObject.getSpanColumns() > 1) {
						fontSize *= touchObject.getSpanColumns();
					}
				} else {
					fontSize *= touchObject.getTextSize() / 12.0f;
				}
				textCss += "-fx-font-size:" + fontSize + ";";
				
				// Text is measured 16px narrower than the button. The label height is (h + 4) *
				// 1.04, capped at the button height: h = 40 gives 45, or 30 in a 30px button.
				double height = Tools.getTextHeight(title, (rawSizeWidth - 16), fontSize);
				JavaFXUtils.setNodeExactWidth(buttonText, rawSizeWidth);
				int diff = (int) ((height + 4) * 1.04) - rawSizeHeight;
				if (diff > 0) {
					float halfDiff = diff * 0.5f;
					JavaFXUtils.setNodeExactHeight(buttonText, Math.min((int)((height + 4) * 1.04), rawSizeHeight));
				} else {
					JavaFXUtils.setNodeExactHeight(buttonText, (int)((height + 4) * 1.04));
				}
			} 
			// Set even for a null or blank title, which clears old text; colour and size are only
			// applied for a non-blank title.
			buttonText.setText(title);
			buttonText.setAlignment(getTextLocation(touchObject.getTextAlignment(), touchObject.getTextPosition()));
			buttonText.setTextAlignment(getTextAlignment(touchObject.getTextAlignment()));
			
			if (currentUpgrade != null) {
				if (currentUpgrade.getId() == 101 && currentUpgrade.getCurrentOption() != null) {
					// Edge option 4 gives the label a background from kC, defaulting to opaque
					// white, unless the text position is 2.
					if (currentUpgrade.getCurrentOption().getId() == 4 && touchObject.getTextPosition() != 2) {			
						String color = currentUpgrade.getCurrentOption().getSettingsValue("kC", "#ffffffff");
						textCss += "-fx-background-color: " + color + ";";
					}
				}
			}
			buttonText.setStyle(textCss);
			
			// With text at the bottom (3) a non-stretched icon is lifted by 17% of the height, and
			// with text on top (1) it is lowered by the same amount. Any other position centres
			// both.
			StackPane.setMargin(icon, new Insets(0, 0, 0, 0));
			if (touchObject.getTextPosition() == 3) {
				if (!touchObject.isIconStretched()) {
					StackPane.setMargin(icon, new Insets(0, 0, rawSizeHeight * 0.17, 0));
				}
				StackPane.setAlignment(buttonText, Pos.BOTTOM_CENTER);
			} else	
			if (touchObject.getTextPosition() == 1) {
				if (!touchObject.isIconStretched()) {
					StackPane.setMargin(icon, new Insets(rawSizeHeight * 0.17, 0, 0, 0));
				}
				StackPane.setAlignment(buttonText, Pos.TOP_CENTER);
			} else {
				StackPane.setMargin(icon, new Insets(0, 0, 0, 0));
				StackPane.setAlignment(buttonText, Pos.CENTER);
			}	
		}
	}
	
	/**
	 * Maps 4 to left and 6 to right, anything else to centre. As a side effect it sets the label
	 * padding, with 8px at the sides only for left or right.
	 */
	private TextAlignment getTextAlignment(int hor) {
		if (hor == 4) {
			buttonText.setPadding(new Insets(2, 8, 2, 8));
			return TextAlignment.LEFT;
		} else if (hor == 6) {
			buttonText.setPadding(new Insets(2, 8, 2, 8));
			return TextAlignment.RIGHT;
		}
		buttonText.setPadding(new Insets(2, 0, 2, 0));
		return TextAlignment.CENTER;
	}
	
	/**
	 * Combines the horizontal code (4 left, 6 right, else centre) with the vertical code (1 top, 3
	 * bottom, else centre) into the label's content alignment.
	 */
	private Pos getTextLocation(int hor, int vert) {
		if (hor == 4) {
			if (vert == 1) {
				return Pos.TOP_LEFT;
			} else if (vert == 3) {
				return Pos.BOTTOM_LEFT;
			}
			return Pos.CENTER_LEFT;
		} else if (hor == 6) {
			if (vert == 1) {
				return Pos.TOP_RIGHT;
			} else if (vert == 3) {
				return Pos.BOTTOM_RIGHT;
			}
			return Pos.CENTER_RIGHT;
		} else {
			if (vert == 1) {
				return Pos.TOP_CENTER;
			} else if (vert == 3) {
				return Pos.BOTTOM_CENTER;
			}
			return Pos.CENTER;
		}
	}

	/**
	 * The AWT drag callbacks other than drop do nothing.
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dragEvent) {
		
	}

	@Override
	public void dragExit(DropTargetEvent dragEvent) {
		
	}

	@Override
	public void dragOver(DropTargetDragEvent dragEvent) {
		
	}

	/**
	 * Acts only after enableDrop. The first file-list flavour is accepted as a copy, and its first
	 * file goes to the listener. Without such a flavour, or on any exception, the drop is
	 * rejected.
	 */
	@Override
	public void drop(DropTargetDropEvent event) {
		if (acceptsDrop) {
	        try {
	            Transferable tr = event.getTransferable();
	            DataFlavor[] flavors = tr.getTransferDataFlavors();
	            
	            for (int i = 0; i < flavors.length; i++) {
	                if (flavors[i].isFlavorJavaFileListType()) {
	                    event.acceptDrop (DnDConstants.ACTION_COPY);
	                    List list = (List) tr.getTransferData(flavors[i]);
	                    String file = ((File) list.get(0)).getPath();
	                    // The drop is completed before the listener runs, so the listener's
	                    // outcome does not affect it.
	                    event.dropComplete(true);
	                    if (listener != null) {
	                    	listener.onFileDrop(file, this);
	                    }
	                    return;
	                }
	            }
	            System.out.println("Drop failed: " + event);
	            event.rejectDrop();
	        } catch (Exception e) {
	            e.printStackTrace();
	            event.rejectDrop();
	        }
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dragEvent) {
		
	}
	
	public void enableDrop() {
		acceptsDrop = true;
	}
	
	public void disableDrop() {
		acceptsDrop = false;
	}
	
	public boolean isDropEnabled() {
		return acceptsDrop;
	}

	public void setListener(DropListener listener) {
		this.listener = listener;
	}
	
	public int getIndex() {
		return gridIndex;
	}

	public void setGridIndex(int index) {
		this.gridIndex = index;
	}

	public int getGridX() {
		return gridX;
	}

	public int getGridY() {
		return gridY;
	}
	
	public void setGrid(int x, int y) {
		this.gridX = x;
		this.gridY = y;
	}

	/**
	 * Takes target layout coordinates and animates the equivalent translation. Example: layoutX
	 * 100 and target 250 give toX 150, cut to an int.
	 */
	public void moveTo(int translateToX, int translateToY) {
		TranslateTransition tt = new TranslateTransition();
		tt.setNode(this);
		tt.setToX((int)(translateToX - getLayoutX()));
		tt.setToY((int)(translateToY - getLayoutY()));
		tt.setDuration(new Duration(BUTTON_ANIMATION_SPEED_DRAG));
		tt.setInterpolator(Interpolator.EASE_BOTH);
		tt.playFromStart();
	}
	
	/**
	 * Animates the translation back to zero, returning the button to its layout position.
	 */
	public void resetTranslation() {
		TranslateTransition tt = new TranslateTransition();
		tt.setNode(this);
		tt.setToX(0);
		tt.setToY(0);
		tt.setDuration(new Duration(BUTTON_ANIMATION_SPEED_DRAG));
		tt.setInterpolator(Interpolator.EASE_BOTH);
		tt.playFromStart();
	}
	
	/**
	 * Clears the icon, listener and every mouse and drag handler this class sets, then clears ref
	 * once the handlers that use it are gone.
	 */
	public void destroy() {
		icon.setImage(null);
		listener = null;
		setOnMouseDragged(null);
		setOnMousePressed(null);
		setOnMouseReleased(null);
		setOnDragOver(null);
		setOnDragDropped(null);
		setOnMouseEntered(null);
		setOnMouseExited(null);
		ref = null;
	}

	public boolean isUndefined() {
		return isUndefined;
	}

	public void clearImage() {
		icon.setImage(null);
	}

	public String getText() {
		return buttonText.getText();
	}

	/**
	 * Clears icon and text and stops this cell's timelines; the background style, border and
	 * handlers stay as they were.
	 */
	public void toDefault() {
		clearImage();
		buttonText.setText("");
		TimeLineManager.getInstance().stopAllButtonTimelines(gridX, gridY);
	}
}
