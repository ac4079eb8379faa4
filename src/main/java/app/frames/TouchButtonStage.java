package app.frames;

import app.core.alert.MessageUtil;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.objects.CategoryVisibilityState;
import app.core.objects.GridLocation;
import app.core.objects.TouchObject;
import app.core.utilities.MultiActionSelectManager;
import app.core.utilities.Pref;
import app.core.views.TouchButton;
import app.mainscreen.MainStage;
import app.upgrades.BaseUpgradeModel;
import app.utils.ImagePool;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;
import app.utils.PubSub;
import app.utils.ResizeHelper;
import app.utils.SettingsUtil;

import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class TouchButtonStage extends Stage {
	private final static int PAGE_MENU_NONE = 0;
	private final static int PAGE_MENU_BUTTON_SETTINGS = 1;
	private final static int PAGE_MENU_BUTTON_GRAPHICS_UPGRADES = 2;

	private MainStage parent;
	private TouchButtonStage ref = this;
	private double xOffset = 0;
	private double yOffset = 0;
	private ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>();
	private TouchObject currentTouchObject;
	private TouchObject currentTemporaryTouchObject;
	private BaseUpgradeModel currentUpgrade;
	private GridLocation currentTouchObjectIndex;
	private TouchButton preview;
	private String currentIconPath = "";
	private TreeItem<ActionInfo> rootNode;
	private double currentRealButtonWidth;
	private double currentRealButtonHeight;

	// Containers
	private VBox buttonSettingsContainer;
	private VBox buttonGraphicsUpgradeContainer;

	// Elements
	private TextArea editTitle;
	private TextField buttonIdTextfield;
	private TextField searchField;

	private ColorPicker colorPickerBackground;
	private ColorPicker colorPickerBackgroundGradient;
	private ColorPicker colorPickerText;

	private CheckBox cbIconStretched;
	private CheckBox cbBackgroundTransparent;
	private CheckBox cbRoundedCorners;
	private CheckBox cbUseTextShadow;

	private ComboBox<String> comboTheme;
	private ComboBox<String> comboTextSize;

	private ComboBox<String> guPack;
	private ComboBox<String> guFontPack;
	private ComboBox<String> fontSelectionComboBox;

	private Button btnTextAlignTop;
	private Button btnTextAlignMiddle;
	private Button btnTextAlignBottom;
	private Button btnTextAlignLeft;
	private Button btnTextAlignCenter;
	private Button btnTextAlignRight;

	private Button btnBgDirectionVertical;
	private Button btnBgDirectionHorizontal;
	private Button btnBgDirectionDiagonal;
	private TabPane actionsPane;
	private Scene scene;
	private BorderPane root;

	// Controls
	private Button menuButtonSettings;
	private Button menuGraphicUpgrade;

	// ScrollPanes
	private ScrollPane onPressScrollView;
	private ScrollPane onEventScrollView;
	private ScrollPane onHoldScrollView;

	// Containers for scrollViews
	private VBox onPressContainer;
	private VBox onEventContainer;
	private VBox onHoldContent;
	private VBox graphicsUpgradeOptionsContainer;

	private HBox actionContainer;
	private HBox visualsContainer;

	// Elements
	private Spinner<Integer> buttonSpanColumns;
	private Spinner<Integer> buttonSpanRows;

	private ImageView iconRun;
	private ImageView iconNav;
	private ImageView iconInput;
	private ImageView iconUtility;
	private ImageView iconMedia;
	private ImageView iconObs;
	private ImageView iconxsplit;
	private ImageView iconSlobs;
	private ImageView iconTwitter;
	private ImageView iconTwitch;
	private ImageView iconVisuals;
	private ImageView iconLogic;
	private ImageView iconHttp;
	private ImageView iconHue;

	private ImageView iconFile;
	private ImageView iconSearch;
	private ImageView iconStates;
	private String[] pages;
	private ArrayList<CategoryVisibilityState> catVisibilities = new ArrayList<>();
	private TreeView<ActionInfo> treeView;

	public AtomicBoolean isStagedResized = new AtomicBoolean(false);

	public boolean shouldNotEndEvent = false;

	private int startSpanX = 1;
	private int startSpanY = 1;

	public TouchButtonStage(MainStage mainStage) {
		parent = mainStage;
		// Registered here and unregistered in cleanUp. Every close path must go through cleanUp so
		// this stage stops receiving messages.
		PubSub.get().register(this);
		// The selection manager is a shared instance, so selections left over from an earlier
		// stage are cleared before this one starts.
		MultiActionSelectManager.getInstance().clearSelected();

		loadImages();

		initStyle(StageStyle.UNDECORATED);

		StackPane stackPane = new StackPane();
		JavaFXUtils.applyBaseStyling(stackPane, this);
		stackPane.getStylesheets().add("frames.css");
		stackPane.getStyleClass().add("baseStage");
		stackPane.getStylesheets().add("/resources/colorpicker.css");

		root = new BorderPane();

		// Necesitamos un panel abajo con boton ok cancel y otro arriba para poder
		// mover
		root.setBottom(JavaFXUtils.addActionBottomControls(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// When the isStagedResized flag is set, an OK press does nothing but clear the
				// flag, so only the next press saves and closes.
				if (!TouchButtonStage.this.ref.isStagedResized.get()) {
					// ok
					boolean isSaveConfig = saveTouchObject();

					saveWindowState();

					saveActionsState();

					if (isSaveConfig) {

						// The stage closes only on a successful save. On failure it stays open so
						// the user can correct the input.
						parent = null;
						ref.hide();
						cleanUp();
					}

				}

				// After a successful close, cleanUp has nulled ref, so this reset is skipped. It
				// only runs while the stage is still open.
				if (ref != null) {
					ref.isStagedResized.set(false);
				}

			}
		}, new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if (!TouchButtonStage.this.ref.isStagedResized.get()) {
					// cancel
					saveWindowState();
					saveActionsState();
					parent = null;
					ref.hide();
					cleanUp();
				}

				if (ref != null) {
					ref.isStagedResized.set(false);
				}

			}
		}));

		BorderPane titleBgContainer = JavaFXUtils.addTouchButtonTitleBar(this, Messages.getString("TouchObjectFrame.Title"));

		setDraggable(titleBgContainer);

		root.setTop(titleBgContainer);

		// At this point catVisibilities is still the empty list from its initializer. The left
		// pane is built again once the list is loaded.
		root.setLeft(getLeftControls());
		root.setCenter(getMiddelControls());
		root.setRight(getRightControls());

		Double screenHeight = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getHeight();
		double w = SettingsUtil.getInstance().getSetting("TouchButtonWidth", 1142.0d);
		double h = SettingsUtil.getInstance().getSetting("TouchButtonHeight", 667.0d);

		// The stored height is capped at the usable screen height, then raised to the 667 minimum.
		// The minimum wins: a stored 900 on an 800 screen gives 800, and on a 600 screen gives
		// 667.
		h = Math.min(h, screenHeight);

		// These minimums match the limits passed to ResizeHelper, so a restored size can never be
		// smaller than the resize limit.
		if (w < 1142) {
			w = 1142.0d;
		}

		if (h < 667) {
			h = 667.0d;
		}

		stackPane.getChildren().add(root);

		scene = new Scene(stackPane, w, h);

		setScene(scene);

		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ESCAPE) {

					// Escape first drops an existing multi-selection. Only a second Escape with
					// nothing selected cancels the stage.
					if (MultiActionSelectManager.getInstance().getSelectedCount() > 0) {
						clearSelection();
					} else {
						if (!ref.isStagedResized.get()) {
							// cancel
							saveWindowState();

							saveActionsState();

							parent = null;
							ref.hide();
							cleanUp();
						}

						if (ref != null) {
							ref.isStagedResized.set(false);
						}
					}

				}

				boolean ctrlDown = event.isControlDown();
				// On macOS, Command (Meta) takes the place of Control for copy, paste and
				// select-all.
				if (OSUtils.isMacOs()) {
					ctrlDown = event.isMetaDown();
				}

				if (event.getCode() == KeyCode.DELETE) {
					if (MessageUtil.showYesNoMessage(Messages.getString("MultiActionSelection.sure_to_delete_all_selected"))) {

						// has confirmed
						MultiActionSelectManager.getInstance().deleteAllSelected(currentTemporaryTouchObject, actionsPane.getSelectionModel().getSelectedIndex());

						updateVisuals();
					}
				} else if (ctrlDown) {
					if (event.getCode() == KeyCode.C) {

						MultiActionSelectManager.getInstance().copyAllSelected();

						clearSelection();

					} else if (event.getCode() == KeyCode.V) {

						if (MessageUtil.showYesNoMessage(Messages.getString("MultiActionSelection.sure_to_paste_the_selected_actions"))) {

							MultiActionSelectManager.getInstance().pasteInto(currentTemporaryTouchObject, actionsPane.getSelectionModel().getSelectedIndex(), 0);

							updateVisuals();
						}

					} else if (event.getCode() == KeyCode.A) {
						// Select-all covers only tab 0 (actions) and tab 1 (events). Tab 2 is
						// ignored.
						if (actionsPane.getSelectionModel().getSelectedIndex() == 2) {
							return;
						}

						if (currentTemporaryTouchObject != null) {
							if (actionsPane.getSelectionModel().getSelectedIndex() == 0) {

								MultiActionSelectManager.getInstance().selectAll(actionsPane.getSelectionModel().getSelectedIndex(), currentTemporaryTouchObject.getActions());

								for (BaseAction action : currentTemporaryTouchObject.getActions()) {
									action.setSelected(true);
								}
							}

							if (actionsPane.getSelectionModel().getSelectedIndex() == 1) {

								MultiActionSelectManager.getInstance().selectAll(actionsPane.getSelectionModel().getSelectedIndex(), currentTemporaryTouchObject.getEvents());

								for (BaseAction action : currentTemporaryTouchObject.getEvents()) {
									action.setSelected(true);
								}
							}
						}

						updateVisuals();
					}
				}

				// Every key press is consumed, handled or not, so none reaches other handlers.
				event.consume();
			}
		});

		ResizeHelper.addResizeListener(this, 1142, 667, Double.MAX_VALUE, Double.MAX_VALUE);

		// Add supported subcategories
		catVisibilities = getCategoryVisibilityList();

		// We update the pane with items that are currently visible
		root.setLeft(getLeftControls());

	}

	private void loadImages() {
		iconRun = new ImageView(ImagePool.get().getImage("cat_run.png"));
		iconNav = new ImageView(ImagePool.get().getImage("cat_nav.png"));
		iconInput = new ImageView(ImagePool.get().getImage("cat_input.png"));
		iconUtility = new ImageView(ImagePool.get().getImage("cat_utility.png"));
		iconMedia = new ImageView(ImagePool.get().getImage("cat_media.png"));
		iconObs = new ImageView(ImagePool.get().getImage("cat_obs.png"));
		iconxsplit = new ImageView(ImagePool.get().getImage("cat_xsplit.png"));
		iconSlobs = new ImageView(ImagePool.get().getImage("cat_slobs.png"));
		iconTwitter = new ImageView(ImagePool.get().getImage("cat_twitter.png"));
		iconTwitch = new ImageView(ImagePool.get().getImage("cat_twitch.png"));
		iconVisuals = new ImageView(ImagePool.get().getImage("cat_visuals.png"));
		iconLogic = new ImageView(ImagePool.get().getImage("cat_logic.png"));
		iconHttp = new ImageView(ImagePool.get().getImage("cat_http.png"));
		iconHue = new ImageView(ImagePool.get().getImage("cat_hue.png"));

		iconFile = new ImageView(ImagePool.get().getImage("cat_file.png"));
		iconSearch = new ImageView(ImagePool.get().getImage("bckup_view.png"));
		iconStates = new ImageView(ImagePool.get().getImage("cat_states.png"));
	}

	/**
	 * Unregisters listeners and releases references.
	 */
	public void cleanUp() {
		// Run this only after saveWindowState and saveActionsState, because both read ref,
		// rootNode and catVisibilities, which are nulled here.
		actions.clear();
		treeView = null;
		PubSub.get().unregister(this);
		rootNode = null;
		parent = null;
		ref = null;
		root = null;
		scene = null;
		catVisibilities = null;
		System.gc();
	}

	public void saveWindowState() {
		// We can't maximize and restore the size if we are maximized, in that case we
		// do nothing
		if (this.isMaximized()) {
			return;
		}

		// Width and height are saved only when the window is not maximized, so reopening restores
		// the last normal size.
		double x = ref.getWidth();
		double y = ref.getHeight();

		SettingsUtil.getInstance().setSetting("TouchButtonWidth", x);
		SettingsUtil.getInstance().setSetting("TouchButtonHeight", y);

		// Save visibility category subcategories
		String c = "";
		boolean isFirst = true;
		// Only hidden categories are written, comma separated in list order. Hidden A and B give
		// "A,B", and nothing hidden gives an empty string.
		for (CategoryVisibilityState v : this.catVisibilities) {
			// if the category is hidden we append to the CSV
			if (!v.isVisible()) {
				if (isFirst) {
					isFirst = false;
					c += v.getName();
				} else {
					c += "," + v.getName();
				}
			}
		}

		Pref.get().setCategoryVisibilities(c);
	}

	protected void saveActionsState() {
		// Save collapsed states
		String collapsed = "";

		// Each top-level tree item adds one character in child order: "1" for expanded, "0" for
		// collapsed. For example, three groups with the second collapsed give "101".
		for (TreeItem<ActionInfo> item : rootNode.getChildren()) {
			collapsed += item.isExpanded() ? "1" : "0";
		}

		Pref.get().setCollapsedActions(collapsed);
	}

	/**
	 * Adds dragging to any panel.
	 * 
	 * @param root The panel to add dragging
	 */
	public void setDraggable(final BorderPane root) {
		// Register events for dragging the frame
		root.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Offsets are in scene coordinates. Subtracting them from the screen position
				// keeps the grab point under the pointer. A press at scene (40,10) followed by a
				// drag to screen (500,300) moves the window to (460,290).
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

	private VBox getLeftControls() {

		VBox containerLeft = new VBox(0);
		containerLeft.prefHeight(Double.MAX_VALUE);

		Label actionTitle = new Label(Messages.getString("TouchButtonStage.add_actions_title"));
		actionTitle.getStyleClass().add("titleAddActions");
		actionTitle.getStyleClass().add("whiteLabel");
		actionTitle.setMinHeight(100);
		actionTitle.setMaxHeight(100);
		actionTitle.setPrefHeight(100);

		BorderPane searchContainer = new BorderPane();
		JavaFXUtils.setNodeExactHeight(searchContainer, 32);
		searchContainer.setStyle("-fx-background-color:#444444;-fx-border-style: none none solid none; -fx-border-width: 0 0 1 0; -fx-border-color: #acacac;");
		searchField = new TextField();
		searchField.setPromptText(Messages.getString("TouchButtonStage.search_prompt"));
		searchField.setStyle("-fx-text-fill: #ffffff;" + "\t-fx-border-width: 1px;" + "\t-fx-border-color: #666666;" + "\t-fx-background-color: #2a2a2a;" + "" + "-fx-pref-height: 30px;" + "-fx-pref-width: 210px;");

		searchField.textProperty().addListener((observable, oldValue, newValue) -> {
			onSearchTextChanged(observable, oldValue, newValue);
		});

		Button btnCatSelect = new Button();
		btnCatSelect.getStyleClass().add("categorySelectionButton");
		btnCatSelect.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				showCategorySelectionStage();
			}
		});

		searchContainer.setRight(btnCatSelect);
		searchContainer.setLeft(searchField);

		// this.treeView starts as null and is added to the container below, so this call with an
		// empty filter must fill it with the full action list.
		updateFilteredActionList("");

		containerLeft.getChildren().add(actionTitle);
		containerLeft.getChildren().add(searchContainer);
		containerLeft.getChildren().add(this.treeView);

		return containerLeft;
	}

	protected void showCategorySelectionStage() {
		int x = MouseInfo.getPointerInfo().getLocation().x;
		int y = MouseInfo.getPointerInfo().getLocation().y;

		Screen scr = Screen.getScreensForRectangle(x, y, 100, 100).get(0);
		System.out.println("DPI: " + scr.getDpi());
		// The dialog gets the live catVisibilities list. Changes made there are what
		// saveWindowState later writes out.
		SelectingCategoriesStage selectCategories = new SelectingCategoriesStage(this, this.catVisibilities);
		selectCategories.initOwner(this);
		// Application-modal and owned by this stage, so the editor cannot be used until the
		// category dialog closes.
		selectCategories.initModality(Modality.APPLICATION_MODAL);
		// The dialog opens at the current mouse pointer position.
		selectCategories.setX(MouseInfo.getPointerInfo().getLocation().x);
		selectCategories.setY(MouseInfo.getPointerInfo().getLocation().y);
		selectCategories.show();
	}

}
