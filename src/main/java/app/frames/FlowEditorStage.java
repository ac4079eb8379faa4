package app.frames;
import app.core.alert.MessageUtil;
import app.core.api.actions.ActionFactory;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.objects.CategoryVisibilityState;
import app.core.utilities.MultiActionSelectManager;
import app.core.utilities.Pref;
import app.core.views.TPTextField;
import app.mainscreen.views.globalevents.GlobalEventModel;
import app.mainscreen.views.templates.FlowTemplate;
import app.mainscreen.views.templates.TemplateManager;
import app.utils.ImagePool;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;
import app.utils.PubSub;
import app.utils.ResizeHelper;
import app.utils.SettingsUtil;
import app.utils.Tools;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

public class FlowEditorStage extends TPStage {

	public interface OnFlowEditListener {
		/**
		 * queueIndex is -1 when the flow is not queued; cooldownTime is the number typed into the
		 * cooldown field, or 0.
		 */
		public void onFlowSaved(int id, String title, BaseAction globalEvent, ArrayList<BaseAction> flow, ActionInfo eventInfoString, long cooldownTime, int queueIndex);
		public void onCanceled();
	}

	/**
	 * The default size is also the minimum; stored sizes below it are raised, and the resize
	 * listener uses it as its lower bound.
	 */
	public static double DEFAULT_WIDTH = 1142;
	public static double DEFAULT_HEIGHT = 667;
	private FlowEditorStage ref = this;
	private ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>();
	private TreeItem<ActionInfo> rootNode;
	private TextField searchField;
	private Scene scene;
	private BorderPane root;
	private ScrollPane flowScrollView;
	private VBox flowContainer;
	private VBox eventBox;
	private ImageView  iconRun;
	private ImageView  iconNav;
	private ImageView  iconInput;
	private ImageView  iconUtility;
	private ImageView  iconMedia;
	private ImageView  iconObs;
	private ImageView  iconxsplit;
	private ImageView  iconSlobs;
	private ImageView  iconTwitter;
	private ImageView  iconTwitch;
	private ImageView  iconVisuals;
	private ImageView  iconLogic;
	private ImageView  iconHttp;
	private ImageView  iconHue;
	private ImageView  iconFile;
	private ImageView iconSearch;
	private ImageView iconStates;
	private String pages[];
	private ArrayList<CategoryVisibilityState> catVisibilities = new ArrayList<CategoryVisibilityState>();
	private TreeView<ActionInfo> treeView;
	public AtomicBoolean isStagedResized = new AtomicBoolean(false);
	public boolean shouldNotEndEvent = false;
	//show profiles
	public final static int SHOW_PROFILE_ALL = 0;
	public final static int SHOW_PROFILE_EVENT_CAPABLE = 1;
	public final static int SHOW_PROFILE_ONHOLD_CAPABLE = 2;
	public final static int SHOW_PROFILE_EVENTS_ONLY = 3;
	public final static int SHOW_TEMPLATE_CAPABLE = 4;
	public static final int SHOW_GLOBAL_EVENTS_CAPABLE = 5;
	/**
	 * Which actions can be offered depends on this profile; it is replaced by the constructor
	 * argument.
	 */
	private int showProfile = SHOW_GLOBAL_EVENTS_CAPABLE;
	//flow section
	private ArrayList<BaseAction> flow = new ArrayList<BaseAction>();
	private ArrayList<BaseAction> backupFlow = new ArrayList<BaseAction>();
	private TPTextField nameField;
	private TPTextField cooldownField;
	private ComboBox<String> queueIndexCombobox;
	private BaseAction chosenEvent;
	private ComboBox<ActionInfo> eventsComboBox;
	private Object model = null;
	private boolean isNew = false;
	private Label titleFlow;
	private Label titleData;
	private VBox eventContainer;

	public FlowEditorStage(Object model, int actionShowProfile, OnFlowEditListener listener) {
		//set bounds

		setDefaultBounds(DEFAULT_WIDTH, DEFAULT_HEIGHT);

		//set profile
		showProfile = actionShowProfile;
		this.model = model;
		isNew = model == null;
		PubSub.get().register(this);
		//clear multi-selection
		MultiActionSelectManager.getInstance().clearSelected();
		//get objects
		loadImages();


		initStyle(StageStyle.UNDECORATED);
		StackPane stageContainer = new  StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);
		stageContainer.getStylesheets().add("frames.css");
		stageContainer.getStyleClass().add("baseStage");
		stageContainer.getStylesheets().add("/resources/colorpicker.css");
		root = new BorderPane();
		root.setBottom(JavaFXUtils.addActionBottomControls(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// A pending resize makes this click do nothing except reset isStagedResized, so
				// the first click after a resize never saves.
				if(!ref.isStagedResized.get()) {
					clearSelection();

					//save
					String title = "No Title...";
					if(nameField != null && nameField.getText() != null)
						title = nameField.getText().trim();

					//check if empty
					if(Tools.isNullOrEmpty(title)) {
						MessageUtil.showErrorMessage("Cannot Save!", "You did not specify a name. Please fill in a unique name.");
						return;
					}

					// The unique-name check runs only for new templates, so an edited template may
					// keep its own name.
					if(actionShowProfile == SHOW_TEMPLATE_CAPABLE && isNew && TemplateManager.get().hasTemplateWithName(title)) {
						MessageUtil.showErrorMessage("Cannot Save!", "A template Flow already exists with this name. Please use a unique name.");
						return;
					}

					// Cooldown is 0 when the field is empty or not a whole number, for example
					// "5s" gives 0.
					long cooldown = 0;
					if(cooldownField != null && cooldownField.getText() != null) {
						try {
							cooldown = Long.parseLong(cooldownField.getText());
						}catch(NumberFormatException e) {
							cooldown = 0;
						}
					}

					// New flows get a random id from 0 to 99998; an edited GlobalEventModel keeps
					// its existing id instead.
					Random rnd = new Random();
					int id = rnd.nextInt(99999);

					if(model != null && model instanceof GlobalEventModel) {
						id = ((GlobalEventModel)model).getId();
					}

					ActionInfo aInfo = null;
					if(eventsComboBox != null)
						aInfo = eventsComboBox.getValue();

					// -1 means "Not Queued"; a value that is not a number is also treated as -1.
					int queue = -1;
					if(queueIndexCombobox != null) {
						String queueValue = queueIndexCombobox.getValue();
						if(!queueValue.equalsIgnoreCase("Not Queued")) {
							try {
								queue = Integer.parseInt(queueValue);
							}catch(Exception e) {
								queue = -1;
							}

						}
					}

					if(listener != null)
						listener.onFlowSaved(id, title, chosenEvent, flow, aInfo, cooldown, queue);
					saveWindowState();
					//save states
					saveActionsState();
					// cleanUp runs before hide, and ref is cleared afterwards, so the reset below
					// only happens when the save was skipped.
					cleanUp();
					ref.hide();
					ref = null;

				}

				if(ref != null)
					ref.isStagedResized.set(false);
			}
		}, new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				clearSelection();
				// Rebuilds flow from backupFlow in place, so any list that still holds flow gets
				// back the actions it had on open; with an empty backup, edits stay as they are.
				if(backupFlow.size() > 0) {
					flow.clear();
					for(int i = 0; i < backupFlow.size(); i++) {
						// Each action is rebuilt from its JSON so flow never shares instances with
						// backupFlow.
						BaseAction action = ActionFactory.getActionFromJsonString(backupFlow.get(i).toJsonString());
						flow.add(action);
					}
				}
				if(listener != null)
					listener.onCanceled();
				saveWindowState();
				cleanUp();
				ref.hide();
				if(ref != null)
					ref.isStagedResized.set(false);
				ref = null;
			}
		}));



		BorderPane titleBar = addTouchButtonTitleBar(this, Messages.getString("FlowEditor.Title_for_Events"));
		setDraggable(titleBar);
		root.setTop(titleBar);

		//add left controls
		root.setLeft(getLeftControls());
		root.setCenter(getMiddelControls());

		//scene
		//compute max height
		double maxHeight = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getHeight();

		//load saved size
		double width = SettingsUtil.getInstance().getSetting("FlowEditorWidth", DEFAULT_WIDTH);
		// Height is capped at the usable screen height, then raised to the default minimum; a
		// saved 2000 on a 1040 screen gives 1040, a saved 500 gives 667.
		double height = Math.min(SettingsUtil.getInstance().getSetting("FlowEditorHeight", DEFAULT_HEIGHT), maxHeight);

		//make sure min width is met
		if(width < DEFAULT_WIDTH)
			width = DEFAULT_WIDTH;

		if(height < DEFAULT_HEIGHT)
			height = DEFAULT_HEIGHT;

		//set bounds
		setCurrentBounds(width, height);


		//set stuff
		stageContainer.getChildren().add(root);
		scene = new Scene(stageContainer, width, height);
		setScene(scene);

		//delete and cmd c, cmd v handler
		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// Escape first clears any multi-selection; only a second press with nothing
				// selected closes the editor.
				if(event.getCode() == KeyCode.ESCAPE) {
					if(MultiActionSelectManager.getInstance().getSelectedCount() > 0) {
						clearSelection();
					}else {
						if(!ref.isStagedResized.get()) {
							saveWindowState();
							saveActionsState();
							ref.hide();
							cleanUp();
						}

						if(ref != null)
							ref.isStagedResized.set(false);
					}
				}

				boolean isCtrlDown = event.isControlDown();

				// On macOS the Command key takes the place of Ctrl for copy, paste and select-all.
				if(OSUtils.isMacOs()) {
					isCtrlDown = event.isMetaDown();
				}

				//delete selected
				if(event.getCode() == KeyCode.DELETE) {
					if(MessageUtil.showYesNoMessage(Messages.getString("MultiActionSelection.sure_to_delete_all_selected"))) {
						MultiActionSelectManager.getInstance().deleteAllSelected(flow);
						updateVisuals();
					}

				}else if(isCtrlDown) {
					if(event.getCode() == KeyCode.C) {
						MultiActionSelectManager.getInstance().copyAllSelected();
						clearSelection();
					}else if(event.getCode() == KeyCode.V) {
						if(MessageUtil.showYesNoMessage(Messages.getString("MultiActionSelection.sure_to_paste_the_selected_actions"))) {
							// Pasted actions go in at index 0, at the top of the flow.
							MultiActionSelectManager.getInstance().pasteInto(flow, 0);
							updateVisuals();
						}

					}else if(event.getCode() == KeyCode.A) {
						// Each action's own selected flag is set as well as the manager's
						// selection, so the visuals show them selected.
						MultiActionSelectManager.getInstance().selectAll(0, flow);
						for(BaseAction action:flow) {
							action.setSelected(true);
						}
						updateVisuals();
					}
				}

				// Every key press is consumed here, including ones not handled above.
				event.consume();
			}
		});

		//add resizer
		ResizeHelper.addResizeListener(this, DEFAULT_WIDTH, DEFAULT_HEIGHT, Double.MAX_VALUE , Double.MAX_VALUE);
		catVisibilities = getCategoryVisibilityList();
		// The left controls are built again now that catVisibilities is loaded from the stored
		// preferences.
		root.setLeft(getLeftControls());

		if(model != null) {
			if(model instanceof GlobalEventModel) {
				flow = ((GlobalEventModel)model).getFlow();
				if(flow.size() > 0) {
					backupFlow.clear();
					for(int i = 0; i < flow.size(); i++) {
						// Backup copies are made through a JSON round trip so edits to flow do not
						// change them; cancel restores from these copies.
						BaseAction action = ActionFactory.getActionFromJsonString(flow.get(i).toJsonString());
						backupFlow.add(action);
					}
				}

				if(nameField != null)
					nameField.setText(((GlobalEventModel)model).getName());

				if(cooldownField != null)
					cooldownField.setText(((GlobalEventModel)model).getCooldownTime() + "");

				if(queueIndexCombobox != null) {
					int queueIndex = ((GlobalEventModel)model).getQueueIndex();
					// A stored queue index of -1 is shown as "Not Queued".
					if(queueIndex == -1)
						queueIndexCombobox.setValue("Not Queued");
					else
						queueIndexCombobox.setValue(queueIndex + "");
				}

				// The event is matched by its toString text, ignoring case; if nothing matches,
				// the combo box keeps its current value.
				for(ActionInfo aInfo:getEvents()) {
					if(aInfo.toString().equalsIgnoreCase(((GlobalEventModel)model).getEventInfoString()))
						eventsComboBox.setValue(aInfo);
				}

				chosenEvent = ((GlobalEventModel)model).getEvent();

			}else if(model instanceof FlowTemplate) {
				flow = ((FlowTemplate)model).getFlow();
				if(flow.size() > 0) {
					backupFlow.clear();
					for(int i = 0; i < flow.size(); i++) {
						BaseAction action = ActionFactory.getActionFromJsonString(flow.get(i).toJsonString());
						backupFlow.add(action);
					}
				}

				if(nameField != null)
					nameField.setText(((FlowTemplate)model).getName());
			}
		}else {
			if(queueIndexCombobox != null)
				queueIndexCombobox.setValue("Not Queued");

			if(cooldownField != null)
				cooldownField.setText("0");
		}

		//load actions
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				reloadActionsAndEvents();
			}
		});

	}

	private BorderPane addTouchButtonTitleBar(FlowEditorStage parentStage, String title) {
		BorderPane pane = new BorderPane();
		pane.getStyleClass().add("generalTitleBar");

		//title
		Label titleLbl = new Label(title.toUpperCase());
		titleLbl.getStyleClass().add("generalTitleBarText");

		//buttons
		HBox buttonContainer = new HBox(10);
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		if(OSUtils.isMacOs())
			exitButton.getStyleClass().add("exitButtonMac");
		else
			exitButton.getStyleClass().add("exitButtonWin");
		exitButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The window size is saved even when a pending resize keeps the stage from
				// closing.
				if(parentStage instanceof FlowEditorStage) {
					parentStage.saveWindowState();
					if(parentStage.isStagedResized.get()) return;
					parentStage.isStagedResized.set(false);

				}
				parentStage.hide();
			}
		});

		Button maxButton = new Button();
		maxButton.getStyleClass().add("maxButton");
		maxButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if(parentStage.isMaximized())
					parentStage.setMaximized(false);
				else
					parentStage.setMaximized(true);
			}
		});

		// On macOS the exit button sits left of the title and no maximize button is shown;
		// elsewhere maximize and exit sit on the right.
		if(OSUtils.isMacOs()) {
			HBox leftContainer = new HBox(10);
			leftContainer.getChildren().add(exitButton);
			leftContainer.getChildren().add(titleLbl);

			pane.setLeft(leftContainer);
			pane.setRight(buttonContainer);
		}else {
			buttonContainer.getChildren().add(maxButton);
			buttonContainer.getChildren().add(exitButton);

			pane.setRight(buttonContainer);
			pane.setLeft(titleLbl);
		}

		return pane;
	}



	//set icons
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
	 * Releases the stage's references and its PubSub registration; the stage cannot be reused
	 * after this.
	 */
	public void cleanUp() {
		if(iconRun != null)
			iconRun.setImage(null);

		iconRun = null;
		//clear array
		actions.clear();

		treeView = null;
		PubSub.get().unregister(this);

		rootNode = null;
		root = null;
		scene = null;
		catVisibilities = null;
		System.gc();
	}

	public void saveWindowState() {
		// A maximized window is not saved, so the stored size is always the last normal size.
		if(this.isMaximized()) return;

		double x = ref.getWidth();
		double y = ref.getHeight();

		SettingsUtil.getInstance().setSetting("FlowEditorWidth", x);
		SettingsUtil.getInstance().setSetting("FlowEditorHeight", y);

		//get category visibility
		String categoryStates = ""; boolean firstHiddenCategory = true;
		for(CategoryVisibilityState state:catVisibilities) {
			if(!state.isVisible()) {
				if(firstHiddenCategory) {
					categoryStates += state.getName();
					firstHiddenCategory = false;
				}else {
					categoryStates += "," + state.getName();
				}
			}
		}
		//save category visibility
		Pref.get().setCategoryVisibilities(categoryStates);
	}

	/**
	 * Stores one character per top-level tree item in tree order, "1" for expanded and "0" for
	 * collapsed, for example "101".
	 */
	private void saveActionsState() {
		String output = "";
		for(TreeItem<ActionInfo> item:rootNode.getChildren()) {
			output += item.isExpanded() ? "1" : "0";
		}

		Pref.get().setCollapsedActions(output);
	}

}
