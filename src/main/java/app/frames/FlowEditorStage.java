/*
 * Builds the JavaFX window where a flow is edited: a left tree of actions and events that can be
 * added, grouped by category, and a centre pane with the name, event, cooldown and queue settings
 * above the ordered list of flow rows. The constructor builds the panes, then copies the model's
 * data into the fields. The flow list belongs to the model, and a JSON round-trip copy of it is
 * kept so Cancel can restore it in place. Every edit (a click in the tree, a drag, a context menu
 * entry or a shortcut key) changes `flow` and then calls updateVisuals. That redraws every row
 * from calculateActionsInformation, which works out each row's nesting level, colour strips and
 * error code. The tree is rebuilt by updateFilteredActionList from
 * getCategoriesAndActionsWithProfile, filtered by profile, operating system, hidden categories and
 * search text.
 */
package app.frames;

import app.categories.fileio.actions.AppendToFileAction;
import app.categories.fileio.actions.DeleteFileAction;
import app.categories.fileio.actions.EndIfFileAction;
import app.categories.fileio.actions.FileContentsToStateAction;
import app.categories.fileio.actions.IfFileAction;
import app.categories.fileio.actions.UrlToFileAction;
import app.categories.fileio.actions.WriteToFileAction;
import app.categories.fileio.events.OnFileChangesEvent;
import app.categories.http.stages.AddHttpGetActionStage;
import app.categories.http.stages.AddHttpPostActionStage;
import app.categories.http.stages.AddHttpPutActionStage;
import app.categories.input.RawKeyInfo;
import app.categories.input.actions.HoldKeyPressAction;
import app.categories.input.actions.HoldKeyPressEndAction;
import app.categories.input.actions.WriteTextAction;
import app.categories.input.stages.AddHoldKeyPressActionStage;
import app.categories.input.stages.AddKeyPressActionStage;
import app.categories.input.stages.AddKeyPressActionV2Stage;
import app.categories.input.stages.AddMouseClickActionStage;
import app.categories.logic.actions.ExecuteFlowTemplateAction;
import app.categories.logic.actions.LogicElseAction;
import app.categories.logic.actions.LogicEndIfAction;
import app.categories.logic.actions.LogicIfAction;
import app.categories.logic.actions.LogicRepeatAmountAction;
import app.categories.logic.actions.LogicRepeatAmountEndAction;
import app.categories.logic.actions.LogicSetButtonState;
import app.categories.logic.actions.LogicSetOtherButtonState;
import app.categories.logic.actions.LogicStopButtonExecution;
import app.categories.logic.actions.LogicToggleStateButtonAction;
import app.categories.logic.actions.TimerAction;
import app.categories.logic.events.AutoUpdaterEvent;
import app.categories.logic.events.OnButtonChangeEvent;
import app.categories.logic.events.OnStateAwarenessChangedEvent;
import app.categories.logic.events.OnStateChangeEvent;
import app.categories.media.AddPlayAudioActionStage;
import app.categories.media.actions.SpotifyNextAction;
import app.categories.media.actions.SpotifyPlayPauseAction;
import app.categories.media.actions.SpotifyPreviousAction;
import app.categories.media.actions.SpotifyStopAction;
import app.categories.media.actions.SpotifyVolumeDownAction;
import app.categories.media.actions.SpotifyVolumeMuteAction;
import app.categories.media.actions.SpotifyVolumeUpAction;
import app.categories.media.actions.StopAudioAction;
import app.categories.navigation.GoToPageAction;
import app.categories.navigation.OpenUrlAction;
import app.categories.run.AddOpenFolderActionStage;
import app.categories.run.AddRunPowershellScriptStage;
import app.categories.run.OpenFileAction;
import app.categories.run.RunAppleScriptAction;
import app.categories.run.StartApplicationAction;
import app.categories.states.actions.LogicCalculateStatesAction;
import app.categories.states.actions.LogicIncrementCustomState;
import app.categories.states.actions.LogicRandomizeCustomState;
import app.categories.states.actions.LogicSetCustomStateAction;
import app.categories.states.actions.LogicStateReplaceTextAction;
import app.categories.states.actions.LogicUrlToStateAction;
import app.categories.utility.actions.CopyFileToClipboardAction;
import app.categories.utility.actions.CopyImageToClipboardAction;
import app.categories.utility.actions.SwitchEventOnOffAction;
import app.categories.visuals.AddChangeButtonVisualsStage;
import app.categories.visuals.CommentAction;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.api.ApiUtils;
import app.core.api.actions.ActionFactory;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.audio.actions.IncVolumeWindowsAudioSourceAction;
import app.core.audio.actions.SetVolumeWindowsAudioSourceAction;
import app.core.audio.actions.ToggleMuteWindowsAudioSource;
import app.core.logging.Logger;
import app.core.objects.ActionListItemInfo;
import app.core.objects.CategoryVisibilityState;
import app.core.objects.SelectedAction;
import app.core.states.States;
import app.core.themes.ThemeUtil;
import app.core.utilities.MultiActionSelectManager;
import app.core.utilities.Pref;
import app.core.utilities.SnapShotBuilder;
import app.core.views.TPTextField;
import app.integrations.hue.actions.HueSetSceneAction;
import app.integrations.hue.stage.AddHueAlertActionStage;
import app.integrations.hue.stage.AddHueChangeBrightnessActionStage;
import app.integrations.hue.stage.AddHueEffectActionStage;
import app.integrations.hue.stage.AddHueLightSetColorActionStage;
import app.integrations.hue.stage.AddHueSourceOnOffActionStage;
import app.integrations.obs.actions.ObsConnectAction;
import app.integrations.obs.actions.ObsDecreaseVolumeSourceAction;
import app.integrations.obs.actions.ObsIncreaseVolumeAction;
import app.integrations.obs.actions.ObsMediaNextAction;
import app.integrations.obs.actions.ObsMediaPlayPauseAction;
import app.integrations.obs.actions.ObsMediaPreviousAction;
import app.integrations.obs.actions.ObsMediaRestartAction;
import app.integrations.obs.actions.ObsMediaStopAction;
import app.integrations.obs.actions.ObsRecordingAction;
import app.integrations.obs.actions.ObsReplayBufferAction;
import app.integrations.obs.actions.ObsSceneSelectionAction;
import app.integrations.obs.actions.ObsSetPreviewSceneAction;
import app.integrations.obs.actions.ObsSetProfileAction;
import app.integrations.obs.actions.ObsSetSceneCollectionAction;
import app.integrations.obs.actions.ObsSetSceneFilterVisibility;
import app.integrations.obs.actions.ObsSetSourceFilterVisibility;
import app.integrations.obs.actions.ObsSetTransitionAction;
import app.integrations.obs.actions.ObsSetVolumeSourceAction;
import app.integrations.obs.actions.ObsSourceVisibilityAction;
import app.integrations.obs.actions.ObsStartStreamingAction;
import app.integrations.obs.actions.ObsStudioModeAction;
import app.integrations.obs.actions.ObsTakeSourceScreenshotToFileAction;
import app.integrations.obs.actions.ObsToggleMuteVolumeAction;
import app.integrations.obs.actions.ObsTransitionToProgramAction;
import app.integrations.obs.actions.OnObsSceneFilterVisibilityEvent;
import app.integrations.obs.actions.OnObsSourceFilterVisibilityEvent;
import app.integrations.obs.events.OnObsCPUToTextEvent;
import app.integrations.obs.events.OnObsSourceMutedEvent;
import app.integrations.obs.events.OnObsSourceVisibilityEvent;
import app.integrations.obs.events.OnSourceOutputToIconEvent;
import app.integrations.obs.msg.RequestObsProfilesEvent;
import app.integrations.obs.msg.RequestObsSceneCollectionsEvent;
import app.integrations.obs.msg.RequestObsScenesEvent;
import app.integrations.obs.msg.RequestObsSourcesEvent;
import app.integrations.obs.msg.RequestObsTransitionsEvent;
import app.integrations.obs.stages.AddObsCpuEventStage;
import app.integrations.slobs.AddSlobsSourceVisibilityEventStage;
import app.integrations.slobs.v2.actions.SlobsExecuteStudioModeTransition;
import app.integrations.slobs.v2.actions.SlobsRecordingAction;
import app.integrations.slobs.v2.actions.SlobsReplayBufferAction;
import app.integrations.slobs.v2.actions.SlobsSceneSelectionAction;
import app.integrations.slobs.v2.actions.SlobsSetStreamingAction;
import app.integrations.slobs.v2.actions.SlobsSetStudioModeAction;
import app.integrations.slobs.v2.actions.SlobsSourceToggleAction;
import app.integrations.slobs.v2.actions.SlobsToggleMuteVolumeAction;
import app.integrations.slobs.v2.events.OnSlobsSceneSelected;
import app.integrations.twitch.actions.TwitchChatSubscribersOn;
import app.integrations.twitch.actions.TwitchClearChatAction;
import app.integrations.twitch.actions.TwitchCreateClipAction;
import app.integrations.twitch.actions.TwitchEmoteOnlyModeOn;
import app.integrations.twitch.actions.TwitchFollowersOnlyModeOn;
import app.integrations.twitch.actions.TwitchSendChatMessageAction;
import app.integrations.twitch.actions.TwitchSetStreamGameNameAction;
import app.integrations.twitch.actions.TwitchSetStreamStatusAction;
import app.integrations.twitch.actions.TwitchSlowChatOn;
import app.integrations.twitch.actions.TwitchStartAdertisementAction;
import app.integrations.twitch.events.OnNewChannelPointRedeemEvent;
import app.integrations.twitch.events.OnNewSubscriberEvent;
import app.integrations.twitch.events.OnNewTwitchBitsEvent;
import app.integrations.twitch.events.OnNewTwitchChatMessageEvent;
import app.integrations.twitch.events.OnTwitchHostEvent;
import app.integrations.twitch.events.OnTwitchRaidEvent;
import app.integrations.twitch.stages.AddTwitchSetMarkerStage;
import app.integrations.twitter.AddTwitterTweetStage;
import app.integrations.twitter.TwitterSetProfileNameAction;
import app.integrations.xsplit.actions.XSplitRecordingAction;
import app.integrations.xsplit.actions.XSplitStartBroadcastAction;
import app.integrations.xsplit.actions.XSplitStopBroadcastAction;
import app.integrations.xsplit.actions.XSplitToggleMuteMicAction;
import app.integrations.xsplit.actions.XSplitToggleMuteVolumeAction;
import app.integrations.xsplit.events.XSplitOnSceneChangeEvent;
import app.integrations.xsplit.frames.AddXSplitSceneSelectionStage;
import app.integrations.xsplit.frames.AddXSplitSourceToggleStage;
import app.mainscreen.views.globalevents.GlobalEventModel;
import app.mainscreen.views.templates.FlowTemplate;
import app.mainscreen.views.templates.TemplateManager;
import app.os.macos.AddAppleSpecialActionStage;
import app.os.windows.WinLockComputerAction;
import app.os.windows.WinShutdownAction;
import app.sdk.PluginAction;
import app.sdk.PluginEvent;
import app.sdk.PluginVisualsChangeAction;
import app.sdk.Sdk;
import app.upgrades.stages.AddChangeGraphicsUpgradeSettingsStage;
import app.upgrades.stages.AddChangeGuPageSettingsStage;
import app.utils.ColorUtil;
import app.utils.ImagePool;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;
import app.utils.PubSub;
import app.utils.ResizeHelper;
import app.utils.SettingsUtil;
import app.utils.Tools;

import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;
import javafx.util.Duration;
import javax.imageio.ImageIO;

/**
 * Editor window for a flow: a tree of available actions grouped by category, and the ordered list
 * of actions in the flow.
 * <p>
 * Flow editor window. Its main job here is to build the list of actions and events offered to the
 * user. Each entry is one ActionInfo holding a localized label, a category id and the class to
 * open or run, and the list is filtered by profile, operating system and search text.
 */
public class FlowEditorStage extends TPStage {

	/**
	 * Callback given to the constructor. onFlowSaved receives a random or model id, the trimmed
	 * name, chosenEvent, the live flow list itself (not a copy), the event combo's entry, the
	 * cooldown in milliseconds and a queue lane of -1 when not queued. onCanceled runs after flow
	 * has been rebuilt from backupFlow.
	 */
	public interface OnFlowEditListener {
		public void onFlowSaved(int id, String title, BaseAction globalEvent, ArrayList<BaseAction> flow, ActionInfo eventInfoString, long cooldownTime, int queueIndex);
		public void onCanceled();
	}

	/**
	 * Used for the first bounds, as the floor for the saved size read back in the constructor, and
	 * as the minimum handed to ResizeHelper. A stored width of 900 is raised to 1142 before the
	 * scene is created.
	 */
	public static double DEFAULT_WIDTH = 1142;
	public static double DEFAULT_HEIGHT = 667;
	/**
	 * Self reference for the anonymous handlers. Save and cancel set it to null after hiding, so
	 * later handler code checks it before touching isStagedResized.
	 */
	private FlowEditorStage ref = this;
	/**
	 * Entries listed in the tree. updateFilteredActionList clears and refills it on every search
	 * keystroke, and its size decides whether the "No actions found..." node is shown.
	 */
	private ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>();
	/**
	 * Hidden root of the tree, replaced on every rebuild. Its children are the category nodes in
	 * display order, and both saveActionsState and getCategoryVisibilityList read them by
	 * position.
	 */
	private TreeItem<ActionInfo> rootNode;
	private TextField searchField;
	private Scene scene;
	private BorderPane root;
	private ScrollPane flowScrollView;
	/**
	 * Holds one row per flow entry, in the same order as `flow`. rotateNodes and deleteAction use
	 * the same index for both lists, so any change to one list must be made to the other before
	 * the next full redraw.
	 */
	private VBox flowContainer;
	/**
	 * Box for the chosen event row. It is only created when the window is not in template mode,
	 * and reloadEvent returns at once while it is null.
	 */
	private VBox eventBox;
	/**
	 * Category icons made by loadImages. Each one is handed to one category node per tree rebuild,
	 * so loadImages must run before the first updateFilteredActionList.
	 */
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
	/**
	 * Page names from ApiUtils, fetched again and sorted without regard to case inside the
	 * runLater of each reloadActionsAndEvents.
	 */
	private String pages[];
	/**
	 * One visibility entry per category node, with hidden names loaded from preferences. The same
	 * list object is given to SelectingCategoriesStage, so changes made there are seen here when
	 * the tree is next rebuilt.
	 */
	private ArrayList<CategoryVisibilityState> catVisibilities = new ArrayList<CategoryVisibilityState>();
	/**
	 * Created on the first tree build and then reused with a new root, so the left panel keeps the
	 * same TreeView across searches and category updates.
	 */
	private TreeView<ActionInfo> treeView;
	/**
	 * Checked by save, Escape and the exit button. While it reads true those paths skip closing
	 * once and reset it to false, so a single click after a resize does not close the window.
	 */
	public AtomicBoolean isStagedResized = new AtomicBoolean(false);
	public boolean shouldNotEndEvent = false;
	//show profiles
	public final static int SHOW_PROFILE_ALL = 0;
	/**
	 * Profile numbers handed to the constructor. getCategoriesAndActionsWithProfile compares the
	 * raw values 0 to 5 against them through shouldShow: 0 lists every entry, 3 lists only events,
	 * 2 lists the short set allowed for hold use, and button-state entries appear only under 0 and
	 * 4.
	 */
	public final static int SHOW_PROFILE_EVENT_CAPABLE = 1;
	public final static int SHOW_PROFILE_ONHOLD_CAPABLE = 2;
	public final static int SHOW_PROFILE_EVENTS_ONLY = 3;
	public final static int SHOW_TEMPLATE_CAPABLE = 4;
	public static final int SHOW_GLOBAL_EVENTS_CAPABLE = 5;
	/**
	 * Which actions can be offered depends on this profile; it is replaced by the constructor
	 * argument.
	 * Profile passed when listing actions; the value 2 also skips SDK categories and expands every
	 * category node.
	 */
	// 4 = flow template, any other value = global event
	private int showProfile = SHOW_GLOBAL_EVENTS_CAPABLE;
	//flow section
	// The flow of actions
	private ArrayList<BaseAction> flow = new ArrayList<BaseAction>();
	/**
	 * Deep copy of the loaded flow, made by serializing each action to JSON and parsing it back,
	 * so its objects share no state with the edited ones. It is filled only when the loaded flow
	 * is non-empty; a new or empty flow leaves it empty, and then cancel leaves flow as it is.
	 */
	private ArrayList<BaseAction> backupFlow = new ArrayList<BaseAction>();
	// Controls event flow template
	private TPTextField nameField;
	/**
	 * Created only when the window is not in template mode. It stays null for templates, and save
	 * then keeps the cooldown at 0.
	 */
	private TPTextField cooldownField;
	/**
	 * Holds the not-queued text or "0" to "5". Save turns a value equal to "Not Queued" (ignoring
	 * case), or one that does not parse, into -1.
	 */
	private ComboBox<String> queueIndexCombobox;
	/**
	 * Event action passed to the listener on save. setEvent replaces it whenever the combo
	 * selection changes, and the constructor sets it back to the model's stored event after
	 * presetting the combo.
	 */
	private BaseAction chosenEvent;
	private ComboBox<ActionInfo> eventsComboBox;
	// The model object
	private Object model = null;
	/**
	 * True when no model was given. Save uses it to check that a new template's name is not taken.
	 */
	private boolean isNew = false;
	// Titles
	private Label titleFlow;
	private Label titleData;
	private VBox eventContainer;

	/**
	 * The order of steps matters. Images load before any tree is built; the centre pane is created
	 * before the model is read so the name and cooldown fields exist; and the left pane is built
	 * twice. The first build happens while catVisibilities is still empty, so every category node
	 * appears and getCategoryVisibilityList can list them all; the second build applies the stored
	 * hidden categories.
	 */
	public FlowEditorStage(Object model, int actionShowProfile, OnFlowEditListener listener) {
		//set bounds

		setDefaultBounds(DEFAULT_WIDTH, DEFAULT_HEIGHT);

		//set profile
		showProfile = actionShowProfile;
		// A null model marks a new flow; the stage is also registered on PubSub here and
		// unregistered in cleanUp.
		this.model = model;
		isNew = model == null;
		PubSub.get().register(this);
		//clear multi-selection
		MultiActionSelectManager.getInstance().clearSelected();
		//get objects
		loadImages();


		// The window has no system frame. addTouchButtonTitleBar supplies close and maximize, and
		// setDraggable makes that bar move the window.
		initStyle(StageStyle.UNDECORATED);
		StackPane stageContainer = new  StackPane();
		JavaFXUtils.applyBaseStyling(stageContainer, this);
		stageContainer.getStylesheets().add("frames.css");
		stageContainer.getStyleClass().add("baseStage");
		stageContainer.getStylesheets().add("/resources/colorpicker.css");
		root = new BorderPane();
		// Two handlers are passed to the bottom bar: the first saves and closes, the second
		// cancels and closes. Both clear the multi-selection first, so no action is handed over
		// still marked as selected.
		root.setBottom(JavaFXUtils.addActionBottomControls(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// A pending resize flag makes this click only reset the flag, which happens at the
				// end of the handler.
				if(!ref.isStagedResized.get()) {
					clearSelection();

					//save
					String title = "No Title...";
					// nameField is always created by getMiddelControls, so the "No Title..."
					// default only applies if its text is null. A name made only of spaces trims
					// to empty and is refused.
					if(nameField != null && nameField.getText() != null)
						title = nameField.getText().trim();

					//check if empty
					if(Tools.isNullOrEmpty(title)) {
						MessageUtil.showErrorMessage("Cannot Save!", "You did not specify a name. Please fill in a unique name.");
						return;
					}

					// Only new templates are checked against existing template names; editing an
					// existing template and any global event skip the check.
					if(actionShowProfile == SHOW_TEMPLATE_CAPABLE && isNew && TemplateManager.get().hasTemplateWithName(title)) {
						MessageUtil.showErrorMessage("Cannot Save!", "A template Flow already exists with this name. Please use a unique name.");
						return;
					}

					// The cooldown is read as a long in milliseconds. "1500" gives 1500, while
					// "abc" or an empty field gives 0; a negative number is accepted as typed.
					long cooldown = 0;
					if(cooldownField != null && cooldownField.getText() != null) {
						try {
							cooldown = Long.parseLong(cooldownField.getText());
						}catch(NumberFormatException e) {
							cooldown = 0;
						}
					}

					// A new flow gets a random id from 0 to 99998. A GlobalEventModel keeps its
					// own id, and a FlowTemplate is given a fresh random one because only the
					// GlobalEventModel branch overrides it.
					Random rnd = new Random();
					int id = rnd.nextInt(99999);

					if(model != null && model instanceof GlobalEventModel) {
						id = ((GlobalEventModel)model).getId();
					}

					ActionInfo aInfo = null;
					if(eventsComboBox != null)
						aInfo = eventsComboBox.getValue();

					// The queue lane is the combo text parsed as an int. "3" gives 3, while the
					// not-queued choice or text that does not parse gives -1.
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

					// The listener receives the flow list object, which for a loaded model is the
					// model's own list, so the caller sees the edits in place.
					if(listener != null)
						listener.onFlowSaved(id, title, chosenEvent, flow, aInfo, cooldown, queue);
					// Sizes, hidden categories and tree expansion are saved before cleanUp,
					// because cleanUp nulls rootNode, which saveActionsState reads. Nulling ref
					// last makes the check below skip the flag reset.
					saveWindowState();
					//save states
					saveActionsState();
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
				// Cancel refills the same flow list from fresh JSON copies of backupFlow. Because
				// flow is the model's list, this reverts the model in place, and backupFlow stays
				// untouched. Tree expansion is not saved on this path.
				clearSelection();
				if(backupFlow.size() > 0) {
					flow.clear();
					for(int i = 0; i < backupFlow.size(); i++) {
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



		// Title bar built below; dragging it moves this undecorated window.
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
		// A stored height of 1200 on a screen with 1040 usable becomes 1040. A stored 500 is then
		// raised to the 667 minimum below.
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
		// The scene is created at the computed size. setCurrentBounds has already recorded the
		// same values for the stage.
		scene = new Scene(stageContainer, width, height);
		setScene(scene);

		//delete and cmd c, cmd v handler
		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if(event.getCode() == KeyCode.ESCAPE) {
					if(MultiActionSelectManager.getInstance().getSelectedCount() > 0) {
						clearSelection();
					}else {
						// Escape closes like the exit button. Sizes and tree expansion are saved,
						// but no listener callback runs and flow is not restored from backupFlow.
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

				// On macOS the Command (meta) key takes the place of Ctrl for the shortcuts below.
				boolean isCtrlDown = event.isControlDown();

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
					// Copying hands the selection to the manager and then clears it, so the rows
					// lose their highlight.
					if(event.getCode() == KeyCode.C) {
						MultiActionSelectManager.getInstance().copyAllSelected();
						clearSelection();
					}else if(event.getCode() == KeyCode.V) {
						if(MessageUtil.showYesNoMessage(Messages.getString("MultiActionSelection.sure_to_paste_the_selected_actions"))) {
							MultiActionSelectManager.getInstance().pasteInto(flow, 0);
							updateVisuals();
						}

					}else if(event.getCode() == KeyCode.A) {
						MultiActionSelectManager.getInstance().selectAll(0, flow);
						for(BaseAction action:flow) {
							action.setSelected(true);
						}
						updateVisuals();
					}
				}

				// Every key press reaching the scene handler is consumed, whether or not it
				// matched a shortcut.
				event.consume();
			}
		});

		//add resizer
		ResizeHelper.addResizeListener(this, DEFAULT_WIDTH, DEFAULT_HEIGHT, Double.MAX_VALUE , Double.MAX_VALUE);
		// rootNode was built by the first getLeftControls call while catVisibilities was empty, so
		// this list has an entry for every category produced for this profile and OS.
		catVisibilities = getCategoryVisibilityList();
		root.setLeft(getLeftControls());

		// The model's data is copied into the controls only after both panes exist, because the
		// fields set here are created in getMiddelControls.
		if(model != null) {
			if(model instanceof GlobalEventModel) {
				// flow now refers to the model's own list, so edits made in this window change the
				// model directly.
				flow = ((GlobalEventModel)model).getFlow();
				// Each action is copied by a JSON round trip, so later edits to flow do not reach
				// the backup.
				if(flow.size() > 0) {
					backupFlow.clear();
					for(int i = 0; i < flow.size(); i++) {
						BaseAction action = ActionFactory.getActionFromJsonString(flow.get(i).toJsonString());
						backupFlow.add(action);
					}
				}

				if(nameField != null)
					nameField.setText(((GlobalEventModel)model).getName());

				if(cooldownField != null)
					cooldownField.setText(((GlobalEventModel)model).getCooldownTime() + "");

				// The stored lane -1 is shown as "Not Queued"; any other lane is shown as its
				// number.
				if(queueIndexCombobox != null) {
					int queueIndex = ((GlobalEventModel)model).getQueueIndex();
					if(queueIndex == -1)
						queueIndexCombobox.setValue("Not Queued");
					else
						queueIndexCombobox.setValue(queueIndex + "");
				}

				// getEvents builds fresh entries, so the stored event is matched by its text
				// rather than by object. setValue fires the combo listener, which calls setEvent
				// and replaces chosenEvent with a new default instance. If several entries match,
				// the last one wins.
				for(ActionInfo aInfo:getEvents()) {
					if(aInfo.toString().equalsIgnoreCase(((GlobalEventModel)model).getEventInfoString()))
						eventsComboBox.setValue(aInfo);
				}

				// Restoring the stored event after the combo was set keeps its saved configuration
				// instead of the default instance setEvent just made. The deferred reload then
				// draws this one.
				chosenEvent = ((GlobalEventModel)model).getEvent();

			}else if(model instanceof FlowTemplate) {
				// Templates carry only a name and a flow; they have no event, cooldown or queue
				// lane.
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
			// New flows start as not queued with a cooldown of "0", so saving without edits gives
			// -1 and 0.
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

	/**
	 * On macOS the exit button sits left of the title and no maximize button is added, leaving the
	 * right-hand box empty. Elsewhere maximize and exit sit on the right and the title on the
	 * left.
	 */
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
				// Exit saves sizes first. getAndSet returns true once after a resize, so that
				// click only clears the flag and does not close. Unlike cancel, closing here calls
				// no listener and does not restore flow from backupFlow.
				if(parentStage instanceof FlowEditorStage) {
					parentStage.saveWindowState();
					if(parentStage.isStagedResized.getAndSet(false)) return;

				}
				parentStage.hide();
				parentStage.cleanUp();
			}
		});

		Button maxButton = new Button();
		maxButton.getStyleClass().add("maxButton");
		maxButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Toggles between maximized and normal. Only the normal size is stored by
				// saveWindowState.
				if(parentStage.isMaximized())
					parentStage.setMaximized(false);
				else
					parentStage.setMaximized(true);
			}
		});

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
	 * Must be the last call on this stage: saveActionsState, getCategoryVisibilityList and
	 * updateCategoryList all dereference fields set to null here. Only iconRun has its image
	 * cleared; the other icon views are left as they are.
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
		// Asks the JVM to collect the references that were just released.
		System.gc();
	}

	/**
	 * Saves the window size and the hidden categories. The resize flag is not consulted here.
	 */
	public void saveWindowState() {
		// A maximized window's size is not saved, so the stored size is always the last normal size.
		if(!this.isMaximized()) {
			double x = ref.getWidth();
			double y = ref.getHeight();

			SettingsUtil.getInstance().setSetting("FlowEditorWidth", x);
			SettingsUtil.getInstance().setSetting("FlowEditorHeight", y);
		}

		//get category visibility
		String categoryStates = ""; boolean firstHiddenCategory = true;
		// Hidden category names are joined by commas with no trailing comma; hidden "Run" and
		// "Media" give "Run,Media", and no hidden categories give "". getCategoryVisibilityList
		// splits this string back.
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
	 * Stores one character per top-level tree node in display order, "1" for expanded and "0" for
	 * collapsed; three nodes with the second collapsed give "101". Positions, not names, link each
	 * character to a node, so the string only fits the same order and set of category nodes.
	 */
	private void saveActionsState() {
		String output = "";
		for(TreeItem<ActionInfo> item:rootNode.getChildren()) {
			output += item.isExpanded() ? "1" : "0";
		}

		Pref.get().setCollapsedActions(output);
	}

	/**
	 * Builds the left pane: a title, the search field, the category button and the tree. Every
	 * call makes a new search field, so the search text is empty again after updateCategoryList.
	 */
	private VBox getLeftControls()
	{
		VBox box = new VBox(0);
		box.prefHeight(java.lang.Double.MAX_VALUE);
		final Label title = new Label(Messages.getString("TouchButtonStage.add_actions_title"));
		title.getStyleClass().add("titleAddActions");
		title.getStyleClass().add("whiteLabel");
		title.setMinHeight(100);
		title.setMaxHeight(100);
		title.setPrefHeight(100);
		JavaFXUtils.setNodeExactWidth(title, 300);

		// Control bar
		BorderPane categoryControlsContainer = new BorderPane();
		JavaFXUtils.setNodeExactHeight(categoryControlsContainer, 32);
		categoryControlsContainer.setStyle("-fx-background-color:#444444;-fx-border-style: none none solid none; -fx-border-width: 0 0 1 0; -fx-border-color: #acacac;");
		searchField = new TextField();
		searchField.setPromptText(Messages.getString("TouchButtonStage.search_prompt"));
		searchField.setStyle("-fx-text-fill: #ffffff;" +
				"	-fx-border-width: 1px;" +
				"	-fx-border-color: #666666;" +
				"	-fx-background-color: #2a2a2a;" +
				"-fx-pref-height: 30px;" +
				"-fx-pref-width: 210px;");
		// Each change of the search text rebuilds the whole tree with the new key.
		searchField.textProperty().addListener((observable, oldValue, newValue) -> {
			updateFilteredActionList(newValue);
		});
		Button selectCategoriesButton = new Button();
		selectCategoriesButton.getStyleClass().add("categorySelectionButton");
		selectCategoriesButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent arg0)
			{
				showSelectingCategoriesStage();
			}
		});
		categoryControlsContainer.setRight(selectCategoriesButton);
		categoryControlsContainer.setLeft(searchField);

		// Must run before treeView is added below, because the first call is what creates
		// treeView.
		updateFilteredActionList("");

		box.getChildren().add(title);
		box.getChildren().add(categoryControlsContainer);
		box.getChildren().add(treeView);
		return box;
	}

	/**
	 * Opens the category chooser as an application-modal window at the mouse pointer (read through
	 * AWT). It receives the catVisibilities list itself rather than a copy.
	 */
	protected void showSelectingCategoriesStage()
	{
		SelectingCategoriesStage stage = new SelectingCategoriesStage(this, catVisibilities);
		stage.initOwner(this);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setX(MouseInfo.getPointerInfo().getLocation().x);
		stage.setY(MouseInfo.getPointerInfo().getLocation().y);
		stage.show();
	}

	/**
	 * Builds the centre pane. The event, cooldown and queue controls exist only outside template
	 * mode; otherwise those fields stay null, which save checks directly and getSnapshotImage
	 * checks through showProfile.
	 */
	@SuppressWarnings("restriction")
	private BorderPane getMiddelControls()
	{
		BorderPane box = new BorderPane();
		box.setStyle("-fx-background-color: #2a2a2a;");
		VBox top = new VBox();
		HBox buttonActions = new HBox();
		String title = Messages.getString("FlowEditorStage.title_flow_template_settings");

		// If we edit a global event
		if (showProfile != 4) title = Messages.getString("FlowEditorStage.title_global_event_settings");

		titleData = new Label(title);
		titleData.getStyleClass().add("MainScreenTitleText");
		buttonActions.getChildren().add(titleData);
		HBox.setMargin(titleData, new Insets(0, 0, 10, 0));
		Region spacer = new Region();
		buttonActions.getChildren().add(spacer);
		buttonActions.setPrefWidth(java.lang.Double.MAX_VALUE);
		top.getChildren().add(buttonActions);
		// Copies the composed snapshot image to the system clipboard, showing a wait cursor while
		// it is made.
		Button btnSnapShotClipboard = new Button("");
		btnSnapShotClipboard.getStyleClass().add("btnSnapshotToClipboard");
		btnSnapShotClipboard.setTooltip(new Tooltip(Messages.getString("Snapshot.to_clipboard")));
		btnSnapShotClipboard.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent arg0)
			{
				Tools.runCodeWaitCursor(ref.getScene(), new Runnable()
				{
					@Override
					public void run()
					{
						WritableImage snap = getSnapshotImage();
						ClipboardContent cc = new ClipboardContent();
						cc.putImage(snap);
						Clipboard.getSystemClipboard().setContent(cc);
					}
				});
			}
		});
		buttonActions.getChildren().add(btnSnapShotClipboard);
		Button btnSnapShot = new Button("");
		btnSnapShot.getStyleClass().add("btnSnapshotToFile");
		btnSnapShot.setTooltip(new Tooltip(Messages.getString("Snapshot.to_file")));
		btnSnapShot.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				// The suggested file name is the current time in milliseconds plus ".png", and
				// only PNG is offered.
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle(Messages.getString("Snapshot.title_dialog_file_chooser"));
				fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(
						Messages.getString("Snapshot.file_snapshot_title"),
						"*.png"));
				fileChooser.setInitialFileName(new StringBuilder().append(new Date().getTime()).append(".png").toString());

				// The exported-buttons folder is the starting folder only if it exists; otherwise
				// the chooser uses its own default.
				File exportPath = new File(Api.getExportedButtonsDir());
				if (exportPath.exists())
				{
					fileChooser.setInitialDirectory(exportPath);
				}

				final File chosenFile = fileChooser.showSaveDialog(ref);

				// A cancelled dialog returns null and nothing is written.
				if (chosenFile == null) return;

				// Snapshot and encoding run under a wait cursor; a failed write is printed
				// and reported to the user.
				Tools.runCodeWaitCursor(ref.getScene(), new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							WritableImage snap = getSnapshotImage();
							// The JavaFX image is converted to an AWT image so ImageIO can encode
							// it as PNG into the chosen file.
							ImageIO.write(SwingFXUtils.fromFXImage(snap, null), "png", chosenFile);
						} catch (IOException e)
						{
							e.printStackTrace();
							// The error dialog is posted with runLater instead of being shown from
							// inside the wait-cursor runnable.
							Platform.runLater(() -> MessageUtil.showErrorMessage("Cannot Save!", "The snapshot could not be written: " + e.getLocalizedMessage()));
						}
					}
				});
			}

		});
		buttonActions.getChildren().add(btnSnapShot);
		// The spacer takes all spare width, pushing the snapshot buttons to the right; the last
		// one keeps 100 pixels free on its right.
		HBox.setHgrow(spacer, Priority.ALWAYS);
		HBox.setMargin(btnSnapShot, new Insets(0, 100, 0, 0));

		// Name
		HBox nameBox = new HBox();
		nameBox.setStyle("-fx-padding: 10 10 10 10");
		Label lblName = new Label(Messages.getString("FlowEditorStage.label_name"));
		lblName.setStyle("-fx-text-fill: white;");
		JavaFXUtils.setNodeExactWidth(lblName, 150);
		HBox.setMargin(lblName, new Insets(4, 20, 0, 10));
		nameField = new TPTextField();
		JavaFXUtils.setNodeExactWidth(nameField, 300);
		nameBox.getChildren().addAll(lblName, nameField);
		top.getChildren().add(nameBox);

		// Only show event elements when we edit an event (not a flow template)
		if (showProfile != 4)
		{
			// Event
			HBox eventChoooseBox = new HBox();
			eventChoooseBox.setStyle("-fx-padding: 0 10 10 10");
			Label lblEvent = new Label(Messages.getString("FlowEditorStage.label_event"));
			lblEvent.setStyle("-fx-text-fill: white;");
			JavaFXUtils.setNodeExactWidth(lblEvent, 150);
			HBox.setMargin(lblEvent, new Insets(4, 20, 0, 10));
			// Filled with the profile-3 event list. Every change of selection calls setEvent,
			// which builds a fresh event instance and drops the previous chosenEvent with its
			// settings.
			eventsComboBox = new ComboBox<ActionInfo>();
			eventsComboBox.getStyleClass().add("StandardComboBox");

			for (ActionInfo aInfo : getEvents())
				eventsComboBox.getItems().add(aInfo);

			eventsComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
				setEvent(newValue);
			});

			eventChoooseBox.getChildren().addAll(lblEvent, eventsComboBox);
			top.getChildren().add(eventChoooseBox);
			// Cooldown time
			HBox cooldownBox = new HBox();
			cooldownBox.setStyle("-fx-padding: 0 10 10 10");
			Label lblCooldown = new Label(Messages.getString("FlowEditorStage.label_cooldown_time"));
			lblCooldown.setStyle("-fx-text-fill: white;");
			JavaFXUtils.setNodeExactWidth(lblCooldown, 150);
			HBox.setMargin(lblCooldown, new Insets(4, 20, 0, 10));
			cooldownField = new TPTextField();
			Label lblMillis = new Label(Messages.getString("FlowEditorStage.label_cooldown_time_postfix_milliseconds"));
			lblMillis.setStyle("-fx-text-fill: white;");
			HBox.setMargin(lblMillis, new Insets(4, 0, 0, 10));

			cooldownBox.getChildren().addAll(lblCooldown, cooldownField, lblMillis);
			top.getChildren().add(cooldownBox);

			// Queue lane
			HBox queueBox = new HBox();
			queueBox.setStyle("-fx-padding: 0 10 10 10");
			Label lblQueue = new Label(Messages.getString("FlowEditorStage.label_queue_lane"));
			lblQueue.setStyle("-fx-text-fill: white;");
			JavaFXUtils.setNodeExactWidth(lblQueue, 150);
			HBox.setMargin(lblQueue, new Insets(4, 20, 0, 10));
			// The first item is the localized not-queued text, followed by lanes "0" to "5",
			// giving six numbered lanes.
			queueIndexCombobox = new ComboBox<String>();
			queueIndexCombobox.getStyleClass().add("StandardComboBox");
			queueIndexCombobox.getItems().add(Messages.getString("FlowEditorStage.option_not_queued"));
			JavaFXUtils.setNodeExactWidth(queueIndexCombobox, 150);

			for (int i = 0; i < 6; i++)
			{
				queueIndexCombobox.getItems().add(new StringBuilder().append(i).toString());
			}

			queueBox.getChildren().addAll(lblQueue, queueIndexCombobox);
			// The lane is preset from the model here, and the constructor sets the combo again
			// after the pane is built.
			if (model != null)
			{
				int queueIndex = ((GlobalEventModel) model).getQueueIndex();
				if (queueIndex == -1)
				{
					queueIndexCombobox.setValue(Messages.getString("FlowEditorStage.option_not_queued"));
				} else
				{
					queueIndexCombobox.setValue(new StringBuilder().append(queueIndex).toString());
				}
			}
			top.getChildren().add(queueBox);
			// Filled by setEvent and reloadEvent. It only exists outside template mode.
			eventBox = new VBox();
			top.getChildren().add(eventBox);
		}
		titleFlow = new Label(Messages.getString("FlowEditorStage.title_flow_of_actions"));
		titleFlow.getStyleClass().add("MainScreenTitleText");
		top.getChildren().add(titleFlow);
		VBox.setMargin(titleFlow, new Insets(20, 0, 0, 0));
		box.setTop(top);
		VBox bottom = new VBox(10);
		flowScrollView = new ScrollPane();
		flowScrollView.getStyleClass().add("OnPressActionScrollPane");
		flowContainer = new VBox();
		flowContainer.getStyleClass().add("ActionListView");

		// Releasing a drag on the empty part of the list, below the rows, moves the dragged row to
		// the last index.
		flowContainer.setOnMouseDragReleased(new EventHandler<MouseDragEvent>()
		{
			@Override
			public void handle(MouseDragEvent event)
			{
				// Dragging row 1 of 4 and releasing under the rows calls rotateNodes(1, 3), giving
				// [A,C,D,B] for [A,B,C,D].
				int indexOfDraggingNode = flowContainer.getChildren().indexOf(event.getGestureSource());
				rotateNodes(flowContainer, indexOfDraggingNode, flowContainer.getChildren().size() - 1, false, 1);
			}
		});
		// Row handlers consume their own clicks, so this menu only opens for right clicks outside
		// any row. With no action and index -1 it can offer only paste, remove-selected and
		// delete-all.
		flowScrollView.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				if (event.isConsumed())
				{
					return;
				}
				if (event.getButton() == MouseButton.SECONDARY)
				{
					createActionContextMenu(null, -1, showProfile).show(ref.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
					event.consume();
				}
			}
		});
		flowScrollView.setContent(flowContainer);
		VBox.setVgrow(flowScrollView, Priority.ALWAYS);
		bottom.getChildren().add(flowScrollView);
		box.setCenter(bottom);

		return box;
	}

	/**
	 * Instantiates the chosen event class with its arguments and draws it as a single rounded row.
	 * Passing an empty levels list gives no nesting strips.
	 */
	private void setEvent(ActionInfo eventInfo)
	{
		eventBox.getChildren().clear();
		chosenEvent = createAction(eventInfo.getActionWindowClass(), eventInfo.getArgs());
		ArrayList<BaseAction> action = new ArrayList<BaseAction>();
		action.add(chosenEvent);
		eventContainer = new VBox();
		createActionLineFromAction(eventContainer, action, 0, 0, false, new ArrayList<Integer>(), 0, 0, true);
		eventBox.getChildren().add(eventContainer);
		VBox.setMargin(eventContainer, new Insets(10, 0, 0, 20));
	}

	/**
	 * Redraws chosenEvent without creating a new instance. When chosenEvent is null,
	 * createActionLineFromAction returns early and an empty box is added.
	 */
	private void reloadEvent()
	{
		if (eventBox == null) return;
		eventBox.getChildren().clear();
		ArrayList<BaseAction> action = new ArrayList<BaseAction>();
		action.add(chosenEvent);
		VBox container = new VBox();
		createActionLineFromAction(container, action, 0, 0, false, new ArrayList<Integer>(), 0, 0, true);
		eventBox.getChildren().add(container);
		VBox.setMargin(container, new Insets(10, 0, 0, 20));
	}

	/**
	 * Clears both the manager's selection and each action's own flag. The rows draw from the flag,
	 * so both must be reset before the redraw.
	 */
	private void clearSelection()
	{
		MultiActionSelectManager.getInstance().clearSelected();
		for (BaseAction action : flow)
		{
			action.setSelected(false);
		}
		updateVisuals();
	}

	/**
	 * Composes a picture of the whole setup: a header banner, name and event descriptors, a
	 * closing banner, the event box, the visible flow, then every flow template the flow calls,
	 * drawn line by line.
	 */
	@SuppressWarnings("restriction")
	private WritableImage getSnapshotImage()
	{
		SnapshotParameters sp = new SnapshotParameters();
		sp.setFill(Color.web("#2a2a2a"));

		Image snapshotBanner = new Image(this.getClass().getResource("/resources/snapshot_banner_generic.png").toExternalForm());
		Image snapshotBannerClose = new Image(this.getClass().getResource("/resources/snapshot_banner_close_generic_.png").toExternalForm());
		// The flow is captured as it is currently laid out on screen, with the dark background
		// fill.
		WritableImage flowImage = flowContainer.snapshot(sp, null);
		SnapShotBuilder builder = new SnapShotBuilder().addHeader(snapshotBanner);
		builder.addDescriptor("Name:", nameField.getText());
		// Event, cooldown and queue descriptors are only added outside template mode, where those
		// controls exist.
		if (showProfile != 4)
		{
			builder.addDescriptor("Event:", eventsComboBox.getValue() == null ? "" : eventsComboBox.getValue().toString());
			builder.addDescriptor("Cooldown time:", new StringBuilder().append(cooldownField.getText()).append("ms").toString());
			builder.addDescriptor("Queue Lane:", queueIndexCombobox.getValue());
		}
		builder.addImage(snapshotBannerClose, false);
		if (eventBox != null)
		{
			WritableImage eventImage = eventBox.snapshot(sp, null);
			builder.addTitle("Event setup");
			builder.addImage(eventImage);
			builder.addSpace(35);
		}
		builder.addTitle("Flow");
		builder.addImage(flowImage, 10, 0);

		// Generate nested flows
		ArrayList<FlowTemplate> flows = new ArrayList<FlowTemplate>();
		for (BaseAction action : flow)
		{
			if (action instanceof ExecuteFlowTemplateAction)
			{
				FlowTemplate newFlow = TemplateManager.get().getFlowById(((ExecuteFlowTemplateAction) action).getFlowId());
				flows.add(newFlow);
				newFlow.getAllSubFlows(flows);
			}
		}

		if (flows.size() > 0)
		{
			builder.addTitle("Flows");
		}

		ArrayList<Integer> flowsRendered = new ArrayList<Integer>();
		for (FlowTemplate flow : flows)
		{
			// Each template is drawn once even if it is reached several times; template 7 called
			// twice and also nested under template 9 gives one section for 7.
			if (flowsRendered.contains(flow.getId())) continue;
			flowsRendered.add(flow.getId());
			builder.addSubTitle(flow.getName());
			// Level information is computed for the template's own flow, so its rows are indented
			// by their own blocks.
			ArrayList<ActionListItemInfo> levels = calculateActionsInformation(flow.getFlow(), -1);
			for (int i = 0; i < flow.getFlow().size(); i++)
			{
				final VBox line = new VBox();
				// Render lines one by one
				VBox container = line;
				// Template rows are not in any scene, so each one is built into its own box and
				// rendered off screen before being appended.
				createActionLineFromAction(container, flow.getFlow(), i, levels.get(i).getLevel(), levels.get(i).isStickToTop(), levels.get(i).getLevelTypes(), 0, levels.get(i).getErrorCode(), false);
				// Add image
				WritableImage actions = SnapShotBuilder.renderPaneInMemory(container);
				builder.addImage(actions, 20, 0);
			}
		}

		// Generate return image
		WritableImage snapShotImage = builder.getSnapShotImage();
		return snapShotImage;
	}

    /**
     * Moves one action inside flow and its row inside the container by the same indices, keeping
     * row i matched to flow[i]. For [A,B,C] with 0 and 2 the result is [B,C,A]. Negative or equal
     * indices, for example when the drag source is not in this container, change nothing.
     */
    private void rotateNodes(VBox root, int indexOfDraggingNode,
            int indexOfDropTarget, boolean isFinalLocation, int tabIndex) {
        if (indexOfDraggingNode < 0) {
            return;
        }
        if (indexOfDropTarget < 0) {
            return;
        }
        if (indexOfDraggingNode == indexOfDropTarget) {
            return;
        }
        // The manager's selected indices are moved first, so a selected row stays selected after
        // the move.
        MultiActionSelectManager.getInstance().changeSelected(indexOfDraggingNode, indexOfDropTarget);
        BaseAction action = null;
        ArrayList<ActionListItemInfo> levels = null;
        action = flow.remove(indexOfDraggingNode);
        flow.add(indexOfDropTarget, action);
        // Only the moved row is redrawn with the new levels; the other rows keep their old
        // indentation until reloadActionsAndEvents runs when the drag is released.
        levels = calculateActionsInformation(flow, 1);
        Node node = root.getChildren().get(indexOfDraggingNode);
        redoActionLevelRendering((VBox) node, levels.get(indexOfDropTarget), indexOfDropTarget, action, tabIndex);
        root.getChildren().remove(indexOfDraggingNode);
        root.getChildren().add(indexOfDropTarget, node);

    }

    /**
     * Redraws a moved row in place with its new level, strips and error code, and marks it as last
     * when it now sits at the end of flow.
     */
    private void redoActionLevelRendering(VBox node, ActionListItemInfo info, int index, BaseAction action, int tabIndex) {
        boolean islastItem = false;
        ArrayList<BaseAction> list = null;
        islastItem = index == flow.size() - 1;
        list = flow;
        createActionLineFromAction(node, list, index, info.getLevel(), islastItem, info.getLevelTypes(), tabIndex, info.getErrorCode(), false);
    }

    /**
     * Appends the row at the end of the container.
     */
    private void addWithDragging(VBox root, VBox line, int tabIndex) {
        addWithDragging(root, line, -1, tabIndex);
    }

    /**
     * Wires one row for drag reordering. Entering another row during a drag moves the row live, so
     * rows swap as the pointer passes; releasing redraws the whole list so every row's indentation
     * and error code fit the new order.
     */
    private void addWithDragging(VBox root, final VBox box, int index, int tabIndex) {
        box.setOnDragDetected(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                box.startFullDrag();
            }
        });

        box.setOnMouseDragEntered(new EventHandler<MouseDragEvent>() {
            public void handle(MouseDragEvent event) {
                // Indexes come from the container's children, which match flow positions as long
                // as the rows are kept in step.
                int indexOfDraggingNode = root.getChildren().indexOf(event.getGestureSource());
                int indexOfDropTarget = root.getChildren().indexOf(box);
                rotateNodes(root, indexOfDraggingNode, indexOfDropTarget, false, tabIndex);
            }
        });

        box.setOnMouseDragReleased(new EventHandler<MouseDragEvent>() {
            public void handle(MouseDragEvent event) {
                box.setStyle("");
                int indexOfDraggingNode = root.getChildren().indexOf(event.getGestureSource());
                int indexOfDropTarget = root.getChildren().indexOf(box);
                rotateNodes(root, indexOfDraggingNode, indexOfDropTarget, true, tabIndex);

                event.consume();
                reloadActionsAndEvents();
            }
        });
        // -1 appends; any other index inserts at that position.
        if (index == -1) {
            root.getChildren().add(box);
        } else {
            root.getChildren().add(index, box);
        }
    }

    /**
     * Every edit in this class goes through a full redraw of the event and the flow rather than an
     * incremental update.
     */
    private void updateVisuals() {
        reloadActionsAndEvents();
    }

    /**
     * Redraws the event and, for profiles 4 and 5 only, rebuilds the flow list. The deferred part
     * then posts five request events on PubSub and refreshes the sorted page names.
     */
    public void reloadActionsAndEvents() {
        reloadEvent();
        if (flowContainer != null) {
            if ((showProfile == 5 || showProfile == 4)) {
                loadActionsInFlow(flowContainer, flow);
            }
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                PubSub.get().post(new RequestObsScenesEvent());
                PubSub.get().post(new RequestObsSourcesEvent());
                PubSub.get().post(new RequestObsTransitionsEvent());
                PubSub.get().post(new RequestObsSceneCollectionsEvent());
                PubSub.get().post(new RequestObsProfilesEvent());
                pages = ApiUtils.getPagesArray();
                Arrays.sort(pages, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });
            }
        });
    }

    /**
     * Clears the container and builds every row again with levels computed once for the whole
     * list, wiring each one for dragging. An empty flow shows a dashed placeholder instead.
     */
    private void loadActionsInFlow(VBox parentList, ArrayList<BaseAction> actions) {
        parentList.getChildren().clear();
        ArrayList<ActionListItemInfo> levels = calculateActionsInformation(actions, 2);
        for (int i = 0; i < actions.size(); i++) {
            VBox line = new VBox();
            createActionLineFromAction(line, actions, i, levels.get(i).getLevel(), i == actions.size() - 1, levels.get(i).getLevelTypes(), 1,
                    levels.get(i).getErrorCode(), false);
            addWithDragging(parentList, line, 1);
        }
        if (actions.size() < 1) {
            Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_actions_added"));
            noActionLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
            noActionLbl.setWrapText(true);
            HBox.setMargin(noActionLbl, new Insets(20, 20, 20, 20));
            HBox noActionsIndicator = new HBox();
            noActionsIndicator.getChildren().add(noActionLbl);
            noActionsIndicator
                    .setStyle("-fx-border-color: #777777;-fx-border-width: 4px;-fx-border-style: dashed;-fx-border-radius: 10px;-fx-pref-height: 100px;");
            noActionsIndicator.setAlignment(Pos.CENTER);

            parentList.getChildren().add(noActionsIndicator);
            VBox.setMargin(noActionsIndicator, new Insets(30, 20, 20, 20));

        }

    }


    /**
     * Builds one row into lineContainer, clearing it first, and returns it. A null action returns
     * a new empty box and leaves lineContainer unchanged. The row is made of colour strips, an
     * error marker and the action's own layout, and rendering writes the error code and the level
     * into the action itself.
     */
    private VBox createActionLineFromAction(VBox lineContainer, ArrayList<BaseAction> actions, int index, int level, boolean isLastAction,
            ArrayList<Integer> levels, int tabIndex, int errorCode, boolean isRound) {
        int actionMarginBelow = 0;
        BaseAction action = actions.get(index);
        if (action == null) {
            return new VBox();
        }
        BaseAction previousAction = null;
        if (index > 0) {
            previousAction = actions.get(index - 1);
        }
        // Codes come from calculateActionsInformation, which sets 10 only on LogicElseAction, 11
        // only on LogicIfAction and 30 only on HoldKeyPressAction, so each cast matches its type.
        // Code 0 clears a previous error on those three types; other values change nothing.
        switch (errorCode) {
            case 0:
                if (action instanceof LogicElseAction) {
                    ((LogicElseAction) action).setErrorCode(0);
                } else if (action instanceof LogicIfAction) {
                    ((LogicIfAction) action).setErrorCode(0);
                } else if (action instanceof HoldKeyPressAction) {
                    ((HoldKeyPressAction) action).setErrorCode(0);
                }
                break;
            case 10:
                ((LogicElseAction) action).setErrorCode(10);
                break;
            case 11:
                ((LogicIfAction) action).setErrorCode(11);
                break;
            case 30:
                ((HoldKeyPressAction) action).setErrorCode(30);
                break;
        }
        action.setLevel(level);
        lineContainer.getChildren().clear();
        // Setting the handler replaces the previous one when a container is redrawn. A right click
        // opens the menu at the pointer; a Ctrl or Cmd click toggles selection, records index and
        // tabIndex with the manager, and redraws.
        lineContainer.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getButton() == MouseButton.SECONDARY) {
                    createActionContextMenu(action, index, tabIndex).show(ref.getScene().getWindow(), event.getScreenX(),
                            event.getScreenY());
                    event.consume();
                } else if (event.getButton() == MouseButton.PRIMARY) {
                    boolean isCtrlDown = event.isControlDown();
                    if (OSUtils.isMacOs()) {
                        isCtrlDown = event.isMetaDown();
                    }
                    if (isCtrlDown) {
                        action.setSelected(!action.isSelected());
                        MultiActionSelectManager.getInstance().updateSelected(index, action, tabIndex);
                        event.consume();
                        updateVisuals();
                    }
                }
            }
        });
        // The double-click filter is registered only once per container
        if (lineContainer.getId() == null) {
            // Because of the id check, the filter keeps the action captured on the first render of
            // this container. A double click without Ctrl or Cmd opens that action's editor.
            lineContainer.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                public void handle(MouseEvent event) {
                    boolean isCtrlDown = event.isControlDown();
                    if (OSUtils.isMacOs()) {
                        isCtrlDown = event.isMetaDown();
                    }
                    if (event.getClickCount() > 1 && !isCtrlDown) {
                        EditActionFactory.show(action, ref);
                    }
                }
            });
            lineContainer.setId("eventSet");
        }
        // Rows for these single-row events, and the row right after an OnSourceOutputToIconEvent,
        // get 20 pixels of space below.
        if (action instanceof OnObsCPUToTextEvent || action instanceof AutoUpdaterEvent || previousAction instanceof OnSourceOutputToIconEvent) {
            actionMarginBelow = 20;
        }
        // The marker is a hyperlink so it can be clicked. Invalid actions show it at 50 by 36;
        // valid ones shrink it to width 0 so it takes no space.
        Hyperlink errorLabel = new Hyperlink();
        errorLabel.getStyleClass().add("ActionErrorIndicator");
        errorLabel.setBorder(Border.EMPTY);
        errorLabel.setPadding(new Insets(4, 0, 4, 0));
        errorLabel.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Only an unclosed if (code 11) offers a fix. A result of 10 appends a
                // LogicEndIfAction at the end of flow and redraws; every other code just shows the
                // action's invalid message.
                if (errorCode == 11) {
                    int result = MessageUtil.showFixOrOKMessage(action.getInvalidMessage());
                    if (result == 10) {
                        System.err.println("Trying to auto fix issue");
                        createAndAddAction(LogicEndIfAction.class, null);
                        reloadActionsAndEvents();
                    }
                } else {
                    MessageUtil.showInfoMessage(Messages.getString("Action.msg_title_action_not_correct"), action.getInvalidMessage());
                }
            }
        });
        if (!action.isValid()) {
            JavaFXUtils.setNodeExactWidth(errorLabel, 50);
            JavaFXUtils.setNodeExactHeight(errorLabel, 36);
        } else {
            JavaFXUtils.setNodeExactWidth(errorLabel, 0);
        }
        int overrideRadius = 0;
        // Actions with no user data string get a corner radius of 10 here.
        if (action.getUserDataString() == null || action.getUserDataString().trim().isEmpty()) {
            overrideRadius = 10;
        }
        int overrideRadiusLeftTop = 10;
        int overrideRadiusLeftBottom = 10;
        int topMargin = 2;
        int bottomMargin = 2;
        // Block openers flatten their lower-left corner and drop the bottom margin so they join
        // the rows below. Closers flatten the upper-left corner and add 4 pixels below. An else
        // flattens both, joining the rows above and below.
        if (action instanceof LogicIfAction) {
            overrideRadiusLeftBottom = 0;
            bottomMargin = 0;
        } else if (action instanceof IfFileAction) {
            overrideRadiusLeftBottom = 0;
            bottomMargin = 0;
        } else if (action instanceof LogicRepeatAmountAction) {
            overrideRadiusLeftBottom = 0;
            bottomMargin = 0;
        } else if (action instanceof HoldKeyPressAction) {
            overrideRadiusLeftBottom = 0;
            bottomMargin = 0;
        } else if (action instanceof LogicElseAction) {
            overrideRadiusLeftBottom = 0;
            overrideRadiusLeftTop = 0;
            topMargin = 0;
            bottomMargin = 0;
        } else if (action instanceof LogicEndIfAction) {
            overrideRadiusLeftTop = 0;
            bottomMargin = 4;
            topMargin = 0;
        } else if (action instanceof EndIfFileAction) {
            overrideRadiusLeftTop = 0;
            bottomMargin = 4;
            topMargin = 0;
        } else if (action instanceof LogicRepeatAmountEndAction) {
            overrideRadiusLeftTop = 0;
            bottomMargin = 4;
            topMargin = 0;
        } else if (action instanceof HoldKeyPressEndAction) {
            overrideRadiusLeftTop = 0;
            bottomMargin = 4;
            topMargin = 0;
        } else if (action.isEvent()) {
            bottomMargin = 0;
        }
        // The number of enclosing blocks (the size of levels) is passed on, so the layout can
        // account for the strips placed left of it.
        Pane line = action.getActionLayout(overrideRadius, topMargin, bottomMargin, overrideRadiusLeftTop, overrideRadiusLeftBottom, errorLabel,
                levels.size());
        // For the single event row the first child gets rounded left corners and the last child
        // rounded right corners.
        if (isRound) {
            String style = line.getChildren().get(0).getStyle();
            style += "-fx-background-radius: 10 0 0 10;";
            line.getChildren().get(0).setStyle(style);
            style = line.getChildren().get(line.getChildren().size() - 1).getStyle();
            style += "-fx-background-radius: 0 10 10 0;";
            line.getChildren().get(line.getChildren().size() - 1).setStyle(style);
        }
        // One 20-pixel strip per enclosing block, outermost first, coloured by the theme's primary
        // colour for the block type (0 if, 1 repeat, 2 file-if, 4 hold) and bound to the row
        // height. A row inside an if inside a repeat has types [1,0] and gets two strips.
        HBox parentIndicator = new HBox(0);
        parentIndicator.getChildren().clear();
        if (levels != null) {
            String color = "";
            for (int type : levels) {
                Label part = new Label("");
                part.setPrefWidth(20);
                part.setMaxWidth(20);
                part.setMinWidth(20);
                color = ColorUtil.getHexStringFromColor(ThemeUtil.currentTheme.getPrimaryColor(type));
                part.setStyle("-fx-background-color: " + color + ";");
                parentIndicator.getChildren().add(part);
                HBox.setMargin(part, new Insets(0, 2, 0, 0));
                part.minHeightProperty().bind(lineContainer.heightProperty());
                part.maxHeightProperty().bind(lineContainer.heightProperty());
                part.prefHeightProperty().bind(lineContainer.heightProperty());
            }
        }
        HBox container = new HBox(0);
        // A selected row gets a 3-pixel white rounded border drawn over its own style.
        if (action.isSelected()) {
            line.setStyle("-fx-border-width: 3px;"
                    + "-fx-border-radius: 10px;"
                    + "\t-fx-border-color: #ffffff;");
        }
        // Strips come first, then the error marker, then the action body.
        container.getChildren().addAll(parentIndicator, errorLabel, line);
        lineContainer.getChildren().add(container);
        VBox.setMargin(container, new Insets(0, 0, actionMarginBelow, 0));
        return lineContainer;
    }

  /**
   * The entries depend on the row and the selection state. With nothing selected and a row
   * clicked: move to top or bottom, copy, paste if something was copied, edit if editable, delete
   * and delete-all. With a selection: copy, paste and remove-selected only.
   */
  private ContextMenu createActionContextMenu(BaseAction action, int index, int tabIndex){
      ContextMenu contextMenu = new ContextMenu();
      if(action != null && MultiActionSelectManager.getInstance().getSelectedCount() < 1) {
          MenuItem moveToTopItem = new MenuItem();
          moveToTopItem.setText(Messages.getString("ActionsMenu_move_to_top"));
          // Moving uses the index captured when the row was drawn, which matches flow because
          // every edit redraws all rows.
          moveToTopItem.setOnAction(event -> moveActionToStart(action, index, event));
          contextMenu.getItems().add(moveToTopItem);
          MenuItem moveToBottomItem = new MenuItem();
          moveToBottomItem.setText(Messages.getString("ActionsMenu_move_to_bottom"));
          moveToBottomItem.setOnAction(event -> moveActionToEnd(action, index, event));
          contextMenu.getItems().add(moveToBottomItem);
          contextMenu.getItems().add(new SeparatorMenuItem());
      }

      if(index != -1) {
          MenuItem copyItem = new MenuItem();
          copyItem.setText(Messages.getString("ActionsMenu_copy_all_actions"));
          // Copy acts on the whole selection when one exists, otherwise on this row alone.
          copyItem.setOnAction(event -> copyAction(index, action, event));
          contextMenu.getItems().add(copyItem);
      }

      if(MultiActionSelectManager.getInstance().getCopiedCount() > 0){
          // clipboard has content
          MenuItem pasteItem = new MenuItem();
          pasteItem.setText(Messages.getString("ActionsMenu_paste_all_actions"));
          // Pastes at the clicked row's index; the empty-area menu passes -1.
          pasteItem.setOnAction(event -> pasteActions(index, tabIndex, event));
          contextMenu.getItems().add(pasteItem);
      }

      if((action != null && action.isEditable()) && MultiActionSelectManager.getInstance().getSelectedCount() < 1) {
          MenuItem editItem = new MenuItem();
          editItem.setText("Edit");
          editItem.setOnAction(event -> editAction(action, event));
          contextMenu.getItems().add(editItem);
      }

      if(action != null && MultiActionSelectManager.getInstance().getSelectedCount() < 1) {
          MenuItem deleteItem = new MenuItem();
          deleteItem.setText(Messages.getString("ActionsMenu_delete_action"));
          deleteItem.setOnAction(event -> deleteAction(action, event));
          contextMenu.getItems().add(deleteItem);
      }

      if(MultiActionSelectManager.getInstance().getSelectedCount() > 0) {
          MenuItem delItem = new MenuItem();
          delItem.setText(Messages.getString("ActionsMenu_remove_all_actions"));
          delItem.setOnAction(event -> deleteSelectedActions(event));
          contextMenu.getItems().add(delItem);
      }

      boolean canRemove = false;
      // Delete-all is offered only for a non-empty flow with nothing selected, shown in red after
      // a separator.
      canRemove = flow.size() > 0;
      if(canRemove && MultiActionSelectManager.getInstance().getSelectedCount() < 1) {
          contextMenu.getItems().add(new SeparatorMenuItem());
          MenuItem deleteAllActions = new MenuItem();
          deleteAllActions.setText(Messages.getString("ActionsMenu_delete_all_action"));
          deleteAllActions.setStyle("-fx-text-fill: #ff0000;");
          deleteAllActions.setOnAction(event -> deleteAllActions(event));
          contextMenu.getItems().add(deleteAllActions);
      }
      return contextMenu;
  }

  /**
   * Walks the flow once, keeping the current depth and a stack of open block types. Openers record
   * their level and then push; closers pop first and then record, so a pair shares a level. [If,
   * A, Else, B, EndIf] gives levels 0,1,0,1,0 and strip types [],[0],[],[0],[]. Rows that are not
   * part of a block structure stick to the row above.
   */
  private ArrayList<ActionListItemInfo> calculateActionsInformation(ArrayList<BaseAction> actions, int typeOfActionList){
      ArrayList<ActionListItemInfo> info = new ArrayList<>();
      for (BaseAction action : actions) {
          // One info entry per action is made up front, so info.get(i) always describes
          // actions.get(i).
          info.add(new ActionListItemInfo());
      }
      int currentLevel = 0;
      ArrayList<Integer> levelType = new ArrayList<>();

      for(int i = 0; i < actions.size(); i++) {
          // The next index is used to spot a comment placed directly before an event.
          final int nextIndex = i + 1;
          if (actions.get(i) instanceof LogicIfAction) {
              info.get(i).setLevel(currentLevel);
              info.get(i).copyLevelTypes(levelType);
              // now bump the level
              currentLevel++;
              levelType.add(0); // 0 for if
              info.get(i).setStickToTop(false);
          } else if (actions.get(i) instanceof IfFileAction) {
              info.get(i).setLevel(currentLevel);
              info.get(i).copyLevelTypes(levelType);
              // now bump the level
              currentLevel++;
              info.get(i).setStickToTop(false);
              levelType.add(2); // 2 for if file
          } else if (actions.get(i) instanceof LogicEndIfAction) {
              currentLevel--;

              info.get(i).setLevel(currentLevel);
              info.get(i).setStickToTop(false);
              decrementLevelType(levelType);

              info.get(i).copyLevelTypes(levelType);
          } else if (actions.get(i) instanceof EndIfFileAction) {
              currentLevel--;

              info.get(i).setLevel(currentLevel);
              info.get(i).setStickToTop(false);
              decrementLevelType(levelType);

              info.get(i).copyLevelTypes(levelType);
          } else if (actions.get(i) instanceof LogicElseAction) {
              // else without an open block
              if(currentLevel == 0){
                  // An else with no open block gets code 10. The depth dips to -1 for the else row
                  // and is back at 0 after it.
                  info.get(i).setErrorCode(10);
              }
              // bump back the level
              currentLevel--;
              info.get(i).setLevel(currentLevel);
              // The else pops whichever block type was open and pushes type 0, so the rows after
              // it are striped as an if branch.
              decrementLevelType(levelType); // else does not matter, if it was if or if file, we can just decrement.

              info.get(i).copyLevelTypes(levelType);
              // now bump the level
              levelType.add(0); // 0 for if
              currentLevel++;
              info.get(i).setStickToTop(false);
          } else if (actions.get(i) instanceof LogicRepeatAmountAction) {
              info.get(i).setLevel(currentLevel);

              info.get(i).copyLevelTypes(levelType);

              // now bump the level
              currentLevel++;
              levelType.add(1); // 1 for repeat
              info.get(i).setStickToTop(false);
          } else if (actions.get(i) instanceof LogicRepeatAmountEndAction) {
              currentLevel--;

              info.get(i).setLevel(currentLevel);
              info.get(i).setStickToTop(false);
              decrementLevelType(levelType);

              info.get(i).copyLevelTypes(levelType);
          } else if (actions.get(i) instanceof HoldKeyPressAction) {
              info.get(i).setLevel(currentLevel);
              info.get(i).copyLevelTypes(levelType);
              // now bump the level
              currentLevel++;
              levelType.add(4); // 4 for hold
              info.get(i).setStickToTop(false);
              // A hold opener without an end of the same id anywhere in the list gets code 30. The
              // end's position is not checked, and the id match ignores case.
              if(!analyseHoldKeyHasEnd(((HoldKeyPressAction) actions.get(i)).getId(), actions )){
                  info.get(i).setErrorCode(30);
              }else{
                  info.get(i).setErrorCode(0);
              }
          } else if (actions.get(i) instanceof HoldKeyPressEndAction) {
              currentLevel--;

              info.get(i).setLevel(currentLevel);
              info.get(i).setStickToTop(false);
              decrementLevelType(levelType);

              info.get(i).copyLevelTypes(levelType);
          } else if (actions.get(i) instanceof CommentAction && actions.size() > nextIndex && actions.get(nextIndex).isEvent()) {
              // put on lowest level
              currentLevel--;
              info.get(i).setLevel(0);
              info.get(i).setStickToTop(false);
              decrementLevelType(levelType);
          } else if (actions.get(i).isEvent()) {
              decrementLevelType(levelType);
              currentLevel = 0; // reset!
              info.get(i).setLevel(currentLevel);
              if(actions.get(i) instanceof AutoUpdaterEvent || actions.get(i) instanceof OnObsCPUToTextEvent || actions.get(i) instanceof OnSourceOutputToIconEvent) {
                  // these events stay single items without a nested level
              }else{
                  currentLevel = 1; // all subsequent are now in a level
                  info.get(i).setStickToTop(false);
                  levelType.add(0); // if
              }
          } else {
              info.get(i).setLevel(currentLevel);
              info.get(i).setStickToTop(true);
              info.get(i).copyLevelTypes(levelType);
          }
      }

      // A depth above 0 after the walk means blocks were left open. If actions are marked with 11
      // from the top, one per open level; [If, A] ends at depth 1, so the If at index 0 is marked.
      if(currentLevel > 0){
          // unclosed blocks: mark if actions from the top until the open level count is used up
          for(int i = 0; i < info.size(); i++){
              if(actions.get(i) instanceof LogicIfAction){
                  info.get(i).setErrorCode(11);
                  currentLevel--;
                  if(currentLevel == 0){
                      return info;
                  }
              }
          }
      }
      return info;
  }

  /**
   * True when any HoldKeyPressEndAction in the list carries the same id, ignoring case.
   */
  private boolean analyseHoldKeyHasEnd(String id, ArrayList<BaseAction> actions){
      for(BaseAction action : actions){
          if(action instanceof HoldKeyPressEndAction){
              if(((HoldKeyPressEndAction) action).getId().equalsIgnoreCase(id)){
                  return true;
              }
          }
      }
      return false;
  }

  /**
   * Does nothing on an empty stack, so a closer with no opener does not throw.
   */
  private void decrementLevelType(ArrayList<Integer> levelType){
      if(levelType.size() > 0){
          levelType.remove(levelType.size() - 1);
      }
  }

  /**
   * Classes whose direct superclass is Stage or TPStage are configuration windows and are opened
   * instead of instantiated. Other classes are created and appended at once, and an if, file-if or
   * repeat gets its matching end right after it, so a new block starts closed. A null class is
   * ignored.
   */
  private void startAddAction(ActionInfo actionInfo){
      if(actionInfo.getActionWindowClass() != null) {
          if(actionInfo.getActionWindowClass().getSuperclass() == Stage.class || actionInfo.getActionWindowClass().getSuperclass() == TPStage.class){
              runAddActionByClass(actionInfo.getActionWindowClass(), actionInfo.getArgs());
          }else{
              createAndAddAction(actionInfo.getActionWindowClass(), actionInfo.getArgs());
              if(actionInfo.getActionWindowClass() == LogicIfAction.class){
                  createAndAddAction(LogicEndIfAction.class, actionInfo.getArgs());
              }else if(actionInfo.getActionWindowClass() == IfFileAction.class){
                  createAndAddAction(EndIfFileAction.class, actionInfo.getArgs());
              }else if(actionInfo.getActionWindowClass() == LogicRepeatAmountAction.class){
                  createAndAddAction(LogicRepeatAmountEndAction.class, actionInfo.getArgs());
              }
          }
      }
  }

  /**
   * Creates the action through its public no-argument constructor, then applies the arguments by
   * type. Each type expects its own argument order, for example eight required PluginAction values
   * and five optional ones. Any failure, such as a missing constructor, a wrong cast or a short
   * array, is logged and returns null.
   */
  private BaseAction createAction(Class<?> actionClass, Object[] args){
      try {
          Constructor<?> cons = actionClass.getConstructor();
          BaseAction action = (BaseAction) cons.newInstance( );
          if(args != null && args.length > 0){
              if(action instanceof XSplitStartBroadcastAction){
                  ((XSplitStartBroadcastAction) action).setBroadCastStream((String) args[0]);
              }else if(action instanceof XSplitStopBroadcastAction){
                  ((XSplitStopBroadcastAction) action).setBroadCastStream((String) args[0]);
              }else if(action instanceof OnStateChangeEvent){
                  ((OnStateChangeEvent) action).setStateId((String) args[0]);
              }else if(action instanceof OnStateAwarenessChangedEvent){
                  // "-1" selects custom-state mode, "-2" plugin-state mode, and any other value is
                  // used as the state id.
                  if(((String) args[0]).equalsIgnoreCase("-1")){
                    ((OnStateAwarenessChangedEvent) action).setIsCustomStateMode();
                  }else if(((String) args[0]).equalsIgnoreCase("-2")){
                    ((OnStateAwarenessChangedEvent) action).setIsPluginStateMode();
                  }else {
                    ((OnStateAwarenessChangedEvent) action).setStateId((String) args[0]);
                  }
              }else if(action instanceof PluginAction){
                  ((PluginAction) action).setId((String)args[0]);
                  ((PluginAction) action).setPluginId((String)args[1]);
                  ((PluginAction) action).setName((String)args[2]);
                  ((PluginAction) action).setPrefix((String)args[3]);
                  ((PluginAction) action).setType((Integer) args[4]);
                  ((PluginAction) action).setCmd((String)args[5]);
                  ((PluginAction) action).setColorLight((java.awt.Color) args[6]);
                  ((PluginAction) action).setColorDark((java.awt.Color) args[7]);
                  ((PluginAction) action).setExecutionType((Integer) args[8]);
                  // A missing or null tenth argument turns hold behaviour off rather than leaving
                  // the default.
                  if(args.length > 9 && args[9] != null) {
                      ((PluginAction) action).setHoldFunctionality((Boolean) args[9]);
                  }else {
                      ((PluginAction) action).setHoldFunctionality(false);
                  }
                  // Later optional arguments are applied only when present and non-null, so
                  // shorter argument arrays from plugins are accepted.
                  if(args.length > 10 && args[10] != null) {
                      ((PluginAction) action).setInlineFormat((String) args[10]);
                  }
                  if(args.length > 11 && args[11] != null) {
                      ((PluginAction) action).setData((ArrayList) args[11]);
                  }
                  if(args.length > 12 && args[12] != null) {
                      ((PluginAction) action).setValues((ArrayList) args[12]);
                  }
                  if(args.length > 13 && args[13] != null) {
                      ((PluginAction) action).setDescription((String) args[13]);
                  }
              }else if(action instanceof PluginEvent){
                  ((PluginEvent) action).setId((String)args[0]);
                  ((PluginEvent) action).setName((String)args[1]);
                  ((PluginEvent) action).setType((Integer) args[2]);
                  ((PluginEvent) action).setFormat((String)args[3]);
                  ((PluginEvent) action).setValueType((String)args[4]);
                  ((PluginEvent) action).setChoices((ArrayList) args[5]);
                  ((PluginEvent) action).setValueStateId((String) args[6]);
              }else if(action instanceof StartApplicationAction){
                  ((StartApplicationAction) action).setRunType((Integer) args[0]);
              }
          }
          return action;
      }catch (Exception e){
          Logger.get().logError("Could not add action: " + e.getLocalizedMessage());
      }
      return null;
  }

  /**
   * Events are never appended here, and a null result from createAction is ignored.
   */
  private void createAndAddAction(Class<?> actionClass, Object[] args){
      BaseAction action = createAction(actionClass, args);
      if (action != null) {
          if(!action.isEvent()) {
              addAction(action);
          }
      }
  }

  /**
   * The window class must have a public constructor taking (Stage, Object[]); it receives this
   * editor and the entry's arguments and opens window-modal over it. Failures are logged, and
   * nothing is added.
   */
  private void runAddActionByClass(Class<?> window, Object[] args){
      try {
          Constructor<?> cons = window.getConstructor(Stage.class, Object[].class);
          Object object = cons.newInstance(ref, args);
          ((Stage) object).initOwner(this);
          ((Stage) object).initModality(Modality.WINDOW_MODAL);
          ((Stage) object).show();
      }catch (Exception e){
          Logger.get().log("Edit Button", "Failed to create action edit window: " + e.getLocalizedMessage());
      }
  }

  /**
   * Appends to the end of flow and redraws. In profile 5 the action is first marked as not used in
   * an event.
   */
  public void addAction(BaseAction action){
      if(showProfile == 5) {
          action.setIsUsedInEvent(false);
      }
      flow.add(action);
      updateVisuals();
  }

  /**
   * Builds one visible entry per category node currently in the tree, then hides those named in
   * the stored comma list, ignoring case; "Run,Media" hides those two. Categories with no node at
   * this moment get no entry, and shouldShowCategory treats them as visible.
   */
  private ArrayList<CategoryVisibilityState> getCategoryVisibilityList(){
      ArrayList<CategoryVisibilityState> list = new ArrayList<>();
      for(TreeItem<ActionInfo> child : rootNode.getChildren()){
          if(child.getValue().isCatNode()){
            String catId = child.getValue().getName();
              CategoryVisibilityState newState = new CategoryVisibilityState(catId, true);
              list.add(newState);
          }
      }
      String storedCatSettings = Pref.get().getCategoryVisibilities();
      if(!storedCatSettings.isEmpty()){
          String[] ids = storedCatSettings.split(",");
          for(String id : ids){
              for(CategoryVisibilityState state : list){
                  if(id.equalsIgnoreCase(state.getName())){
                      state.setVisible(false);
                  }
              }
          }
          return list;
      }
      return list;
  }

  /**
   * Rebuilds the whole left pane, which re-reads catVisibilities and starts with an empty search
   * field.
   */
  public void updateCategoryList(){
      root.setLeft(getLeftControls());
  }

  /**
   * Runs three animations together: a slide left by the node's own width over 750 ms, a shrink to
   * zero over 500 ms and a fade over 400 ms. The callback is tied to the shrink, so it runs at 500
   * ms while the slide is still moving.
   */
  public void startActionDelete(Node node, Runnable runnable) {
      TranslateTransition tt = new TranslateTransition(Duration.millis(750.0), node);
      tt.setToX(-1.0 * node.getBoundsInParent().getWidth());
      ScaleTransition removeButton = new ScaleTransition();
      removeButton.setNode(node);
      removeButton.setFromX(1.0);
      removeButton.setFromY(1.0);
      removeButton.setToX(0.0);
      removeButton.setToY(0.0);
      removeButton.setDuration(new Duration(500));
      removeButton.setOnFinished(
              new EventHandler<ActionEvent>() {
                  @Override
                  public void handle(ActionEvent event) {
                      runnable.run();
                  }
              }
      );
      FadeTransition trans = new FadeTransition(Duration.millis(400.0), node);
      trans.setFromValue(1.0);
      trans.setToValue(0.0);

      ParallelTransition pt = new ParallelTransition(tt, removeButton, trans);
      pt.playFromStart();
  }

  public void startAddActionWithAnimation(Node node, Runnable runnable) {
  }

  /**
   * True when index is one of the listed values; shouldShow(3, 0, 3) is true and shouldShow(5, 0,
   * 4) is false.
   */
  private boolean shouldShow(int index, int... indices){
        for(int candidate : indices) {
            if (candidate == index) {
                return true;
            }
        }
        return false;
  }

  /**
   * Adds a category id once, so the list works as a set of categories that produced at least one
   * entry.
   */
  private void addCat(ArrayList<Integer> list, int catId){
        if(!list.contains(catId)){
            list.add(catId);
        }
  }

  /**
   * Matches by the localized category name, ignoring case. A name with no entry counts as visible,
   * which is what the first tree build relies on while the list is still empty.
   */
  public boolean shouldShowCategory(String category){
        for(CategoryVisibilityState state : catVisibilities){
            if(state.getName().equalsIgnoreCase(category)){
                return state.isVisible();
            }
        }
        return true;
  }

    // Builds the list of flow actions and events offered in the editor, filtered by profile and search text.
    private void getCategoriesAndActionsWithProfile(int showProfile, ArrayList<ActionInfo> actions, ArrayList<Integer> categoriesToShow, boolean isSearching, String searchKey) {
        // Start/run
        if (OSUtils.isWindowsOs()) {
            // Every entry below passes two tests: shouldShow checks the profile against the
            // numbers listed for that entry, and while searching the lower-cased search key must
            // occur in the entry's own lower-cased label or in its category's label. Typing part
            // of a category name therefore lists every entry of that category.
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_application").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    ActionInfo actionRunApplication= new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_application"), 1, StartApplicationAction.class);
                    // The same action class is listed three times on Windows with run types 1, 2
                    // and 3, and twice elsewhere with 11 and 12; createAction passes the number to
                    // setRunType.
                    actionRunApplication.setArguments(new Object[]{1});
                    actions.add(actionRunApplication);
                }
            }
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_batch").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    ActionInfo actionRunBatch = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_batch"), 1, StartApplicationAction.class);
                    actionRunBatch.setArguments(new Object[]{2});
                    actions.add(actionRunBatch);
                }
            }
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_link").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    ActionInfo actionRunShortcut = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_link"), 1, StartApplicationAction.class);
                    actionRunShortcut.setArguments(new Object[]{3});
                    actions.add(actionRunShortcut);
                }
            }
        } else {
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_application").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    ActionInfo actionRunApplication = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_application"), 1, StartApplicationAction.class);
                    actionRunApplication.setArguments(new Object[]{11});
                    actions.add(actionRunApplication);
                }
            }
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_sh").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    ActionInfo actionRunSH = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_sh"), 1, StartApplicationAction.class);
                    actionRunSH.setArguments(new Object[]{12});
                    actions.add(actionRunSH);
                }
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_open_file").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 1);
                // OpenFileAction is created directly on click, while the folder entry below opens
                // a configuration window because its class is a stage.
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_open_file"), 1, OpenFileAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_open_folder").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 1);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_open_folder"), 1, AddOpenFolderActionStage.class));
            }
        }

        if (OSUtils.isWindowsOs()) {
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_run_powershell_script").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_run_powershell_script"), 1, AddRunPowershellScriptStage.class));
                }
            }
        } else {
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_run_apple_script").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_run_apple_script"), 1, RunAppleScriptAction.class));
                }
            }
        }

        // Navigation
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_go_to_page").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.nav").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 2);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_go_to_page"), 2, GoToPageAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_open_url").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.nav").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 2);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_open_url"), 2, OpenUrlAction.class));
            }
        }

        // Input
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_type_text").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.input").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 3);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_type_text"), 3, WriteTextAction.class));
            }
        }

        if (OSUtils.isMacOs()) {
            // On macOS the key-press entry is also allowed in profile 2; on other systems it is
            // not, and the v2 entry below takes that place on Windows.
            if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_key_press").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.input").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 3);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_key_press"), 3,  AddKeyPressActionStage.class));
                }
            }
        } else {
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_key_press").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.input").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 3);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_key_press"), 3,  AddKeyPressActionStage.class));
                }
            }
        }

        if (OSUtils.isWindowsOs()) {
            if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_key_press_v2").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.input").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 3);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_key_press_v2"), 3,  AddKeyPressActionV2Stage.class));
                }
            }
            // The hold-key entry exists only on Windows and is left out of profile 2.
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hold_key_press").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.input").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 3);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hold_key_press"), 3,  AddHoldKeyPressActionStage.class));
                }
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_mouse_click").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.input").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 3);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_mouse_click"), 3,  AddMouseClickActionStage.class));
            }
        }

        // Utility
        if (OSUtils.isWindowsOs()) {
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_windows_lock").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 5);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_windows_lock"), 5, WinLockComputerAction.class));
                }
            }
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_windows_shutdown").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 5);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_windows_shutdown"), 5, WinShutdownAction.class));
                }
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_image_to_clipboard").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 5);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_image_to_clipboard"), 5, CopyImageToClipboardAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_file_to_clipboard").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 5);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_file_to_clipboard"), 5, CopyFileToClipboardAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_switch_event_on_off").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 5);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_switch_event_on_off"), 5, SwitchEventOnOffAction.class));
            }
        }

        // Logic
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_timer").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 12);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_timer"), 12, TimerAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_logic_if").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 12);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_logic_if"), 12, LogicIfAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_logic_file_if").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 12);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_logic_file_if"), 12, IfFileAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_logic_else").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 12);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_logic_else"), 12, LogicElseAction.class));
            }
        }

        // Button states
        if (shouldShow(showProfile, 0, 4)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_set_button_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_set_button_state"), 17, LogicSetButtonState.class));
            }
        }

        if (shouldShow(showProfile, 0, 4)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_toggle_button_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_toggle_button_state"), 17, LogicToggleStateButtonAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 4)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_set_other_button_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_set_other_button_state"), 17, LogicSetOtherButtonState.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_set_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_set_custom_state"), 17, LogicSetCustomStateAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_increment_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_increment_custom_state"), 17, LogicIncrementCustomState.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_randomize_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_randomize_custom_state"), 17, LogicRandomizeCustomState.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_calculus_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_calculus_custom_state"), 17, LogicCalculateStatesAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_url_to_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_url_to_state"), 17, LogicUrlToStateAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_replace_in_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_replace_in_state"), 17, LogicStateReplaceTextAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_stop_executing_actions").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 12);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_stop_executing_actions"), 12, LogicStopButtonExecution.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_execute_flow").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 12);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_execute_flow"), 12, ExecuteFlowTemplateAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_repeat_actions_by_amount").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 12);
               actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_repeat_actions_by_amount"), 12, LogicRepeatAmountAction.class));
            }
        }

        // Events
        if (shouldShow(showProfile, 0)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_button_state_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_button_state_change"), 17, OnButtonChangeEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_auto_text_updater").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 12);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_auto_text_updater"), 12, AutoUpdaterEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                // "-1" makes createAction switch the event to custom-state mode; the entry below
                // uses "-2" for plugin-state mode.
                ActionInfo onCustomState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_custom_state"), 17, OnStateAwarenessChangedEvent.class, true);
                onCustomState.setArguments(new Object[]{"-1"});
                actions.add(onCustomState);
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_plugin_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                ActionInfo onPluginState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_plugin_state"), 17, OnStateAwarenessChangedEvent.class, true);
                onPluginState.setArguments(new Object[]{"-2"});
                actions.add(onPluginState);
            }
        }

        // Visuals
        if (shouldShow(showProfile, 0, 2, 4)) {
            // Visual-change entries are offered in profiles 0, 2 and 4, but not in 1 or 5.
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_Change_button_visuals").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.visuals").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 13);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_Change_button_visuals"), 13, AddChangeButtonVisualsStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 2, 4)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_Change_graphics_upgrade_settings").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.visuals").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 13);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_Change_graphics_upgrade_settings"), 13, AddChangeGraphicsUpgradeSettingsStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 2, 4)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_Change_gu_page_settings").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.visuals").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 13);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_Change_gu_page_settings"), 13, AddChangeGuPageSettingsStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 4)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_Change_button_visuals_by_plugin_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.visuals").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 13);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_Change_button_visuals_by_plugin_state"), 13, PluginVisualsChangeAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_Comment_item").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.visuals").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 13);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_Comment_item"), 13, CommentAction.class));
            }
        }

        // Media
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_play_audio").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_play_audio"), 4, AddPlayAudioActionStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_stop_audio").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_stop_audio"), 4, StopAudioAction.class));
            }
        }

        if (OSUtils.isMacOs()) {
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_text_to_speech").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_text_to_speech"), 4, AddTextToSpeechStage.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_apple_functions").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_apple_functions"), 4, AddAppleSpecialActionStage.class));
                }
            }

        } else {
            // On systems other than macOS the audio-source entries are offered, and these three
            // are also allowed in profile 2.
            if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("Action.media_toggle_mute_windows_audio_source").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("Action.media_toggle_mute_windows_audio_source"), 4, ToggleMuteWindowsAudioSource.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("Action.media_set_volume_windows_audio_source").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("Action.media_set_volume_windows_audio_source"), 4, SetVolumeWindowsAudioSourceAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("Action.media_inc_volume_windows_audio_source").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("Action.media_inc_volume_windows_audio_source"), 4, IncVolumeWindowsAudioSourceAction.class));
                }
            }

            // Spotify
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("Action.media_play_pause").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("Action.media_play_pause"), 4, SpotifyPlayPauseAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("Action.media_stop").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("Action.media_stop"), 4, SpotifyStopAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("Action.media_next").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("Action.media_next"), 4, SpotifyNextAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("Action.media_previous").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("Action.media_previous"), 4, SpotifyPreviousAction.class));
                }
            }

            // Volume up and down are allowed in profile 2, while play, stop, next, previous and
            // mute are not.
            if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("Action.media_volume_up").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("Action.media_volume_up"), 4, SpotifyVolumeUpAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("Action.media_volume_down").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("Action.media_volume_down"), 4, SpotifyVolumeDownAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("Action.media_volume_mute").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 4);
                    actions.add(new ActionInfo(Messages.getString("Action.media_volume_mute"), 4, SpotifyVolumeMuteAction.class));
                }
            }
        }

        // OBS
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_profile_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_profile_selection"), 6, ObsSetProfileAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_scene_collection_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_scene_collection_selection"), 6, ObsSetSceneCollectionAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_scene_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_scene_selection"), 6, ObsSceneSelectionAction.class));
            }
        }

        // Source visibility, filter, mute and volume up and down are the only entries in this
        // category allowed in profile 2.
        if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_source_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_source_selection"), 6, ObsSourceVisibilityAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_set_source_filter").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_set_source_filter"), 6, ObsSetSourceFilterVisibility.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_set_scene_filter").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_set_scene_filter"), 6, ObsSetSceneFilterVisibility.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_start_streaming").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_start_streaming"), 6, ObsStartStreamingAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_start_recording").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_start_recording"), 6, ObsRecordingAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_toggle_mute_volume").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_toggle_mute_volume"), 6, ObsToggleMuteVolumeAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_set_volume").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_set_volume"), 6, ObsSetVolumeSourceAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_increase_volume").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_increase_volume"), 6, ObsIncreaseVolumeAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_decrease_volume").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_decrease_volume"), 6, ObsDecreaseVolumeSourceAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_connect_to_obs").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_connect_to_obs"), 6, ObsConnectAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_enable_studio_mode").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_enable_studio_mode"), 6, ObsStudioModeAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_set_preview_scene").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_set_preview_scene"), 6, ObsSetPreviewSceneAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_transition_to_program").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_transition_to_program"), 6, ObsTransitionToProgramAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_set_current_transition").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_set_current_transition"), 6, ObsSetTransitionAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_start_replay_buffer").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_start_replay_buffer"), 6, ObsReplayBufferAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_take_screenshot").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_take_screenshot"), 6, ObsTakeSourceScreenshotToFileAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("ObsAction.title_media_play_pause").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("ObsAction.title_media_play_pause"), 6, ObsMediaPlayPauseAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("ObsAction.title_media_restart").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("ObsAction.title_media_restart"), 6, ObsMediaRestartAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("ObsAction.title_media_stop").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("ObsAction.title_media_stop"), 6, ObsMediaStopAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("ObsAction.title_media_next").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("ObsAction.title_media_next"), 6, ObsMediaNextAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("ObsAction.title_media_previous").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("ObsAction.title_media_previous"), 6, ObsMediaPreviousAction.class));
            }
        }

        // OBS Events
        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_recording_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                ActionInfo onRecordingStateStatus = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_recording_state"), 6, OnStateChangeEvent.class, true);
                // These entries share OnStateChangeEvent and differ only by the state id string
                // handed to setStateId.
                onRecordingStateStatus.setArguments(new Object[]{"STATE_ID_ON_OBS_RECORDING_STATE"});
                actions.add(onRecordingStateStatus);
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_streaming_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                ActionInfo onStreamingStateStatus = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_streaming_state"), 6, OnStateChangeEvent.class, true);
                onStreamingStateStatus.setArguments(new Object[]{"STATE_ID_ON_OBS_STREAMING_STATE"});
                actions.add(onStreamingStateStatus);
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_scene_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                ActionInfo onSceneChange = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_scene_change"), 6, OnStateChangeEvent.class, true);
                onSceneChange.setArguments(new Object[]{"STATE_ID_ON_OBS_SCENE_CHANGED"});
                actions.add(onSceneChange);
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_scene_item_visibility_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_scene_item_visibility_change"), 6, OnObsSourceVisibilityEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_scenefilter_visibility_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_scenefilter_visibility_change"), 6, OnObsSceneFilterVisibilityEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_muted").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_muted"), 6, OnObsSourceMutedEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_cpu_change_change_text").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                // This entry is flagged as an event but names a configuration window class, and it
                // is listed only in profile 0.
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_cpu_change_change_text"), 6, AddObsCpuEventStage.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_filter_visibility").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_filter_visibility"), 6, OnObsSourceFilterVisibilityEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_replay_status").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                ActionInfo onReplayStatus = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_replay_status"), 6, OnStateAwarenessChangedEvent.class, true);
                // The replay event is an OnStateAwarenessChangedEvent whose argument is a state id
                // taken from States.
                onReplayStatus.setArguments(new Object[]{States.STATE_OBS_REPLAY_BUFFER_STATES.id});
                actions.add(onReplayStatus);
            }
        }

        if (shouldShow(showProfile, 0)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_to_icon").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_to_icon"), 6, OnSourceOutputToIconEvent.class, true));
            }
        }

        // XSplit
        if (OSUtils.isWindowsOs()) {
            // This whole category is built only on Windows, and its tree node is also created only
            // there.
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_scene_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_scene_selection"), 8, AddXSplitSceneSelectionStage.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_source_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_source_selection"), 8, AddXSplitSourceToggleStage.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_recording_actions").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_recording_actions"), 8, XSplitRecordingAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_broadcast_twitch").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    ActionInfo broadcastTwitch = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_broadcast_twitch"), 8, XSplitStartBroadcastAction.class);
                    // The start and stop entries below reuse two classes and differ only by the
                    // stream name handed to setBroadCastStream.
                    broadcastTwitch.setArguments(new Object[]{"Twitch"});
                    actions.add(broadcastTwitch);
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_stop_twitch_broadcast").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    ActionInfo broadcastStopTwitch = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_stop_twitch_broadcast"), 8, XSplitStopBroadcastAction.class);
                    broadcastStopTwitch.setArguments(new Object[]{"Twitch"});
                    actions.add(broadcastStopTwitch);
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_broadcast_youtube").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    ActionInfo broadcastYoutube = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_broadcast_youtube"), 8, XSplitStartBroadcastAction.class);
                    broadcastYoutube.setArguments(new Object[]{"YouTube"});
                    actions.add(broadcastYoutube);
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_stop_youtube_broadcast").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    ActionInfo broadcastStopYoutube = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_stop_youtube_broadcast"), 8, XSplitStopBroadcastAction.class);
                    broadcastStopYoutube.setArguments(new Object[]{"YouTube"});
                    actions.add(broadcastStopYoutube);
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_broadcast_facebook").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    ActionInfo broadcastFacebook = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_broadcast_facebook"), 8, XSplitStartBroadcastAction.class);
                    broadcastFacebook.setArguments(new Object[]{"Facebook"});
                    actions.add(broadcastFacebook);
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_stop_facebook_broadcast").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    ActionInfo broadcastStopFacebook = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_stop_facebook_broadcast"), 8, XSplitStopBroadcastAction.class);
                    broadcastStopFacebook.setArguments(new Object[]{"Facebook"});
                    actions.add(broadcastStopFacebook);
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_toggle_mute_volume").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_toggle_mute_volume"), 8, XSplitToggleMuteVolumeAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_mute_microphone").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_mute_microphone"), 8, XSplitToggleMuteMicAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 3)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_on_scene_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_on_scene_change"), 8, XSplitOnSceneChangeEvent.class, true));
                }
            }
        }

        // Streamlabs OBS
        if (OSUtils.isWindowsOs()) {
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_scene_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_scene_selection"), 7, SlobsSceneSelectionAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_source_toggle").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_source_toggle"), 7, SlobsSourceToggleAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_streaming_start").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_streaming_start"), 7, SlobsSetStreamingAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_recording_start").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_recording_start"), 7, SlobsRecordingAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_replay_buffer_start").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_replay_buffer_start"), 7, SlobsReplayBufferAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_enable_studio_mode").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_enable_studio_mode"), 7, SlobsSetStudioModeAction.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_execute_studio_mode_transition").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_execute_studio_mode_transition"), 7, SlobsExecuteStudioModeTransition.class));
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_audio_muting").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_audio_muting"), 7, SlobsToggleMuteVolumeAction.class));
                }
            }

            // Events
            if (shouldShow(showProfile, 0, 3)) {
                // Events of this category are offered to profiles 0 and 3, and only on Windows.
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_change"), 7, OnSlobsSceneSelected.class, true));
                }
            }

            if (shouldShow(showProfile, 0, 3)) {

                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_on_recording_state_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    ActionInfo onSlobsRecordingState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_recording_state_change"), 7, OnStateAwarenessChangedEvent.class, true);
                    onSlobsRecordingState.setArguments(new Object[]{States.STATE_SLOBS_RECORDING.id});
                    actions.add(onSlobsRecordingState);
                }
            }

            if (shouldShow(showProfile, 0, 3)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_on_streaming_state_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    ActionInfo onSlobsStreamingState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_streaming_state_change"), 7, OnStateAwarenessChangedEvent.class, true);
                    onSlobsStreamingState.setArguments(new Object[]{States.STATE_SLOBS_STREAMING.id});
                    actions.add(onSlobsStreamingState);
                }
            }

            if (shouldShow(showProfile, 0, 3)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_item_visibility").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_item_visibility"), 7, AddSlobsSourceVisibilityEventStage.class, true));
                }
            }
        }

        // Twitter
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitter_tweet").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitter").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 10);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitter_tweet"), 10, AddTwitterTweetStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitter_set_profile_name").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitter").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 10);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitter_set_profile_name"), 10, TwitterSetProfileNameAction.class));
            }
        }

        // Twitch
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_chat_message").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_chat_message"), 11, TwitchSendChatMessageAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_clear_message").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_clear_message"), 11, TwitchClearChatAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_set_marker").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_set_marker"), 11, AddTwitchSetMarkerStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_start_ad").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_start_ad"), 11, TwitchStartAdertisementAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_create_clip").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_create_clip"), 11, TwitchCreateClipAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_set_game_name").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_set_game_name"), 11, TwitchSetStreamGameNameAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_set_channel_status").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_set_channel_status"), 11, TwitchSetStreamStatusAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_change_emote_only_chat").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_change_emote_only_chat"), 11, TwitchEmoteOnlyModeOn.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_change_followers_only_chat").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_change_followers_only_chat"), 11, TwitchFollowersOnlyModeOn.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_change_subscriber_only_chat").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_change_subscriber_only_chat"), 11, TwitchChatSubscribersOn.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_change_slow_chat").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_change_slow_chat"), 11, TwitchSlowChatOn.class));
            }
        }

        // Twitch Events
        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_new_subscription").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_new_subscription"), 11, OnNewSubscriberEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_channel_point_redeem").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_channel_point_redeem"), 11, OnNewChannelPointRedeemEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_chat_message").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_chat_message"), 11, OnNewTwitchChatMessageEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_bits").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_bits"), 11, OnNewTwitchBitsEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_host").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_host"), 11, OnTwitchHostEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_raid").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 11);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_raid"), 11, OnTwitchRaidEvent.class, true));
            }
        }

        // HTTP
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_http_get").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.http").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 14);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_http_get"), 14, AddHttpGetActionStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_http_post").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.http").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 14);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_http_post"), 14, AddHttpPostActionStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_http_put").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.http").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 14);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_http_put"), 14, AddHttpPutActionStage.class));
            }
        }

        // PHILIPS HUE
        if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_turn_light_on_off").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 15);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_turn_light_on_off"), 15, AddHueSourceOnOffActionStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_set_light_color").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 15);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_set_light_color"), 15, AddHueLightSetColorActionStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_change_brightness").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 15);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_change_brightness"), 15, AddHueChangeBrightnessActionStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_set_scene").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 15);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_set_scene"), 15, HueSetSceneAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_set_special_effects").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 15);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_set_special_effects"), 15, AddHueEffectActionStage.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_set_alert").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 15);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_set_alert"), 15, AddHueAlertActionStage.class));
            }
        }

        // File I/O
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_write_to_file").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 16);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_write_to_file"), 16, WriteToFileAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_append_to_file").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 16);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_append_to_file"), 16, AppendToFileAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_delete_file").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 16);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_delete_file"), 16, DeleteFileAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_file_to_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 16);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_file_to_state"), 16, FileContentsToStateAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_url_to_file").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 16);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_url_to_file"), 16, UrlToFileAction.class));
            }
        }

        // File I/O Event
        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_file_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 16);
                // This entry uses the five-argument ActionInfo constructor with an extra text
                // label.
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_file_change"), 16, "File I/O", OnFileChangesEvent.class, true));
            }
        }

        // Plugin actions are appended for profiles 0, 1, 4 and 5, plugin events for profile 3
        // only, so profile 0 lists no plugin events.
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            Sdk.get().loadActions(actions, isSearching, searchKey, false);
        }

        if (shouldShow(showProfile, 3)) {
            Sdk.get().loadEvents(actions, isSearching, searchKey);
        }
    }

	/**
	 * Rebuilds the tree for a search key: it collects the entries, adds the visible category nodes
	 * that have entries, restores their expansion, puts each entry under its node and rebinds the
	 * tree view. It runs on every keystroke and every category update.
	 */
	private void updateFilteredActionList(String searchKey)
	{
		// The old root's children are detached before the root is replaced.
		if(rootNode != null) rootNode.getChildren().clear();

		rootNode = new TreeItem<ActionInfo>(new ActionInfo("", -1, ""));
		actions.clear();

		// Whether a search is active depends on the trimmed key, but the key itself keeps its
		// spaces, so " run" only matches labels that contain the leading space.
		boolean isSearching = searchKey.trim().length() > 0;
		searchKey = searchKey.toLowerCase();

		ArrayList<Integer> categoriesToShow = new ArrayList<>();
		getCategoriesAndActionsWithProfile(showProfile, actions, categoriesToShow, isSearching, searchKey);

		// Category nodes are added in this fixed order, each only when it is not hidden and
		// produced at least one entry; this order is what the saved expansion string is matched
		// against.
		if(shouldShowCategory(Messages.getString("ActionCat.run")) && categoriesToShow.contains(1))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.run"), 1, iconRun)));
		if(shouldShowCategory(Messages.getString("ActionCat.nav")) && categoriesToShow.contains(2))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.nav"), 2, iconNav)));
		if(shouldShowCategory(Messages.getString("ActionCat.input")) && categoriesToShow.contains(3))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.input"), 3, iconInput)));
		// XSplit and SLOBS nodes exist only on Windows; their actions then find no node below and
		// are left out.
		if(shouldShowCategory(Messages.getString("ActionCat.utility")) && categoriesToShow.contains(5))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.utility"), 5, iconUtility)));
		if(shouldShowCategory(Messages.getString("ActionCat.logic")) && categoriesToShow.contains(12))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.logic"), 12, iconLogic)));
		if(shouldShowCategory(Messages.getString("ActionCat.states")) && categoriesToShow.contains(17))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.states"), 17, iconStates)));
		if(shouldShowCategory(Messages.getString("ActionCat.file")) && categoriesToShow.contains(16))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.file"), 16, iconFile)));
		if(shouldShowCategory(Messages.getString("ActionCat.http")) && categoriesToShow.contains(14))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.http"), 14, iconHttp)));
		if(shouldShowCategory(Messages.getString("ActionCat.visuals")) && categoriesToShow.contains(13))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.visuals"), 13, iconVisuals)));
		if(shouldShowCategory(Messages.getString("ActionCat.media")) && categoriesToShow.contains(4))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.media"), 4, iconMedia)));
		if(shouldShowCategory(Messages.getString("ActionCat.obs")) && categoriesToShow.contains(6))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.obs"), 6, iconObs)));
		if(OSUtils.isWindowsOs())
		{
			if(shouldShowCategory(Messages.getString("ActionCat.xsplit")) && categoriesToShow.contains(8))
				rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.xsplit"), 8, iconxsplit)));
			if(shouldShowCategory(Messages.getString("ActionCat.slobs")) && categoriesToShow.contains(7))
				rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.slobs"), 7, iconSlobs)));
		}
		if(shouldShowCategory(Messages.getString("ActionCat.twitter")) && categoriesToShow.contains(10))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.twitter"), 10, iconTwitter)));
		if(shouldShowCategory(Messages.getString("ActionCat.twitch")) && categoriesToShow.contains(11))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.twitch"), 11, iconTwitch)));
		if(shouldShowCategory(Messages.getString("ActionCat.philips_hue")) && categoriesToShow.contains(15))
			rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo(Messages.getString("ActionCat.philips_hue"), 15, iconHue)));

		// Plugin categories are added after the built-in ones, except in profile 2.
		if(showProfile != 2) Sdk.get().loadCategories(this, rootNode, isSearching, false);

		// Each node takes its expansion from the saved character at its position; profile 2 or an
		// active search also expands it. Nodes past the end of the string are collapsed, even
		// while searching; with "10" and three nodes only the first is open.
		String collapsed = Pref.get().getCollapsedActions();
		int indx = 0;
		for(TreeItem<ActionInfo> item : rootNode.getChildren())
		{
			if(collapsed.length() > indx)
			{
				boolean isChecked = collapsed.substring(indx, indx + 1).equalsIgnoreCase("1") || showProfile == 2 || isSearching;
				item.setExpanded(isChecked);
			}
			else item.setExpanded(false);
			indx++;
		}
		rootNode.setExpanded(true);

		// Each action goes under the first category node with the same category
		for(ActionInfo a : actions)
		{
			TreeItem<ActionInfo> action = new TreeItem<ActionInfo>(a);

			for(TreeItem<ActionInfo> depNode : rootNode.getChildren())
			{
				if(depNode.getValue().getCat() == a.getCat() && depNode.getValue().isCatNode())
				{
					depNode.getChildren().add(action);
					break;
				}
			}
		}

		// The first build creates the tree view; later builds only swap the root, keeping the node
		// that getLeftControls adds.
		if(treeView == null) treeView = new TreeView<>(rootNode);
		else treeView.setRoot(rootNode);

		treeView.setShowRoot(false);
		// A large preferred height lets the tree fill the left pane's height.
		treeView.setPrefHeight(5000);

		// Category nodes show their icon and name; entries show a green "Event" or blue "Action"
		// badge before the name.
		treeView.setCellFactory(new Callback<TreeView<ActionInfo>, TreeCell<ActionInfo>>()
		{
			@Override
			public TreeCell<ActionInfo> call(TreeView<ActionInfo> p)
			{
				return new TreeCell<ActionInfo>()
				{
					@Override
					public void updateItem(ActionInfo item, boolean empty)
					{
						super.updateItem(item, empty);
						// Cells are reused while scrolling, so an empty cell must clear its text
						// and graphic.
						if(empty)
						{
							setText("");
							setGraphic(null);
						}
						else if(item.isCatNode())
						{
							setGraphic(item.getCatIcon());
							setText(item.getName());
						}
						else
						{
							if(item.isEvent())
							{
								Label lbl = new Label("Event");
								lbl.setStyle("-fx-text-fill: #ffffff;" + "-fx-background-color: #7cab2e;" + "-fx-background-radius: 7;" + "-fx-font-size: 10;" + "-fx-pref-width: 40;" + "-fx-margin: 10 10 10 10;" + "-fx-alignment: center;" + "-fx-padding: 0 5 0 5;");
								setGraphic(lbl);
							}
							else
							{
								Label lbl = new Label("Action");
								lbl.setStyle("-fx-text-fill: #ffffff;" + "-fx-background-color: #2278d5;" + "-fx-background-radius: 7;" + "-fx-font-size: 10;" + "-fx-pref-width: 40;" + "-fx-margin: 0 10 0 0;" + "-fx-alignment: center;" + "-fx-padding: 0 5 0 5;");
								setGraphic(lbl);
							}

							setText(item.getName());
						}
					}
				};
			}
		});

		// A single click on an entry's text adds it via startAddAction; clicks on category nodes
		// only expand or collapse them. Every single click also stores the expansion state, so
		// toggles persist.
		treeView.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent mouseEvent)
			{
				if(mouseEvent.getClickCount() == 1)
				{
					Node node = mouseEvent.getPickResult().getIntersectedNode();
					if(node instanceof Text || (node instanceof TreeCell && ((TreeCell) node).getText() != null && !((TreeCell) node).getText().trim().isEmpty()))
					{
						TreeItem<ActionInfo> item = treeView.getSelectionModel().getSelectedItem();
						if(item != null && !item.getValue().isCatNode())
						{
							startAddAction(item.getValue());
						}
					}
					saveActionsState();
				}
			}
		});

		// With no matching entries a single node is shown, built with the same constructor form as
		// the category nodes.
		if(actions.size() == 0) rootNode.getChildren().add(new TreeItem<ActionInfo>(new ActionInfo("No actions found...", 1, iconSearch)));
	}

	/**
	 * Runs the list builder in events-only profile 3 with no search key and a throwaway category
	 * list. Each call creates new ActionInfo objects, which is why the constructor matches the
	 * stored event by text instead of by object.
	 */
	public ArrayList<ActionInfo> getEvents()
	{
		ArrayList<ActionInfo> events = new ArrayList<>();
		getCategoriesAndActionsWithProfile(3, events, new ArrayList<>(), false, "");
		return events;
	}

	public void updateHoldPressEndWithId(String id, ArrayList<RawKeyInfo> selectedKeys)
	{
	}

	/**
	 * Same rebuild as the search listener attached in getLeftControls.
	 */
	private void onSearchKeyChanged(@SuppressWarnings("rawtypes") ObservableValue observable, String oldValue, String newValue)
	{
		updateFilteredActionList(newValue);
	}

	/**
	 * Same effect as the combo listener in getMiddelControls: selecting an event builds a fresh
	 * instance.
	 */
	@SuppressWarnings("rawtypes")
	private void onEventSelected(ObservableValue options, ActionInfo oldValue, ActionInfo newValue)
	{
		setEvent(newValue);
	}

	/**
	 * Removes by index and reinserts at the front; for [A,B,C] with i = 2 the result is [C,A,B].
	 */
	private void moveActionToStart(BaseAction action, int i, ActionEvent ae)
	{
		final BaseAction tmpAction = action;
		flow.remove(i);
		flow.add(0, tmpAction);
		updateVisuals();
	}

	/**
	 * Removes by index and appends; for [A,B,C] with i = 0 the result is [B,C,A].
	 */
	private void moveActionToEnd(BaseAction action, int i, ActionEvent ae)
	{
		final BaseAction tmpAction = action;
		flow.remove(i);
		flow.add(tmpAction);
		updateVisuals();
	}

	/**
	 * With a multi-selection the whole selection is copied and then cleared; otherwise this row is
	 * copied as a JSON string together with its position.
	 */
	private void copyAction(int position, BaseAction action, ActionEvent ae)
	{
		if(MultiActionSelectManager.getInstance().getSelectedCount() > 0)
		{
			MultiActionSelectManager.getInstance().copyAllSelected();
			clearSelection();
		}
		else
		{
			MultiActionSelectManager.getInstance().copy(new SelectedAction(position, action.toJsonString()));
		}
	}

	/**
	 * The manager inserts its copied actions into flow at the given position, and the list is
	 * redrawn.
	 */
	private void pasteActions(int position, int i, ActionEvent ae)
	{
		MultiActionSelectManager.getInstance().pasteInto(flow, position, i);
		updateVisuals();
	}

	/**
	 * The editability check is repeated here because the menu entry only appears for editable
	 * actions with nothing selected.
	 */
	private void editAction(BaseAction action, ActionEvent ae)
	{
		if(action.isEditable()) EditActionFactory.show(action, ref);
	}

	/**
	 * The action is found by object identity rather than content, because copies with equal
	 * content can sit in the same flow. Its row at the same index is animated away, and the row
	 * and the flow entry are removed together when the animation calls back, followed by a full
	 * redraw.
	 */
	private void deleteAction(BaseAction action, ActionEvent ae)
	{
		if(MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_action")))
		{
			for(int i = 0; i < flow.size(); i++)
			{
				if(flow.get(i) == action)
				{
					final int indx = i;
					startActionDelete(flowContainer.getChildren().get(indx), new Runnable()
					{
						@Override
						public void run()
						{
							flowContainer.getChildren().remove(indx);
							flow.remove(indx);

							reloadActionsAndEvents();
						}
					});
					break;
				}
			}
		}
	}

	/**
	 * Unlike the Delete key, this menu path removes the selection without asking for confirmation.
	 */
	private void deleteSelectedActions(ActionEvent ae)
	{
		MultiActionSelectManager.getInstance().deleteAllSelected(flow);
		updateVisuals();
	}

	/**
	 * Clears the flow in place after confirmation, which also empties the model's list when one
	 * was loaded.
	 */
	private void deleteAllActions(ActionEvent ae)
	{
		if(MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_all_actions")))
		{
			flow.clear();
			updateVisuals();
		}
	}
}
