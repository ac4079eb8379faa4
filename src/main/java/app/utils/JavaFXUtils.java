/*
 * Builds reusable JavaFX parts for the app's windows: rows of bottom buttons, custom title bars
 * with close, maximize, minimize, help and menu buttons, base styling for a stage root, and
 * helpers that pin a node's size. The builders create new panes and give their parts CSS style
 * classes, so the look comes from the stylesheets that applyBaseStyling adds to the root. The
 * title bars branch on OSUtils: on macOS the window buttons sit left of the title, elsewhere the
 * title is left and the buttons right. Close handlers call into specific stage types
 * (SettingsStage, MainStage, TouchButtonStage, FlowEditorStage) to save state or clean up before
 * hiding.
 */
package app.utils;

import java.io.File;
import java.util.List;

import app.core.MainJavaFXApp;
import app.core.alert.MessageUtil;
import app.core.utilities.Pref;
import app.frames.FlowEditorStage;
import app.frames.HelpStage;
import app.frames.Messages;
import app.frames.SettingsStage;
import app.frames.TouchButtonStage;
import app.frames.WebviewStage;
import app.integrations.obs.msg.RequestStartObsEvent;
import app.mainscreen.MainStage;
import app.upgrades.UpgradePopup;
import app.upgrades.model.ProUpgradeModel;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Holds no fields; apart from getGeneralTouchPortalStyling, every member is static and can be
 * called without an instance.
 */
public class JavaFXUtils {
	
	/**
	 * Returns an empty string, so a caller that appends it adds no style.
	 */
	public String getGeneralTouchPortalStyling() {
		return "";
	}
	
	/**
	 * Cancel/Add row: Cancel hides parentStage, while Add only runs the caller's handler, so the
	 * row itself never hides the stage on Add.
	 */
	public static HBox addActionBottomControls(Stage parentStage, EventHandler<ActionEvent> eventHandler) {
		HBox pane = new HBox();
		pane.setAlignment(Pos.BOTTOM_RIGHT);
		
		Button btnCancel = new Button(Messages.getString("General_cancel"));
		// A preferred width of 2500, with Hgrow ALWAYS below, makes both buttons ask for far more
		// than the row has, so the HBox shares the row between them instead of sizing them to
		// their text; in a 400 px row each ends up near 200 px.
		btnCancel.setPrefWidth(2500);//make the buttons as wide as possible
		btnCancel.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				parentStage.hide();
			}
		});
		btnCancel.getStyleClass().add("secundaryButton");
		
		Button btnAdd = new Button(Messages.getString("General_add"));
		btnAdd.setPrefWidth(2500);//make the buttons as wide as possible
		btnAdd.getStyleClass().add("primaryButton");
		btnAdd.setOnAction(eventHandler);
		
		pane.getChildren().add(btnCancel);
		pane.getChildren().add(btnAdd);
		
		HBox.setHgrow(btnCancel, Priority.ALWAYS);
		HBox.setHgrow(btnAdd, Priority.ALWAYS);
		
		return pane;
	}
	
	/**
	 * Cancel/Save variant where both actions come from the caller; neither button hides a stage
	 * unless its handler does.
	 */
	public static HBox addActionBottomControls(EventHandler<ActionEvent> eventHandler, EventHandler<ActionEvent> eventHandlerClose) {
		HBox pane = new HBox();
		pane.setAlignment(Pos.BOTTOM_RIGHT);
		
		Button btnCancel = new Button(Messages.getString("General_cancel"));
		btnCancel.setPrefWidth(2500);//make the buttons as wide as possible
		btnCancel.setOnAction(eventHandlerClose);
		btnCancel.getStyleClass().add("secundaryButton");
		
		Button btnAdd = new Button(Messages.getString("General_save"));
		btnAdd.setPrefWidth(2500);//make the buttons as wide as possible
		btnAdd.getStyleClass().add("primaryButton");
		btnAdd.setOnAction(eventHandler);
		
		pane.getChildren().add(btnCancel);
		pane.getChildren().add(btnAdd);
		
		HBox.setHgrow(btnCancel, Priority.ALWAYS);
		HBox.setHgrow(btnAdd, Priority.ALWAYS);
		
		return pane;
	}
	
	/**
	 * Two-choice row with labels from the caller; the first button gets the redButton class and
	 * the second the primaryButton class, and each runs only its own handler.
	 */
	public static HBox addActionBottomControls(String option1, EventHandler<ActionEvent> eventHandlerOption1, String option2, EventHandler<ActionEvent> eventHandlerOption2) {
		HBox pane = new HBox();
		pane.setAlignment(Pos.BOTTOM_RIGHT);
		
		Button btnCancel = new Button(option1);
		btnCancel.setPrefWidth(2500);//make the buttons as wide as possible
		btnCancel.setOnAction(eventHandlerOption1);
		btnCancel.getStyleClass().add("redButton");
		
		Button btnAdd = new Button(option2);
		btnAdd.setPrefWidth(2500);//make the buttons as wide as possible
		btnAdd.getStyleClass().add("primaryButton");
		btnAdd.setOnAction(eventHandlerOption2);
		
		pane.getChildren().add(btnCancel);
		pane.getChildren().add(btnAdd);
		
		HBox.setHgrow(btnCancel, Priority.ALWAYS);
		HBox.setHgrow(btnAdd, Priority.ALWAYS);
		
		return pane;
	}

	/**
	 * Single OK button that fills the row and hides parentStage.
	 */
	public static HBox addBottomOkClose(Stage parentStage) {
		HBox pane = new HBox();
		pane.setAlignment(Pos.BOTTOM_RIGHT);
		
		Button btnCancel = new Button(Messages.getString("General_OK"));
		btnCancel.setPrefWidth(2500);//make the buttons as wide as possible
		btnCancel.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				parentStage.hide();
			}
		});
		btnCancel.getStyleClass().add("primaryButton");
		
		pane.getChildren().add(btnCancel);
		
		HBox.setHgrow(btnCancel, Priority.ALWAYS);
		
		return pane;
	}

	/**
	 * Title bar whose exit button hides parentStage; the title must be non-null because it is
	 * upper-cased for display.
	 */
	public static BorderPane addTitleBar(final Stage parentStage, String title) {
		BorderPane pane = new BorderPane();
		pane.getStyleClass().add("generalTitleBar");
		
		final Label titleLbl = new Label(title.toUpperCase());
		titleLbl.getStyleClass().add("generalTitleBarText");
				
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		if (OSUtils.isMacOs()) {
			exitButton.getStyleClass().add("exitButtonMac");
		} else {
			exitButton.getStyleClass().add("exitButtonWin");
		}
		exitButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// A SettingsStage gets its cleanUp before hiding; any other stage is only hidden.
				if (parentStage instanceof SettingsStage) {
					((SettingsStage)parentStage).cleanUp();
				}
				parentStage.hide();
			}
		});
		// On macOS the exit button and title share a left HBox spaced 10 px; otherwise the title
		// and exit button sit at opposite ends of the BorderPane.
		if (OSUtils.isMacOs()) {
			HBox leftContainer = new HBox(10);
			leftContainer.getChildren().add(exitButton);
			leftContainer.getChildren().add(titleLbl);
			pane.setLeft(leftContainer);
		} else {
			pane.setLeft(titleLbl);
			pane.setRight(exitButton);
		}
		return pane;
	}

	/**
	 * Title bar with no buttons, so the bar offers no way to close the stage.
	 */
	public static BorderPane addTitleBarWithoutControls(String title) {
		BorderPane pane = new BorderPane();
		pane.getStyleClass().add("generalTitleBar");
		
		final Label titleLbl = new Label(title.toUpperCase());
		titleLbl.getStyleClass().add("generalTitleBarText");
				
		pane.setLeft(titleLbl);
		
		return pane;
	}
	
	/**
	 * The exit button runs the given handler instead of hiding, so the caller decides what closing
	 * does.
	 */
	public static BorderPane addTitleBar(final Stage parentStage, String title, EventHandler eventhandler) {
		BorderPane pane = new BorderPane();
		pane.getStyleClass().add("generalTitleBar");
		
		final Label titleLbl = new Label(title.toUpperCase());
		titleLbl.getStyleClass().add("generalTitleBarText");
				
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		if (OSUtils.isMacOs()) {
			exitButton.getStyleClass().add("exitButtonMac");
		} else {
			exitButton.getStyleClass().add("exitButtonWin");
		}
		exitButton.setOnAction(eventhandler);
		if (OSUtils.isMacOs()) {
			HBox leftContainer = new HBox(10);
			leftContainer.getChildren().add(exitButton);
			leftContainer.getChildren().add(titleLbl);
			pane.setLeft(leftContainer);
		} else {
			pane.setLeft(titleLbl);
			pane.setRight(exitButton);
		}
		return pane;
	}

	/**
	 * Title bar with a help button that opens the text named by helpSource.
	 */
	public static BorderPane addTitleBarHelp(final Stage parentStage, String title, final String helpSource) {
		BorderPane pane = new BorderPane();
		pane.getStyleClass().add("generalTitleBar");
		
		final Label titleLbl = new Label(title.toUpperCase());
		titleLbl.getStyleClass().add("generalTitleBarText");
		
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		if (OSUtils.isMacOs()) {
			exitButton.getStyleClass().add("exitButtonMac");
		} else {
			exitButton.getStyleClass().add("exitButtonWin");
		}
		exitButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				parentStage.hide();
			}
		});
		
		Button helpButton = new Button();
		helpButton.getStyleClass().add("helpButton");
		helpButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// A new HelpStage is built on every click; owner plus APPLICATION_MODAL blocks
				// input to the app's other windows until it is closed.
				HelpStage help = new HelpStage(helpSource);
				help.initOwner(parentStage);
				help.initModality(Modality.APPLICATION_MODAL);
				help.show();
			}
		});
		// macOS puts help alone at the right and exit plus title at the left; elsewhere help and
		// then exit sit together at the right.
		if (OSUtils.isMacOs()) {
			pane.setRight(helpButton);

			HBox controls = new HBox();
			controls.getChildren().add(exitButton);
			controls.getChildren().add(titleLbl);
			pane.setLeft(controls);
		} else {
			HBox controls = new HBox();
			controls.getChildren().add(helpButton);
			controls.getChildren().add(exitButton);
			pane.setRight(controls);
			
			pane.setLeft(titleLbl);
		}
		return pane;
	}

	/**
	 * Main window bar: title with version, window buttons, and menu buttons for connections and
	 * tools.
	 */
	public static BorderPane addMainTitleBar(final MainStage parentStage) {
		BorderPane pane = new BorderPane();
		pane.getStyleClass().add("generalTitleBar");
		
		// A double click with the primary button anywhere on the bar toggles maximize, like a
		// native title bar.
		pane.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
					if (mouseEvent.getClickCount() == 2) {
						toggleMaximize(parentStage);
					}
				}
			}
		});
		
		// An empty "beta" setting adds nothing to the title; "alpha" in any case gives " - Alpha
		// build " plus the betacode setting, and any other non-blank value, e.g. "beta", gives " -
		// Beta build " plus betacode.
		String track =  SettingsUtil.getInstance().getSetting("beta", "");
		String buildNumber = "";
		if (!track.trim().isEmpty()) {
			String type = "Beta";
			if (track.trim().equalsIgnoreCase("alpha")) {
				type = "Alpha";
			}
			buildNumber = " - "+type+" build "+SettingsUtil.getInstance().getSetting("betacode", "");
		}
		
		final Label title = new Label("TOUCH PORTAL - v"+MainJavaFXApp.app_version+buildNumber);
		title.getStyleClass().add("generalTitleBarText");
		
		HBox rightContainer = new HBox();
		HBox leftContainer = new HBox();
		
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		if (OSUtils.isMacOs()) {
			exitButton.getStyleClass().add("exitButtonMac");
		} else {
			exitButton.getStyleClass().add("exitButtonWin");
		}
		exitButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if (parentStage instanceof MainStage) {
					// While isStagedResized is set the click closes nothing and returns at once.
					if (parentStage.isStagedResized.get()) {
						return;
					}
					parentStage.isStagedResized.set(false);
				}
				// The first-close notice is shown once; clearing the preference after showing it
				// stops it on later closes.
				if (Pref.get().isFirstTimeClose()) {
					//show message!
					MessageUtil.showInfoMessage(Messages.getString("MainStage.first_time_close_title"), Messages.getString("MainStage.first_time_close_body"));
					Pref.get().setFirstTimeClose(false);
				}
				//Save window location
				Pref.get().saveWindowLocation(parentStage.getX(), parentStage.getY());
				
				// The close button does not exit the application: the stage is iconified, and on
				// Windows also hidden.
				parentStage.setIconified(true);
				//On Windows also hide the stage
				if (OSUtils.isWindowsOs()) {
					parentStage.hide();
				}
				// Asks the JVM to collect garbage now that the window is out of view.
				System.gc();
			}
		});
		
		Button maxButton = new Button();
		maxButton.getStyleClass().add("maxButton");
		if (OSUtils.isMacOs()) {
			maxButton.getStyleClass().add("maxButtonMac");
		} else {
			maxButton.getStyleClass().add("maxButtonWin");
		}
		maxButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				toggleMaximize(parentStage);
			}
		});
		
		Button minButton = new Button();
		minButton.getStyleClass().add("minButton");
		if (OSUtils.isMacOs()) {
			minButton.getStyleClass().add("minButtonMac");
		} else {
			minButton.getStyleClass().add("minButtonWin");
		}
		minButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				parentStage.setIconified(true);
			}
		});
		
		Button helpButton = new Button();
		helpButton.getStyleClass().add("helpButton");
		helpButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Help on the main bar opens a web page instead of a HelpStage.
				Tools.openWebsite("https://www.app-vendor.example/faq.php");
			}
		});

		Button settingsButton = new Button();
		settingsButton.getStyleClass().add("settingsButton");
		settingsButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// A new application-modal SettingsStage is created for each click.
				SettingsStage frame = new SettingsStage();
				frame.initOwner(parentStage);
				frame.initModality(Modality.APPLICATION_MODAL);
				frame.show();
			}
		});

		//Connection
		final Button connectionButton = new Button();
		connectionButton.getStyleClass().add("connectionButton");
		connectionButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The menu is rebuilt on every click, so its items always carry the current
				// message strings.
				ContextMenu popup = new ContextMenu();

				MenuItem connectObs = new MenuItem();
				connectObs.setText(Messages.getString("MainFrame.MenuItem_connect_with_obs"));
				connectObs.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						// Only posts a RequestStartObsEvent on PubSub; whichever subscriber
						// listens does the connecting.
						PubSub.get().post(new RequestStartObsEvent());
					}
				});
				popup.getItems().add(connectObs);

				// Screen position is built from layout offsets plus the stage origin: stage X 100,
				// container layoutX 600 and button layoutX 40 give x 740, and y is stage Y plus
				// the button height, so the menu opens just under a button at the top edge.
				popup.show(connectionButton, connectionButton.getLayoutX() + parentStage.getX() + connectionButton.getParent().getLayoutX(), parentStage.getY() + connectionButton.getHeight());
			}
		});
		//Tools button
		final Button toolsButton = new Button();
		toolsButton.getStyleClass().add("toolsButton");
		toolsButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ContextMenu popup = new ContextMenu();
				
				//Import icon pack
				MenuItem importIconPackMenuItem = new MenuItem();
				importIconPackMenuItem.setText(Messages.getString("MainFrame.MenuItem_import_icon_pack"));
				importIconPackMenuItem.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						// triggerImportIconPack gives the chosen file or null; on null no message
						// is shown.
						File source = Tools.triggerImportIconPack(parentStage);
						if (source != null) {
							MessageUtil.showInfoMessage(Messages.getString("SettingsStage.import_icon_pack_succesful"));
						}
					}
				});
				popup.getItems().add(importIconPackMenuItem);
				
				//Import plugin
				MenuItem importPluginMenuItem = new MenuItem();
				importPluginMenuItem.setText(Messages.getString("MainFrame.MenuItem_import_plugin"));
				importPluginMenuItem.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						// The import runs only when the upgrade popup returns RESULT_CONTINUE; any
						// other result skips it.
						final int upgradeResult = UpgradePopup.showWarning(2, ProUpgradeModel.getProUpgradeWarningInfo()
								.setDetailedMessage(Messages.getString("ProUpgrade.msg_use_plugin_needs_pro")), true, true);
						
						if (upgradeResult == UpgradePopup.RESULT_CONTINUE) {
							File source = Tools.triggerImportPlugin(parentStage);
							if (source != null) {
								MessageUtil.showInfoMessage(Messages.getString("MainFrame.plugin_imported_succes"));
							}
						}
					}
				});
				popup.getItems().add(importPluginMenuItem);
				
				//Create backup
				MenuItem createBackupMenuItem = new MenuItem();
				createBackupMenuItem.setText(Messages.getString("MainFrame.MenuItem_create_backup"));
				createBackupMenuItem.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						// Backup creation is left entirely to Tools, which gets the stage for its
						// dialogs.
						Tools.createBackup(parentStage);
					}
				});
				popup.getItems().add(createBackupMenuItem);
				
				popup.show(toolsButton, toolsButton.getLayoutX() + parentStage.getX() + toolsButton.getParent().getLayoutX(), parentStage.getY() + toolsButton.getHeight());
			}
		});
		
		Button orientationButton = new Button("Discord");//TODO translatable
		orientationButton.getStyleClass().add("discordButton");
		orientationButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Opens an external chat invite in the browser.
				Tools.openWebsite("https://chat.example/invite");
			}
		});
		
		// Two separate spacer labels are needed because a JavaFX node can have only one parent;
		// both get the emptyWidth20 class.
		Label emptySpace20 = new Label("");
		emptySpace20.getStyleClass().add("emptyWidth20");
		
		Label emptySpace20b = new Label("");
		emptySpace20b.getStyleClass().add("emptyWidth20");


		// The order of adds sets the left-to-right order of the buttons on the right side.
		rightContainer.getChildren().add(orientationButton);

		rightContainer.getChildren().add(toolsButton);
		
		rightContainer.getChildren().add(connectionButton);
		rightContainer.getChildren().add(settingsButton);
		
		// On macOS exit and minimize come first at the left, with a spacer before the title, and
		// help is last at the right.
		if (OSUtils.isMacOs()) {
			leftContainer.getChildren().add(exitButton);
			leftContainer.getChildren().add(minButton);
			leftContainer.getChildren().add(emptySpace20);
			leftContainer.getChildren().add(title);
			rightContainer.getChildren().add(helpButton);
		} else {
			leftContainer.getChildren().add(title);
			
			rightContainer.getChildren().add(emptySpace20);
			rightContainer.getChildren().add(emptySpace20b);
			rightContainer.getChildren().add(helpButton);
			rightContainer.getChildren().add(minButton);
			// The maximize button is added only on Windows; other non-Mac systems still toggle
			// maximize by double click.
			if (OSUtils.isWindowsOs()) {
				rightContainer.getChildren().add(maxButton);
			}
			rightContainer.getChildren().add(exitButton);
		}
		
		pane.setLeft(leftContainer);
		
		pane.setRight(rightContainer);
		
 		return pane;
	}

	/**
	 * Toggles the main stage between maximized and normal, filling the screen it is on.
	 */
	private static void toggleMaximize(final MainStage parentStage) {
		if (parentStage.isMaximized()) {
			parentStage.setMaximized(false);
		} else {
			//Maximize on the screen that holds the stage
			Rectangle2D window = new Rectangle2D(parentStage.getX(), parentStage.getY(), parentStage.getWidth(), parentStage.getHeight());
			List<Screen> scs = Screen.getScreensForRectangle(window);
			// Takes the first screen that the stage's rectangle touches, so a stage across two
			// screens fills whichever Screen lists first.
			Screen current = scs.get(0);
			// Visual bounds leave out areas such as taskbars and menu bars, so the stage fills
			// only the usable part of that screen.
			Rectangle2D primaryScreenBounds = current.getVisualBounds();
			parentStage.setX(primaryScreenBounds.getMinX());
			parentStage.setY(primaryScreenBounds.getMinY());
			parentStage.setWidth(primaryScreenBounds.getWidth());
			parentStage.setHeight(primaryScreenBounds.getHeight());
			// Position and size are set to the screen bounds before the maximized flag is raised.
			parentStage.setMaximized(true);
		}
		// Runs after both branches so the stage redraws for its new state.
		parentStage.updateVisuals(false);
	}
	
	//Title bar for the touch button and flow editor stages
	public static BorderPane addTouchButtonTitleBar(final Stage parentStage, String title) {
		// Title bar for the touch button and flow editor stages; its exit button saves window
		// state and cleans up those two stage types.
		BorderPane pane = new BorderPane();
		pane.getStyleClass().add("generalTitleBar");
		
		Label titleLbl = new Label(title.toUpperCase());
		titleLbl.getStyleClass().add("generalTitleBarText");
				
		HBox buttonContainer = new HBox(10);
		
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		if (OSUtils.isMacOs()) {
			exitButton.getStyleClass().add("exitButtonMac");
		} else {
			exitButton.getStyleClass().add("exitButtonWin");
		}
		exitButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// saveWindowState runs before the resize check, so the state is stored even when
				// the click only ends a resize.
				if (parentStage instanceof TouchButtonStage) {
					((TouchButtonStage)parentStage).saveWindowState();
					
					// getAndSet(false) clears the flag and reads its old value in one step: if it
					// was true the click only ends the resize and the stage stays open, and the
					// next click closes it.
					if (((TouchButtonStage)parentStage).isStagedResized.getAndSet(false)) {
						return;
					}
					
					((TouchButtonStage)parentStage).cleanUp();
				} else if (parentStage instanceof FlowEditorStage) {
					((FlowEditorStage)parentStage).saveWindowState();

					if (((FlowEditorStage)parentStage).isStagedResized.getAndSet(false)) {
						return;
					}
					
					((FlowEditorStage)parentStage).cleanUp();
				}
				parentStage.hide();
				System.gc();
			}
		});
		
		Button maxButton = new Button();
		maxButton.getStyleClass().add("maxButton");
		// This maximize only flips the stage's maximized flag, with no screen bounds set as in
		// toggleMaximize.
		maxButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if (parentStage.isMaximized()) {
					parentStage.setMaximized(false);
				} else {
					parentStage.setMaximized(true);
				}
			}
		});
		
		Button helpButton = new Button();
		helpButton.getStyleClass().add("helpButton");
		helpButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The help text here is always the same resource, whatever stage owns the bar.
				HelpStage help = new HelpStage("/resources/help_editbuttons.txt");
				help.initOwner(parentStage);
				help.initModality(Modality.APPLICATION_MODAL);
				help.show();
			}
		});
		// On macOS this bar has no maximize button; help sits alone at the right.
		if (OSUtils.isMacOs()) {
			HBox leftContainer = new HBox(10);
			leftContainer.getChildren().add(exitButton);
			leftContainer.getChildren().add(titleLbl);
			pane.setLeft(leftContainer);

			buttonContainer.getChildren().add(helpButton);
			pane.setRight(buttonContainer);
		} else {
			buttonContainer.getChildren().add(helpButton);
			buttonContainer.getChildren().add(maxButton);
			buttonContainer.getChildren().add(exitButton);
			pane.setRight(buttonContainer);
			pane.setLeft(titleLbl);
		}
		return pane;
	} 
	
	/**
	 * Adds the base stylesheets and baseStage class to the root, then puts the app icon on the
	 * stage.
	 */
	public static void applyBaseStyling(StackPane root, Stage stage) {
		//Apply base styling to the frame
		root.getStylesheets().add("frames.css");
		root.getStyleClass().add("baseStage");
		
		root.getStylesheets().add("/resources/colorpicker.css");
		
		//Add image to the titlebar
		stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
	}

	/**
	 * Single OK button running the caller's handler; it hides nothing by itself.
	 */
	public static Node addBottomOk(WebviewStage stage,  EventHandler<ActionEvent> eventHandler) {
		HBox pane = new HBox();
		pane.setAlignment(Pos.BOTTOM_RIGHT);
		
		Button btnCancel = new Button(Messages.getString("General_OK"));
		btnCancel.setPrefWidth(2500);//make the buttons as wide as possible
		btnCancel.setOnAction(eventHandler);
		btnCancel.getStyleClass().add("primaryButton");
		
		pane.getChildren().add(btnCancel);
		
		HBox.setHgrow(btnCancel, Priority.ALWAYS);
		
		return pane;
	}

	/**
	 * Setting preferred, minimum and maximum to one value fixes the size, so a layout pane can
	 * neither stretch nor shrink the button.
	 */
	public static void setButtonSize(Button btn, int width, int height) {
		btn.setPrefWidth(width);
		btn.setMaxWidth(width);
		btn.setMinWidth(width);
		
		btn.setPrefHeight(height);
		btn.setMaxHeight(height);
		btn.setMinHeight(height);
	}
	
	/**
	 * Pins a pane's width the same way, with all three width values equal.
	 */
	public static void setNodeExactWidth(Pane node, int width) {
		node.setPrefWidth(width);
		node.setMaxWidth(width);
		node.setMinWidth(width);
	}
	
	/**
	 * Control overload of the width pin, for controls that are not panes.
	 */
	public static void setNodeExactWidth(Control node, int width) {
		node.setPrefWidth(width);
		node.setMaxWidth(width);
		node.setMinWidth(width);
	}
	
	/**
	 * Pins a pane's height with preferred, minimum and maximum equal.
	 */
	public static void setNodeExactHeight(Pane node, int height) {
		node.setPrefHeight(height);
		node.setMaxHeight(height);
		node.setMinHeight(height);
	}
	
	/**
	 * Control overload of the height pin.
	 */
	public static void setNodeExactHeight(Control node, int height) {
		node.setPrefHeight(height);
		node.setMaxHeight(height);
		node.setMinHeight(height);
	}
	
	/**
	 * Fixes both dimensions of a control; setting height before width gives the same result.
	 */
	public static void setControlSize(Control node, int width, int height) {
		node.setPrefHeight(height);
		node.setMaxHeight(height);
		node.setMinHeight(height);
		
		node.setPrefWidth(width);
		node.setMaxWidth(width);
		node.setMinWidth(width);
	}
	
	/**
	 * Pane overload that takes double values, for sizes that need not be whole pixels.
	 */
	public static void setControlSize(Pane pane, double width, double height) {
		pane.setPrefWidth(width);
		pane.setMaxWidth(width);
		pane.setMinWidth(width);
		
		pane.setPrefHeight(height);
		pane.setMaxHeight(height);
		pane.setMinHeight(height);
	}

	/**
	 * Shows the value without running the box's action handler, which would take it as the user's
	 * choice.
	 */
	public static <T> void setValueWithoutAction(ComboBox<T> box, T value) {
		// The current handler is kept so the same instance is put back after setValue has fired
		// its ActionEvent with no handler set.
		EventHandler<ActionEvent> handler = box.getOnAction();
		box.setOnAction(null);
		box.setValue(value);
		box.setOnAction(handler);
	}
}
