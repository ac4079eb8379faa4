/*
 * Builds and runs the application's undecorated main window: a custom title bar that drags the
 * window, a left menu that swaps the centre and right-hand views, and a bottom bar for choosing
 * the connection and showing its status. The constructor sets the static ref first, then sets up
 * state, folders, theme, fonts and controls, and opens on the pages view. Every view switch cleans
 * up the current main and info views before replacing them, so currentMainView and currentInfoView
 * always name the pair on screen. Keyboard shortcuts, refresh requests and clipboard pastes are
 * all routed to currentMainView. Local events posted through PubSub reach the @Subscribe methods,
 * which close, restore or refresh the window.
 */
package app.mainscreen;

import app.core.MainJavaFXApp;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.api.DataStore;
import app.core.api.actions.ActionFactory;
import app.core.api.actions.BaseAction;
import app.core.connection.ConnectionHandler;
import app.core.connection.UsbConnectionHandler;
import app.core.connection.WifiConnectionHandler;
import app.core.connection.localevents.ConnectedDeviceDataHasChangedEvent;
import app.core.connection.localevents.UseNewServerIpEvent;
import app.core.localevents.AppIsClosingMessage;
import app.core.localevents.CloseAppGracefullyEvent;
import app.core.localevents.RestoreFailedEvent;
import app.core.localevents.RestoreStagesEvent;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.core.objects.NetworkObject;
import app.core.objects.TemplatePage;
import app.core.objects.TouchObject;
import app.core.states.StateAwarenessManager;
import app.core.themes.ThemeUtil;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.views.BaseMainScreenView;
import app.mainscreen.views.assetmarket.AssetsInfoView;
import app.mainscreen.views.assetmarket.AssetsMarketView;
import app.mainscreen.views.customstates.CustomStateInfoView;
import app.mainscreen.views.customstates.CustomStatesScreen;
import app.mainscreen.views.globalevents.GlobalEventManager;
import app.mainscreen.views.globalevents.GlobalEventsInfoView;
import app.mainscreen.views.globalevents.GlobalEventsScreen;
import app.mainscreen.views.guidesandhelp.GuideAndHelpScreen;
import app.mainscreen.views.guidesandhelp.GuidesAndHelpInfoView;
import app.mainscreen.views.logging.LogInfoView;
import app.mainscreen.views.logging.LogView;
import app.mainscreen.views.pages.PageInfoView;
import app.mainscreen.views.pages.PagesView;
import app.mainscreen.views.templates.TemplatesInfoView;
import app.mainscreen.views.templates.TemplatesScreen;
import app.sdk.Sdk;
import app.utils.FontUtils;
import app.utils.ImagePool;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;
import app.utils.PubSub;
import app.utils.ResizeHelper;
import app.utils.StateStore;
import app.utils.Tools;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Other code reaches the window through the static ref, so there is one live instance per run;
 * building a second MainStage would point ref at the new one.
 */
public class MainStage extends Stage {
	/** singleton reference. **/
	public static MainStage ref = null;

	// -----------------------------------------------------------------------
	// fields.
	// -----------------------------------------------------------------------
	private double xOffset = 0;
	/**
	 * xOffset and yOffset hold the pointer position inside the scene at the moment the title bar
	 * is pressed. Dragging subtracts them so the window keeps the same grip point under the
	 * cursor.
	 */
	private double yOffset = 0;
	private WorkAreaStackPane mainScreenContainer;
	private ComboBox<String> ipChooser;
	private Button reconnectButton;
	private Label portLbl;
	private BorderPane titleBar;
	private VBox mainMenuContainer;
	private HBox connectionIndicator = new HBox();
	private Label connectionStatus;
	private BorderPane root = new BorderPane();
	/**
	 * The first port from preferences, read once in the constructor and shown as port 1 in the
	 * Wi-Fi label, both at startup and after each Wi-Fi switch.
	 */
	private int port;
	/**
	 * This must be set before setTouchObject is called, because that method writes straight into
	 * this page.
	 */
	public TemplatePage currentPage;
	/**
	 * Holds a copied action as JSON text, not as an object. It stays null until
	 * setActionToClipboard is called.
	 */
	private String clipboardAction = null;
	/**
	 * Both 15 by 15 grids are filled in initialAppSetup: every occupation flag becomes false and
	 * every cell gets its own GridLocation at (-1, -1).
	 */
	private boolean[][] gridOccupation = new boolean[15][15];
	private GridLocation[][] base = new GridLocation[15][15];
	public AtomicBoolean isStagedResized = new AtomicBoolean(false);
	/**
	 * The view in the centre area, and next to it the view in the right-hand column. Both are null
	 * until loadPagesView runs in the constructor.
	 */
	private BaseMainScreenView currentMainView = null;
	private BaseMainScreenView currentInfoView = null;
	public String currentSelectedPageToEdit = "";

	// -----------------------------------------------------------------------
	// constructor.
	// -----------------------------------------------------------------------
	/***
	 * Constructor. Builds the main window and its controls.
	 * 
	 */
	public MainStage() {

		// This is assigned before anything else, because setDraggable, loadPagesView and the menu
		// handlers all go through ref while the constructor is still running.
		ref = this;

		Logger.get().log("Starting GUI", "Main screen start");
		MainJavaFXApp.timingStartGui = System.currentTimeMillis();

		// The JavaFX runtime keeps running after the last window is hidden, so the window can be
		// hidden and shown again later. Only closeGracefully ends the process.
		Platform.setImplicitExit(false); // app should not close when last window is closed.
		// State registration and the DataStore instance are set up before any view is built, so
		// views created below can read them.
		initStateSystem();


		// Get the port from preferences.
		port = Pref.get().getPortOne();

		// Without native decorations, dragging comes from setDraggable and resizing from
		// ResizeHelper further down.
		initStyle(StageStyle.UNDECORATED);

		Logger.get().log("Starting GUI", "Initializing general app settings...");
		// This registers with PubSub, creates the data folders and loads the theme before any view
		// that may read them is created.
		initialAppSetup();

		Logger.get().log("Starting GUI", "Creating main window...");


		StackPane stageContainer = new StackPane();


		JavaFXUtils.applyBaseStyling(stageContainer, this);

		Logger.get().log("Starting GUI", "Initializing fonts...");
		FontUtils.setup(this);

		// ------------------------------------------------------------------
		// setup controls and GUI.
		// ------------------------------------------------------------------
		Logger.get().log("Starting GUI", "Initializing controls...");
		titleBar = JavaFXUtils.addMainTitleBar(this);
		setDraggable(titleBar);
		root.setTop(titleBar);
		// The centre container must exist before loadPagesView, which places the first view in it
		// with setNewScreen.
		mainScreenContainer = new WorkAreaStackPane();
		root.setCenter(mainScreenContainer);
		// getBottomControls reads the port field, so the port has to be loaded from preferences
		// before this line.
		root.setBottom(getBottomControls());
		root.setLeft(getMainMenu());

		loadPagesView();

		root.setStyle("-fx-background-color: #1e1e1e;");

		// On macOS an extra menu with Open and Close is put in the system menu bar, so the hidden
		// window can be reopened or the app quit from there.
		if (OSUtils.isMacOs()) {

			MenuBar menuBar = new MenuBar();
			Menu fileMenu = new Menu("Touch Portal");
			MenuItem openItem = new MenuItem("Open");
			openItem.setOnAction(event -> {
				showTouchPortal();
			});
			fileMenu.getItems().add(openItem);

			MenuItem closeItem = new MenuItem("Close");
			closeItem.setOnAction(event -> {
				// AppIsClosingMessage is posted first. The CloseAppGracefullyEvent after it
				// reaches onRequestGracefullyExit in this class, which stops plugins and exits.
				PubSub.get().post(new AppIsClosingMessage());
				PubSub.get().post(new CloseAppGracefullyEvent());
			});
			fileMenu.getItems().add(closeItem);
			menuBar.getMenus().add(fileMenu);
			menuBar.setUseSystemMenuBar(true);
			stageContainer.getChildren().addAll(menuBar, root);
		} else {
			stageContainer.getChildren().add(root);
		}

		Logger.get().log("Starting GUI", "Initializing main scene...");
		// The starting size of 1143 by 670 is used again in the ResizeHelper call below and in
		// showTouchPortal, which puts the window back to this size.
		Scene scene = new Scene(stageContainer, 1143.0, 670.0);
		setScene(scene);



		// -----------------------------------------------------------------------------------------
		// handle key strokes.
		// -----------------------------------------------------------------------------------------
		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {

			public void handle(KeyEvent event) {

				boolean isCtrlDown = event.isControlDown();
				// On macOS the Command (meta) key plays the part of Control, so Cmd+C and Ctrl+C
				// act the same on their own platforms.
				if (OSUtils.isMacOs()) {
					isCtrlDown = event.isMetaDown();
				}

				if (event.getCode() == KeyCode.A && isCtrlDown) {
					currentMainView.handleSelectAll();
				}
				if (event.getCode() == KeyCode.B && isCtrlDown) {
					Tools.createBackup(MainStage.ref);
				}
				if (event.getCode() == KeyCode.C && isCtrlDown) {
					currentMainView.handleCopy();
				}
				if (event.getCode() == KeyCode.V && isCtrlDown) {
					currentMainView.handlePaste();
				}
				if (event.getCode() == KeyCode.ESCAPE) {
					currentMainView.handleKeyEscape();
				}
				// Delete and Backspace both go to the same delete handler, so either key works on
				// any keyboard layout.
				if (event.getCode() == KeyCode.DELETE || event.getCode() == KeyCode.BACK_SPACE) {
					currentMainView.handleKeyDelete();

				}


				// Every key press that reaches this scene handler is consumed, whether or not it
				// matched a shortcut.
				event.consume();

			}
		});


		// The arguments are 1143.0, 670.0 and Double.MAX_VALUE twice, the same size the scene
		// starts at. showTouchPortal calls this again each time the window is shown.
		ResizeHelper.addResizeListener(this, 1143.0, 670.0,
				Double.MAX_VALUE, Double.MAX_VALUE);

		Logger.get().log("Starting GUI", "Starting Global events system...");
		// Getting the GlobalEventManager instance here starts the global event system once the
		// window is built.
		GlobalEventManager.get();
	}

	public boolean isFreeMessageShowing() {
		return mainScreenContainer.isFreeVersionMessageShowing();
	}

	private void initStateSystem() {
		StateAwarenessManager.getInstance().registerStates();
		DataStore.getInstance();

	}

	// --------------------------------------------------------------------------------------
	/**
	 * Allow the window be moved by draging it at it's title bar.
	 * 
	 * @param root
	 */
	public void setDraggable(final BorderPane root) {
		// Both handlers go on the title bar only, so presses in the rest of the window never move
		// it. Example: press at scene x 40 and drag the pointer to screen x 540, and the window's
		// x becomes 500.
		root.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// record a delta distance for the drag and drop operation.
				xOffset = event.getSceneX();
				yOffset = event.getSceneY();
			}
		});
		root.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				ref.setX(event.getScreenX() - xOffset);
				ref.setY(event.getScreenY() - yOffset);
			}
		});
	}

	/**
	 * Makes the reconnect button visible and managed, so it takes up layout space again. The
	 * button also calls this method directly to rebuild the USB handler on demand.
	 */
	private void connectUsb() {
		reconnectButton.setVisible(true);
		reconnectButton.setManaged(true);

		// Make sure to remove the handler
		ConnectionHandler currentConnectionHandler = StateStore.getInstance().getConnectionHandler();
		// The old handler is killed before the new one is stored, so the replaced connection stops
		// instead of running next to the new one.
		if (currentConnectionHandler != null) {
			currentConnectionHandler.kill();
		}

		// Set the new USB handler.
		StateStore.getInstance().setConnectionHandler(new UsbConnectionHandler());

		// The label is updated through runLater, so the text change runs on the JavaFX thread
		// whichever thread called this.
		Platform.runLater(new Runnable() {
			public void run() {
				int usbPort = Pref.get().getPortUsb();
				portLbl.setText(Messages.getString("MainStage.connection_label_port") + ": " + usbPort); //$NON-NLS-1$ //$NON-NLS-2$
			};
		});
		// getBottomControls reads this saved type at the next start to choose the USB entry and
		// label again.
		Pref.get().setLastUsedConnectionType("USB");
	}

	private void connectWifi(String newVal) {
		// The USB reconnect button is hidden and unmanaged, so it leaves no gap in the bottom bar.
		reconnectButton.setVisible(false);
		reconnectButton.setManaged(false);

		// Make sure to remove the handler
		ConnectionHandler currentConnectionHandler = StateStore.getInstance().getConnectionHandler();
		if (currentConnectionHandler != null) {
			currentConnectionHandler.kill();
		}

		// Set the new WIFI handler.
		StateStore.getInstance().setConnectionHandler(new WifiConnectionHandler());

		Platform.runLater(new Runnable() {
			public void run() {
				int portTwo = Pref.get().getPortTwo();
				// Shows both ports. With port 1000 and a second port of 2000, the text is the
				// localized port label plus " 1: 1000", four spaces, and the label again plus " 2:
				// 2000".
				portLbl.setText(Messages.getString("MainStage.connection_label_port") + " 1: " + port + "    " //$NON-NLS-1$ //$NON-NLS-2$
						+ Messages.getString("MainStage.connection_label_port") + " 2: " + portTwo); //$NON-NLS-1$ //$NON-NLS-2$
			};
		});

		Pref.get().setLastUsedConnectionType("WIFI");

		// The selected combo text is passed on as the new server address. This happens after the
		// Wi-Fi handler has been installed.
		PubSub.get().post(new UseNewServerIpEvent(newVal));
	}

	private HBox getBottomControls() {
		HBox ipContainer = new HBox();
		ipContainer.getStyleClass().add("ipContainer");

		ArrayList<NetworkObject> possibleIps = new ArrayList<NetworkObject>();
		Logger.get().log("Starting GUI", "Get local ips...");
		// Each local address becomes one combo entry through its toString text. The selection
		// listener later sends that same text to connectWifi.
		possibleIps = Tools.getLocalIpAddresses();
		ipChooser = new ComboBox<>();
		ipContainer.getChildren().add(ipChooser);
		ipChooser.getStyleClass().add("StandardComboBox");
		JavaFXUtils.setNodeExactWidth(ipChooser, 250);

		for (NetworkObject networkObject : possibleIps) {
			ipChooser.getItems().add(networkObject.toString());
		}

		// USB entry (Windows only); a reconnect button is offered as well.
		Logger.get().log("Starting GUI", "Add USB connection item...");
		// The USB entry is added only on Windows. The reconnect button is still created on every
		// OS, and its visibility follows the last saved connection type.
		if (OSUtils.isWindowsOs()) {
			ipChooser.getItems().add(Messages.getString("MainStage.connection_type_usb")); //$NON-NLS-1$
		}

		reconnectButton = new Button(Messages.getString("MainStage.btn_reconnect_usb")); //$NON-NLS-1$
		reconnectButton.setOnAction(event -> {
			connectUsb();
		});
		ipContainer.getChildren().add(reconnectButton);
		reconnectButton.getStyleClass().add("UsbReconnectButton");
		HBox.setMargin(reconnectButton, new Insets(3, 0, 0, 10));

		// Load de last saved connection value.
		Logger.get().log("Starting GUI", "Loading last connection value...");
		// portLbl is created in both branches, so it exists before it is styled further down. This
		// restore calls setValue before the listener is added, so startup does not fire connectUsb
		// or connectWifi.
		if (Pref.get().getLastUsedConnectionType().equalsIgnoreCase("USB")) {
			ipChooser.setValue(Messages.getString("MainStage.connection_type_usb")); //$NON-NLS-1$
			int usbPort = Pref.get().getPortUsb();
			portLbl = new Label("Port: " + usbPort);
			reconnectButton.setManaged(true);
			reconnectButton.setVisible(true);

		} else {
			// If no current interface is found, a placeholder text is shown in place of an
			// address.
			Object currentInterface = Tools.getCurrentNetworkInterface();
			String currentNetworkInterface = currentInterface != null ? currentInterface.toString() : null;

			if (currentNetworkInterface != null) {
				ipChooser.setValue(currentNetworkInterface);
			} else {

				ipChooser.setValue("Something went wrong...");
			}

			int portTwo = Pref.get().getPortTwo();
			portLbl = new Label("Port 1: " + port + "    Port 2: " + portTwo);
			reconnectButton.setManaged(false);
			reconnectButton.setVisible(false);
		}




		// Set new ip address.
		Logger.get().log("Starting GUI", "Setup selection model...");
		// Choosing a different entry rebuilds the connection. The localized USB entry leads to
		// connectUsb, and any other text is treated as an address for connectWifi.
		ipChooser.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			// Ignore the event when the value did not actually change.
			if (newValue.equalsIgnoreCase(oldValue)) {
				return;
			}

			// If enabled connect via usb handler use this, else use wifi handling.
			String newVal = newValue;
			if (newVal.equalsIgnoreCase(Messages.getString("MainStage.connection_type_usb"))) { //$NON-NLS-1$
				connectUsb();
			} else {
				connectWifi(newVal);
			}
		});

		Logger.get().log("Starting GUI", "Creating simple controls...");

		HBox.setMargin(ipChooser, new Insets(3, 0, 0, 5));
		portLbl.setStyle("-fx-text-fill: #ffffff;" + "	-fx-pref-height: 28px;");
		HBox.setMargin(portLbl, new Insets(1, 0, 0, 10));
		ipContainer.getChildren().add(portLbl);

		// Span we needs for the above controls on the left and the below on the right.
		HBox spanContainer = new HBox();
		// This spacer takes all the leftover width, pushing the status text and indicator to the
		// right edge.
		HBox.setHgrow(spanContainer, Priority.ALWAYS);
		spanContainer.setAlignment(Pos.CENTER_RIGHT);

		HBox connectedStatesContainer = new HBox();
		connectedStatesContainer.setAlignment(Pos.CENTER);

		connectionStatus = new Label("");
		connectionStatus.getStyleClass().add("whiteLabel");
		connectedStatesContainer.getChildren().add(connectionStatus);

		connectionIndicator = new HBox();
		JavaFXUtils.setNodeExactHeight(connectionIndicator, 16);
		JavaFXUtils.setNodeExactWidth(connectionIndicator, 16);
		// 16 by 16 with an 8px radius draws a circle. It starts red, and
		// updateConnectionIndication below sets the real colour at once.
		connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
		connectedStatesContainer.getChildren().add(connectionIndicator);
		HBox.setMargin(connectionIndicator, new Insets(0, 10, 0, 10));
		spanContainer.getChildren().add(connectedStatesContainer);
		ipContainer.getChildren().add(spanContainer);

		Logger.get().log("Starting GUI", "Update connection indicator...");
		updateConnectionIndication();
		Logger.get().log("Starting GUI", "Done...");
		return ipContainer;
	}

	/**
	 * The colour comes from both directions of the link. Incoming and outgoing both up gives green
	 * with the mobile OS name; both down gives red; only one up gives orange. For example,
	 * incoming up and outgoing down shows orange with the incoming text and the OS name.
	 */
	public void updateConnectionIndication() {
		if (Api.deviceConnected.isConnectedIncoming() && Api.deviceConnected.isConnectedOutcoming()) {
			connectionIndicator.setStyle("-fx-background-color: green; -fx-background-radius: 8px;");
			connectionStatus
					.setText(Messages.getString("MainStage.connection_label_connected_to") + " " + Api.deviceConnected //$NON-NLS-1$ //$NON-NLS-2$
							.getMobileOsName());
		} else if (!Api.deviceConnected.isConnectedIncoming() && !Api.deviceConnected.isConnectedOutcoming()) {
			connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
			connectionStatus.setText(Messages.getString("MainStage.connection_label_device_not_connected")); 
		} else {
			connectionIndicator.setStyle("-fx-background-color: orange; -fx-background-radius: 8px;");
			if (Api.deviceConnected.isConnectedIncoming()) {
				connectionStatus.setText(
						Messages.getString("MainStage.connection_label_partially_connected_incoming") + " " //$NON-NLS-1$ //$NON-NLS-2$
								+ Api.deviceConnected.getMobileOsName());
			} else {
				connectionStatus.setText(Messages.getString("MainStage.connection_label_partially_connected_outcoming")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The null checks cover the first call from the constructor, when no view exists yet. Cleanup
	 * must run before the fields are overwritten, because afterwards the old views can no longer
	 * be reached.
	 */
	private void cleanUpCurrentMainScreen() {
		if (currentMainView != null) {
			currentMainView.cleanup();
		}
		if (currentInfoView != null) {
			currentInfoView.cleanup();
		}
		System.gc();
	}


	/**
	 * Only the pages view is wired to its info view through connectInfoView. The casts hold
	 * because both objects are created just above.
	 */
	private void loadPagesView() {
		cleanUpCurrentMainScreen();
		currentMainView = new PagesView(MainStage.ref);
		mainScreenContainer.setNewScreen(currentMainView);

		currentInfoView = new PageInfoView();
		((PagesView) currentMainView).connectInfoView((PageInfoView) currentInfoView);
		root.setRight(currentInfoView);

		// Every view switch ends by reloading the state lists, so the new view starts from current
		// state data.
		StateAwarenessManager.getInstance().reloadStatesLists();
		System.gc();
	}

	private VBox getMainMenu() {
		mainMenuContainer = new VBox();
		mainMenuContainer.getStyleClass().add("pageSettingsPane");
		// The menu column and every menu button are set to the same 200px width, so the buttons
		// fill the column.
		JavaFXUtils.setNodeExactWidth(mainMenuContainer, 200);

		Label title = new Label(Messages.getString("MainStage.mainmenu_title")); //$NON-NLS-1$
		title.getStyleClass().add("titlePageSetting");
		title.getStyleClass().add("whiteLabel");

		Button menuButtonPages = createMenuButton(Messages.getString("MainStage.title_pages"), new Runnable() {

			@Override
			public void run() {
				// The pages button goes through loadPagesView, unlike the other buttons, so it
				// gets the same setup the constructor uses.
				loadPagesView();;
			}
		});

		Button menuButtonCustomState = createMenuButton(Messages.getString("MainStage.title_global_states"), new Runnable() {

			@Override
			public void run() {
				// Each of the other menu buttons follows the same order: clean up, build the main
				// view, show it, build the matching info view, place it on the right, then reload
				// the state lists.
				cleanUpCurrentMainScreen();
				currentMainView = new CustomStatesScreen();
				mainScreenContainer.setNewScreen(currentMainView);

				currentInfoView = new CustomStateInfoView();
				root.setRight(currentInfoView);
				StateAwarenessManager.getInstance().reloadStatesLists();
			}
		});

		// Init global events.
		Button menuButtonGlobalEvents = createMenuButton(Messages.getString("MainStage.title_global_events"), new Runnable() {

			@Override
			public void run() {
				cleanUpCurrentMainScreen();
				currentMainView = new GlobalEventsScreen();
				mainScreenContainer.setNewScreen(currentMainView);

				currentInfoView = new GlobalEventsInfoView();
				root.setRight(currentInfoView);
				StateAwarenessManager.getInstance().reloadStatesLists();
			}
		});

		// Init templates.
		Button menuButtonTemplates = createMenuButton(Messages.getString("MainStage.title_flow_templates"), new Runnable() {

			@Override
			public void run() {
				cleanUpCurrentMainScreen();
				currentMainView = new TemplatesScreen();
				mainScreenContainer.setNewScreen(currentMainView);

				currentInfoView = new TemplatesInfoView();
				root.setRight(currentInfoView);
				StateAwarenessManager.getInstance().reloadStatesLists();
			}
		});

		// Init assets markets.
		Button menuButtonAssetsMarket = createMenuButton(Messages.getString("MainStage.title_asset_gallery"), new Runnable() {

			@Override
			public void run() {
				cleanUpCurrentMainScreen();
				currentMainView = new AssetsMarketView();
				mainScreenContainer.setNewScreen(currentMainView);

				currentInfoView = new AssetsInfoView();
				root.setRight(currentInfoView);
				StateAwarenessManager.getInstance().reloadStatesLists();
			}
		});

		// Init guides and help.
		Button menuButtonGuidesAndHelp = createMenuButton(Messages.getString("MainStage.title_guides_and_help"), new Runnable() {

			@Override
			public void run() {
				cleanUpCurrentMainScreen();
				currentMainView = new GuideAndHelpScreen();
				mainScreenContainer.setNewScreen(currentMainView);

				currentInfoView = new GuidesAndHelpInfoView();
				root.setRight(currentInfoView);
				StateAwarenessManager.getInstance().reloadStatesLists();
			}
		});

		// Init logs.
		Button menuButtonLogs = createMenuButton(Messages.getString("MainStage.title_logs"), new Runnable() {

			@Override
			public void run() {
				cleanUpCurrentMainScreen();
				currentMainView = new LogView();
				mainScreenContainer.setNewScreen(currentMainView);

				currentInfoView = new LogInfoView();
				root.setRight(currentInfoView);
				StateAwarenessManager.getInstance().reloadStatesLists();
			}
		});

		mainMenuContainer.getChildren().addAll(title, menuButtonPages, menuButtonCustomState,
				menuButtonGlobalEvents, menuButtonTemplates, menuButtonAssetsMarket,
				menuButtonGuidesAndHelp, menuButtonLogs);
		// Only the first button gets a top margin, which separates the button list from the title.
		VBox.setMargin(menuButtonPages, new Insets(20, 0, 0, 0));
		return mainMenuContainer;
	}

	private Button createMenuButton(String title, Runnable runnable) {
		Button btn = new Button(title);
		btn.setStyle("");

		btn.getStyleClass().add("mainMenuItem");
		JavaFXUtils.setNodeExactWidth(btn, 200);

		// The Runnable is wrapped in an action handler, so each menu entry only supplies what
		// happens on click.
		btn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				runnable.run();
			}
		});


		return btn;
	}


	// ----------------------------------------------------------------------
	// commands from manager.
	// ----------------------------------------------------------------------
	/**
	 * Refreshes the visuals of the currently shown main view.
	 * 
	 * @param keepButtons
	 */
	public void updateVisuals(boolean keepButtons) {
		// Only PagesView receives keepButtons; every other view type refreshes without it. If the
		// current view matches none of these types, nothing happens.
		if (this.currentMainView instanceof PagesView) {
			((PagesView) this.currentMainView).updateVisuals(keepButtons);
		} else if (this.currentMainView instanceof GlobalEventsScreen) {
			((GlobalEventsScreen) this.currentMainView).updateVisuals();
		} else if (this.currentMainView instanceof CustomStatesScreen) {
			((CustomStatesScreen) this.currentMainView).updateVisuals();
		} else if (this.currentMainView instanceof TemplatesScreen) {
			((TemplatesScreen) this.currentMainView).updateVisuals();
		} else if (this.currentMainView instanceof AssetsMarketView) {
			((AssetsMarketView) this.currentMainView).updateVisuals();
		} else if (this.currentMainView instanceof GuideAndHelpScreen) {
			((GuideAndHelpScreen) this.currentMainView).updateVisuals();
		} else if (this.currentMainView instanceof LogView) {
			((LogView) this.currentMainView).updateVisuals();
		}
	}

	/**
	 * Copying stores only the JSON text. getActionFromClipboard parses that text again on every
	 * call.
	 */
	public void setActionToClipboard(String actionJson) {
		this.clipboardAction = actionJson;
	}

	public BaseAction getActionFromClipboard() {
		return ActionFactory.getActionFromJsonString(this.clipboardAction);
	}

	public void setAndSaveTouchObject(int col, int row, TouchObject updatedTouchObject) {
		// Outside the pages view the request is dropped without any effect.
		if (currentMainView instanceof PagesView) {
			((PagesView) this.currentMainView).setAndSaveTouchObject(col, row, updatedTouchObject);
		}
	}

	public void setTouchObject(int col, int row, TouchObject updatedTouchObject) {
		// The page is changed and then the view is refreshed with keepButtons set to true.
		this.currentPage.updateTouchObject(col, row, updatedTouchObject);
		updateVisuals(true);
	}

	private void initialAppSetup() {
		// Each of the 225 cells gets its own GridLocation instance, so changing one cell cannot
		// affect another.
		for (int x = 0; x < 15; x++) {
			for (int y = 0; y < 15; y++) {
				gridOccupation[x][y] = false;
				base[x][y] = new GridLocation(-1, -1);
			}
		}

		// for local messages.
		PubSub.get().register(this);

		// -----------------------------------------------------------------------
		// ensure folders exist.
		// -----------------------------------------------------------------------
		File file = new File(Api.getIconsDir());
		// mkdirs also creates missing parent folders and does nothing to folders that already
		// exist, so this is safe to repeat on every start.
		file.mkdirs();

		file = new File(Api.getPagesDir());
		file.mkdirs();

		file = new File(Api.getExportDir());
		file.mkdirs();

		file = new File(Api.getIconPacksDir());
		file.mkdirs();
		// The default icon pack is created only after its folder has been made on the line above.
		Api.createDefaultIconPack();

		file = new File(Api.getExportedButtonsDir());
		file.mkdirs();

		file = new File(Api.getMiscFilesDir());
		file.mkdirs();

		// -----------------------------------------------------------------------
		// set title and window icon.
		// -----------------------------------------------------------------------
		setTitle("Touch Portal");
		getIcons().add(ImagePool.get().getImage("androidicon.png"));

		// -----------------------------------------------------------------------
		// create system tray.
		// -----------------------------------------------------------------------
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				OSUtils.addSystemTrayBehaviour();
			}

		});
		thread.start();

		ThemeUtil.loadCurrentTheme();
	}



	// ----------------------------------------------------------------------
	// local pubsub messages.
	// ----------------------------------------------------------------------
	/**
	 * Closes the application gracefully on request.
	 * 
	 * @param event
	 */
	@Subscribe
	public void onRequestGracefullyExit(CloseAppGracefullyEvent event) {
		closeGracefully();
	}

	/**
	 * Shows an error that the communication port is already in use.
	 * 
	 * @param event
	 */
	@Subscribe
	public void onRestoreFailed(RestoreFailedEvent event) {
		// Shown whenever RestoreFailedEvent is posted. The text blames a port already in use.
		MessageUtil.showErrorMessage(
				"The port that has been set for communication is already in use by a different application. Please use a different port for Touch Portal in the settings. Communication is not possible at this moment because the port is already in use.");

	}

	/**
	 * Shows the main window again.
	 */
	@Subscribe
	public void onRestoreStage(RestoreStagesEvent event) {
		showTouchPortal();
	}

	/**
	 * Request to close our application. Plugins are stopped first, then the application exits.
	 */
	public void closeGracefully() {

		// 1) close plugins.
		Sdk.get().stopAllPlugins();

		// 2) Kill all remaining plugin processes.
		Sdk.get().killAll();

		// 3) Close the application.
		Platform.exit();
		// System.exit follows Platform.exit, because implicit exit is off and other non-daemon
		// threads may still be running.
		System.exit(0);
	}

	@Subscribe
	public void onConnectedDeviceDataHasChangedEvent(ConnectedDeviceDataHasChangedEvent event) {
		// The update is handed to the JavaFX thread, because the event may be posted from a
		// connection thread. Only the pages view is refreshed, because only it shows the connected
		// device.
		Platform.runLater(new Runnable() {
			public void run() {
				updateConnectionIndication();
				if (currentMainView instanceof PagesView) {
					((PagesView) currentMainView).updateVisuals();
				}

			};
		});
	}

	/** Shows the main screen. **/
	public void showTouchPortal() {
		// Wrapped in runLater so the tray thread, the macOS menu and event handlers can all call
		// this safely. Each call moves, resizes and shows the window.
		Platform.runLater(new Runnable() {
			public void run() {

				// Get the bounds location of our previous location and check if our location is
				// still present on
				// the current configuration of displays.
				double[] location = Pref.get().getWindowLocation();
				Rectangle2D window = new Rectangle2D(location[0], location[1], 1143.0,
						670.0);
				// The saved position is kept only if a window-sized rectangle there touches at
				// least one current display. Example: a saved x of 5000 with a single 1920-wide
				// display touches no screen, so the window moves to (300, 100).
				if (Screen.getScreensForRectangle(window).size() > 0) {
					ref.setX(location[0]);
					ref.setY(location[1]);
				} else {
					// Make sure we are not off the screen. So set a safe location on screen.
					ref.setX(300);
					ref.setY(100);
				}

				// Set size.
				ref.setWidth(1143.0);
				ref.setHeight(670.0);
				// The window is de-iconified before show(), so a minimized window comes back to
				// the front. The view is then refreshed with keepButtons set to false.
				ref.setIconified(false);

				ref.show();
				ref.updateVisuals(false);

				ResizeHelper.addResizeListener(ref, 1143.0, 670.0,
						Double.MAX_VALUE, Double.MAX_VALUE);
			};
		});

	}



}
