/*
 * Editor window for a single touch button. It is an undecorated JavaFX Stage with three columns: a
 * searchable tree of available actions and events on the left, a live preview with On press, On
 * event and On hold tabs in the middle, and appearance and graphics upgrade settings on the right.
 * setTouchObject makes a working copy of the button, and every control, drag, paste or delete
 * changes only that copy before calling updateVisuals or updatePreview to redraw from it. Clicking
 * a tree entry goes through startAddAction, which either opens an add dialog or builds the action
 * and files it into the list of the selected tab. The lists are redrawn by reloadActionsAndEvents
 * from calculateActionsInformation, which works out nesting levels and error codes that
 * createActionLineFromAction then draws. OK hands a copy to the main stage; OK, Cancel and Escape
 * all store window size, hidden categories and collapsed tree nodes before cleanUp detaches the
 * stage from the event bus.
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
import app.categories.visuals.ChangeButtonVisualsAction;
import app.categories.visuals.CommentAction;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.api.ApiUtils;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.audio.actions.IncVolumeWindowsAudioSourceAction;
import app.core.audio.actions.SetVolumeWindowsAudioSourceAction;
import app.core.audio.actions.ToggleMuteWindowsAudioSource;
import app.core.fonts.FontApi;
import app.core.logging.Logger;
import app.core.objects.ActionListItem;
import app.core.objects.ActionListItemInfo;
import app.core.objects.CategoryVisibilityState;
import app.core.objects.GridLocation;
import app.core.objects.SelectedAction;
import app.core.objects.TouchObject;
import app.core.states.States;
import app.core.themes.ThemeUtil;
import app.core.utilities.MultiActionSelectManager;
import app.core.utilities.Pref;
import app.core.utilities.SnapShotBuilder;
import app.core.views.TouchButton;
import app.integrations.hue.actions.HueChangeBrightnessAction;
import app.integrations.hue.actions.HueChangeColorTemperatureAction;
import app.integrations.hue.actions.HueLightOnOffAction;
import app.integrations.hue.actions.HueLightSetColorAction;
import app.integrations.hue.actions.HueSetAlertAction;
import app.integrations.hue.actions.HueSetBrightnessAction;
import app.integrations.hue.actions.HueSetColorTemperatureAction;
import app.integrations.hue.actions.HueSetEffectAction;
import app.integrations.hue.actions.HueSetSceneAction;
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
import app.integrations.xsplit.actions.XSplitPushToLive;
import app.integrations.xsplit.actions.XSplitRecordingAction;
import app.integrations.xsplit.actions.XSplitSceneSelectionAction;
import app.integrations.xsplit.actions.XSplitSourceToggleAction;
import app.integrations.xsplit.actions.XSplitStartBroadcastAction;
import app.integrations.xsplit.actions.XSplitStopBroadcastAction;
import app.integrations.xsplit.actions.XSplitStreamingAction;
import app.integrations.xsplit.actions.XSplitToggleMuteMicAction;
import app.integrations.xsplit.actions.XSplitToggleMuteVolumeAction;
import app.integrations.xsplit.events.XSplitOnSceneChangeEvent;
import app.mainscreen.MainStage;
import app.mainscreen.views.templates.FlowTemplate;
import app.mainscreen.views.templates.TemplateManager;
import app.os.macos.AddAppleSpecialActionStage;
import app.os.windows.WinLockComputerAction;
import app.os.windows.WinShutdownAction;
import app.sdk.PluginAction;
import app.sdk.PluginEvent;
import app.sdk.PluginVisualsChangeAction;
import app.sdk.Sdk;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeApi;
import app.upgrades.UpgradePopup;
import app.upgrades.model.ProUpgradeModel;
import app.upgrades.msg.SaveGraphicsUpgradeSettingsMessage;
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
import com.google.common.eventbus.Subscribe;
import com.google.common.io.Files;

import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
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
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;
import javax.imageio.ImageIO;
import net.coobird.thumbnailator.Thumbnails;

/**
 * Window that edits one touch button. Every control writes straight into
 * currentTemporaryTouchObject and then calls updatePreview, so the preview follows each change.
 * <p>
 * Stage for editing one touch button: edits go to a temporary copy of the object, and a preview is
 * rescaled to fit a 450x150 area.
 * <p>
 * A stage that lists available actions and events in a tree grouped by category. The list is
 * filtered by a search key and by the selected tab of actionsPane, and clicking an entry hands it
 * to startAddAction.
 * <p>
 * this class is a popup class.
 * This class manages the single touch object.
 * This class shows basic information and actions of the touch object.
 * User can add, delete, edit or move the actions.
 * 
 * @see javafx.stage.Stage
 *
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class TouchButtonStage extends Stage {
	private final static int PAGE_MENU_NONE = 0;
	private final static int PAGE_MENU_BUTTON_SETTINGS = 1;
	private final static int PAGE_MENU_BUTTON_GRAPHICS_UPGRADES = 2;

	// Main window that owns this editor; saveTouchObject hands it the finished copy together with
	// its grid position. Every close path sets this to null before calling cleanUp, so nothing can
	// be saved after the window has closed.
	private MainStage parent;
	/**
	 * a temp value for pointer of popups.
	 * Anonymous handlers below use ref to reach the stage because inside them "this" is the
	 * handler object.
	 * Reference to this stage that is passed to EditActionFactory.show.
	 */
	private TouchButtonStage ref = this;
	// Pointer position inside the scene when the title bar was pressed. setDraggable subtracts it
	// from the screen position while dragging, so the point that was grabbed stays under the
	// pointer.
	private double xOffset = 0;
	private double yOffset = 0;
	/**
	 * actions a user created.
	 * Entries collected for the current rebuild. The list is cleared at the start of each rebuild
	 * and then filled by the built-in blocks and the plugin loaders.
	 */
	private ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>();
	// The button as it was passed to setTouchObject. It is never edited in place: saveTouchObject
	// replaces this reference with a copy of the working copy and passes that copy to the parent.
	private TouchObject currentTouchObject;
	/**
	 * touch object currently being edited.
	 * Target of every handler below. It may still be null while the panel is built, but it must be
	 * set before the user touches any control, because the handlers dereference it without a
	 * check.
	 * Working copy made in setTouchObject; icon changes and the preview use this, not
	 * currentTouchObject.
	 */
	private TouchObject currentTemporaryTouchObject;
	// Upgrade model whose settings controls are drawn in graphicsUpgradeOptionsContainer, or null
	// when the button has no upgrade. updateVisuals compares its id with the working copy's
	// upgrade id and looks the model up again only when they differ.
	private BaseUpgradeModel currentUpgrade;
	// Grid column and row (x, y) given to setTouchObject, passed back unchanged to the parent on
	// save.
	private GridLocation currentTouchObjectIndex;
	// Button drawn from the working copy by updatePreview; getSnapshotImage also snapshots it for
	// the exported image.
	private TouchButton preview;
	// Full path of the icon in use, or empty when there is none. setNewImage points it at the copy
	// it wrote into the icons folder. saveTouchObject copies the file again only when this path
	// lies outside that folder.
	private String currentIconPath = "";
	// Hidden root of the action tree. Its direct children are the category nodes, in the order
	// updateFilteredActionList added them. saveActionsState and getCategoryVisibilityList both
	// walk these children, and each rebuild replaces the root with a new one.
	private TreeItem<ActionInfo> rootNode;
	// On-screen width and height of the button at the span it had when editing began. Together
	// with startSpanX and startSpanY they give updatePreview the size of one grid cell.
	private double currentRealButtonWidth;
	private double currentRealButtonHeight;

	// Containers
	private VBox buttonSettingsContainer;
	// Right-hand section holding the graphics upgrade picker. Besides layout, its visibility
	// decides whether onGraphicsUpgradeChanged asks the user to confirm an upgrade.
	private VBox buttonGraphicsUpgradeContainer;

	// Elements
	private TextArea editTitle;
	// Disabled field showing the button id; it exists so the Copy button next to it can put the id
	// on the clipboard.
	private TextField buttonIdTextfield;
	// Search box of the action tree; every text change rebuilds the tree. getLeftControls makes a
	// new, empty field on each call and stores it here.
	private TextField searchField;

	// Background start color picker. It and the two pickers below each write an AWT color into the
	// working copy when changed, and updateVisuals pushes the stored colors back into them.
	private ColorPicker colorPickerBackground;
	private ColorPicker colorPickerBackgroundGradient;
	private ColorPicker colorPickerText;

	// Check boxes mirrored from the working copy by updateVisuals; each handler writes the new
	// state back and redraws the preview.
	private CheckBox cbIconStretched;
	private CheckBox cbBackgroundTransparent;
	private CheckBox cbRoundedCorners;
	private CheckBox cbUseTextShadow;

	// Picker with the two items On and Off for the button's initial boolean state, read by
	// onInitialStateChanged.
	private ComboBox<String> comboTheme;
	// Text size picker whose first item is Auto, stored as -1, followed by the sizes 6 to 100.
	private ComboBox<String> comboTextSize;

	// Graphics upgrade picker filled by UpgradeApi; every selection goes through
	// onGraphicsUpgradeChanged.
	private ComboBox<String> guPack;
	// Font pack picker built by addGraphicsFontOptions; its selection changes go to ignoreChange
	// and are dropped.
	private ComboBox<String> guFontPack;
	// Font family picker filled with FontApi's simple font names; a choice is written to the
	// working copy by onFontFamilyChanged.
	private ComboBox<String> fontSelectionComboBox;

	// Vertical text position buttons, passing the codes 1, 2 and 3 to switchTextPosition.
	// updateVisuals marks the one matching the stored code by giving it the Selected variant of
	// its style class.
	private Button btnTextAlignTop;
	private Button btnTextAlignMiddle;
	private Button btnTextAlignBottom;
	// Horizontal alignment buttons passing the codes 4, 5 and 6 to switchTextAlignment; marked the
	// same way as the position buttons.
	private Button btnTextAlignLeft;
	private Button btnTextAlignCenter;
	private Button btnTextAlignRight;

	// Gradient direction buttons passing the codes 1, 2 and 3 to switchBgDirection; marked the
	// same way.
	private Button btnBgDirectionVertical;
	private Button btnBgDirectionHorizontal;
	private Button btnBgDirectionDiagonal;
	// Tabs On press (index 0), On event (1) and On hold (2). The selected index decides which list
	// addAction fills, which list reloadActionsAndEvents redraws, and which entries the action
	// tree offers.
	private TabPane actionsPane;
	private Scene scene;
	// Root layout of the scene. Its left side is replaced each time the action tree column is
	// rebuilt by updateCategoryList.
	private BorderPane root;

	// Controls
	private Button menuButtonSettings;
	// Header of the graphics upgrade section; its arrow icon points up while the section is open
	// and down while it is hidden.
	private Button menuGraphicUpgrade;

	// ScrollPanes
	private ScrollPane onPressScrollView;
	// Scroll view of the events tab. Right-clicking empty space in it opens the list menu for tab
	// 1.
	private ScrollPane onEventScrollView;
	private ScrollPane onHoldScrollView;

	// Containers for scrollViews
	private VBox onPressContainer;
	// Events list: one VBox line per event, followed by a closing bar after the last line unless
	// the last event stands alone.
	private VBox onEventContainer;
	// Content of the hold tab: two titles plus the action slot and the visuals slot.
	private VBox onHoldContent;
	// Holder for the chosen upgrade's own settings controls. It is created by whichever graphics
	// builder runs first and is cleared whenever the upgrade changes.
	private VBox graphicsUpgradeOptionsContainer;

	// Slot showing the hold action, or a dashed placeholder when there is none.
	private HBox actionContainer;
	// Slot showing the hold visuals change, or a dashed placeholder when there is none.
	private HBox visualsContainer;

	// Elements
	private Spinner<Integer> buttonSpanColumns;
	// Row span spinner. Like the column spinner it ranges from 1 to 15, and each change writes the
	// span into the working copy and redraws the preview.
	private Spinner<Integer> buttonSpanRows;

	// Category icons used as graphics of the tree's category nodes. loadImages fills them before
	// the first tree build, which needs them.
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
	// Icon of the placeholder node shown when no entry passes the search and tab filters.
	private ImageView iconSearch;
	private ImageView iconStates;
	// Page names sorted without regard to case. They are filled later on the FX thread by the task
	// queued at the end of reloadActionsAndEvents, so the field is null until that task has run
	// once.
	private String[] pages;
	// Visibility per category. It starts empty so that the first tree build shows every category;
	// the constructor then replaces it with the list from getCategoryVisibilityList.
	private ArrayList<CategoryVisibilityState> catVisibilities = new ArrayList<>();
	// Tree of available actions. The first updateFilteredActionList creates it; later rebuilds
	// only give it a new root.
	private TreeView<ActionInfo> treeView;

	// Read by OK, Cancel and Escape. While it is set, those inputs only clear it and the window
	// stays open. It is public, and this class only ever resets it.
	public AtomicBoolean isStagedResized = new AtomicBoolean(false);

	public boolean shouldNotEndEvent = false;

	// Span at the time setTouchObject ran. updatePreview divides the real button size by these
	// values to get one cell.
	private int startSpanX = 1;
	private int startSpanY = 1;

	// Builds the whole window. Icons must be loaded before getLeftControls, because the tree's
	// category nodes use them. getLeftControls runs before getMiddelControls, so the first tree
	// build sees no tab pane and lists the On press entries.
	public TouchButtonStage(MainStage mainStage) {
		parent = mainStage;
		// Registers for bus messages such as SaveGraphicsUpgradeSettingsMessage; cleanUp
		// unregisters again.
		PubSub.get().register(this);
		// A selection left over from an earlier editor would otherwise act on this button's lists.
		MultiActionSelectManager.getInstance().clearSelected();

		loadImages();

		// No system title bar; the custom title bar built below handles moving the window through
		// setDraggable.
		initStyle(StageStyle.UNDECORATED);

		StackPane stackPane = new StackPane();
		JavaFXUtils.applyBaseStyling(stackPane, this);
		stackPane.getStylesheets().add("frames.css");
		stackPane.getStyleClass().add("baseStage");
		stackPane.getStylesheets().add("/resources/colorpicker.css");

		// The bottom bar's first handler is OK and the second is Cancel. OK stores the working
		// copy through saveTouchObject before saving window and tree state. Cancel skips that
		// step, so every edit made in this window is dropped.
		root = new BorderPane();

		// Necesitamos un panel abajo con boton ok cancel y otro arriba para poder
		// mover
		root.setBottom(JavaFXUtils.addActionBottomControls(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// When the resize flag is set, this click is ignored apart from clearing the flag
				// below.
				if (!TouchButtonStage.this.ref.isStagedResized.get()) {
					// ok
					boolean isSaveConfig = saveTouchObject();

					saveWindowState();

					saveActionsState();

					// saveTouchObject returns true whenever it returns, so OK always closes the
					// window unless it throws.
					if (isSaveConfig) {

						// parent is nulled and the window hidden before cleanUp. cleanUp nulls
						// ref, which is why the flag reset below checks ref first.
						parent = null;
						ref.hide();
						cleanUp();
					}

				}

				// ref is null once cleanUp has run, so the flag is only cleared when the window
				// stayed open.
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

		// Title bar with the window caption; made draggable on the next line because the stage has
		// no system decoration.
		BorderPane titleBgContainer = JavaFXUtils.addTouchButtonTitleBar(this, Messages.getString("TouchObjectFrame.Title"));

		setDraggable(titleBgContainer);

		root.setTop(titleBgContainer);

		// First build of the action tree. getCategoryVisibilityList, called near the end of the
		// constructor, reads the category nodes this build creates; since catVisibilities is still
		// empty here, every category is present. The left column is then built a second time so
		// that categories stored as hidden drop out.
		root.setLeft(getLeftControls());
		root.setCenter(getMiddelControls());
		root.setRight(getRightControls());

		// The stored size is clamped: the height is first capped at the screen's usable height,
		// then both sides are raised to at least 1142 x 667. Example: stored 1000 x 900 on a
		// screen 800 high gives 1142 x 800; a stored height of 500 becomes 667, and on a screen
		// lower than 667 the window is still 667 high.
		Double screenHeight = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getHeight();
		double w = SettingsUtil.getInstance().getSetting("TouchButtonWidth", 1142.0d);
		double h = SettingsUtil.getInstance().getSetting("TouchButtonHeight", 667.0d);

		h = Math.min(h, screenHeight);

		if (w < 1142) {
			w = 1142.0d;
		}

		if (h < 667) {
			h = 667.0d;
		}

		stackPane.getChildren().add(root);

		scene = new Scene(stackPane, w, h);

		setScene(scene);

		// Keyboard shortcuts for the whole window. The event is consumed at the end so that
		// controls do not also react, except on the early return for Ctrl+A on the hold tab.
		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// Escape first drops a multi-selection. Only an Escape pressed with nothing
				// selected closes the window, with the same steps as Cancel.
				if (event.getCode() == KeyCode.ESCAPE) {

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

				// On macOS the Command key takes the place of Control for these shortcuts.
				boolean ctrlDown = event.isControlDown();
				if (OSUtils.isMacOs()) {
					ctrlDown = event.isMetaDown();
				}

				// Delete removes every selected entry after confirmation; the selected tab index
				// tells the manager which list to remove from.
				if (event.getCode() == KeyCode.DELETE) {
					if (MessageUtil.showYesNoMessage(Messages.getString("MultiActionSelection.sure_to_delete_all_selected"))) {

						// has confirmed
						MultiActionSelectManager.getInstance().deleteAllSelected(currentTemporaryTouchObject, actionsPane.getSelectionModel().getSelectedIndex());

						updateVisuals();
					}
				} else if (ctrlDown) {
					// Copy puts the selected entries into the manager's copy buffer and then
					// deselects them.
					if (event.getCode() == KeyCode.C) {

						MultiActionSelectManager.getInstance().copyAllSelected();

						clearSelection();

					} else if (event.getCode() == KeyCode.V) {

						// Paste inserts the copied entries at position 0 of the list of the
						// selected tab, after confirmation.
						if (MessageUtil.showYesNoMessage(Messages.getString("MultiActionSelection.sure_to_paste_the_selected_actions"))) {

							MultiActionSelectManager.getInstance().pasteInto(currentTemporaryTouchObject, actionsPane.getSelectionModel().getSelectedIndex(), 0);

							updateVisuals();
						}

					} else if (event.getCode() == KeyCode.A) {
						// Select all does nothing on the hold tab, which has no list. This return
						// also skips the consume at the end.
						if (actionsPane.getSelectionModel().getSelectedIndex() == 2) {
							return;
						}

						if (currentTemporaryTouchObject != null) {
							// Marks every entry both in the manager and on the action itself,
							// since createActionLineFromAction draws the white border from the
							// action's own flag.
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

				event.consume();
			}
		});

		// Lets the window be resized from its edges, never below 1142 x 667 and with no upper
		// bound.
		ResizeHelper.addResizeListener(this, 1142, 667, Double.MAX_VALUE, Double.MAX_VALUE);

		// Add supported subcategories
		catVisibilities = getCategoryVisibilityList();

		// We update the pane with items that are currently visible
		root.setLeft(getLeftControls());

	}

	// Loads each category icon once into its own ImageView; updateFilteredActionList hands these
	// views to the category nodes on every rebuild.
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
		// Drops references so the window and its tree can be collected. After this the stage
		// cannot be reused, because its handlers reach it through ref and root, which are now
		// null.
		actions.clear();
		treeView = null;
		// Unregistering stops bus messages from reaching an editor that has closed.
		PubSub.get().unregister(this);
		rootNode = null;
		parent = null;
		ref = null;
		root = null;
		scene = null;
		catVisibilities = null;
		// Only a request to the JVM; a collection is not guaranteed to happen.
		System.gc();
	}

	// Stores the window size and the hidden categories. A maximized window is skipped, so the
	// stored size stays the last unmaximized one.
	public void saveWindowState() {
		// We can't maximize and restore the size if we are maximized, in that case we
		// do nothing
		if (this.isMaximized()) {
			return;
		}

		// ref is still set here: every caller runs this before cleanUp.
		double x = ref.getWidth();
		double y = ref.getHeight();

		SettingsUtil.getInstance().setSetting("TouchButtonWidth", x);
		SettingsUtil.getInstance().setSetting("TouchButtonHeight", y);

		// Save visibility category subcategories
		String c = "";
		// Builds a comma-separated list of hidden category names. Example: with categories A shown
		// and B and C hidden it gives "B,C". With nothing hidden it gives an empty string, which
		// getCategoryVisibilityList reads as all visible.
		boolean isFirst = true;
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

	// Stores which category nodes of the tree are expanded, so the next build can restore them.
	protected void saveActionsState() {
		// Save collapsed states
		String collapsed = "";

		// One character per top-level node, 1 for expanded and 0 for collapsed, in tree order;
		// three nodes with only the first open give "100". The flags are keyed by position, so
		// they are read back against whatever categories the next build lists in those positions.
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

	// Builds the left column: title, search row and the action tree. Each call creates a new
	// search field, so a rebuild through updateCategoryList starts with an empty search.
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

		// Every keystroke rebuilds the whole tree for the new text.
		searchField.textProperty().addListener((observable, oldValue, newValue) -> {
			onSearchTextChanged(observable, oldValue, newValue);
		});

		Button btnCatSelect = new Button();
		btnCatSelect.getStyleClass().add("categorySelectionButton");
		// The button beside the search field opens the dialog for choosing which categories are
		// shown.
		btnCatSelect.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				showCategorySelectionStage();
			}
		});

		searchContainer.setRight(btnCatSelect);
		searchContainer.setLeft(searchField);

		// Creates or refreshes treeView, which must exist before it is added to the column below.
		updateFilteredActionList("");

		containerLeft.getChildren().add(actionTitle);
		containerLeft.getChildren().add(searchContainer);
		containerLeft.getChildren().add(this.treeView);

		return containerLeft;
	}

	// Opens the category visibility dialog at the pointer.
	protected void showCategorySelectionStage() {
		int x = MouseInfo.getPointerInfo().getLocation().x;
		int y = MouseInfo.getPointerInfo().getLocation().y;

		// The screen under the pointer is only looked up to print its DPI.
		Screen scr = Screen.getScreensForRectangle(x, y, 100, 100).get(0);
		System.out.println("DPI: " + scr.getDpi());
		// The dialog receives the same list object that shouldShowCategory and saveWindowState
		// read.
		SelectingCategoriesStage selectCategories = new SelectingCategoriesStage(this, this.catVisibilities);
		selectCategories.initOwner(this);
		// Application modal, so the editor cannot be used until the dialog closes; it opens at the
		// current pointer position.
		selectCategories.initModality(Modality.APPLICATION_MODAL);
		selectCategories.setX(MouseInfo.getPointerInfo().getLocation().x);
		selectCategories.setY(MouseInfo.getPointerInfo().getLocation().y);
		selectCategories.show();
	}

	/**
	 * Creates the middle layout controls.
	 * @return Return middle layout controls.
	 */
	private BorderPane getMiddelControls(){
		// The top holds the preview with two snapshot buttons; the center holds the three tabs.
		BorderPane box = new BorderPane();

		// Previewer
		StackPane previewButtonContainer = new StackPane();
		// The preview node is held at 150 x 150 inside a 250 x 250 box; the sizes computed by
		// updatePreview go to its drawing code, not to the node's size.
		JavaFXUtils.setNodeExactHeight(previewButtonContainer, 250);
		JavaFXUtils.setNodeExactWidth(previewButtonContainer, 250);

		preview = new TouchButton();
		preview.setPrefSize(150, 150);
		JavaFXUtils.setNodeExactHeight(preview, 150);
		JavaFXUtils.setNodeExactWidth(preview, 150);
		previewButtonContainer.getChildren().add(preview);

		// Button bar for snapshots
		HBox buttonActions = new HBox();
		JavaFXUtils.setNodeExactWidth(buttonActions, 64);
		JavaFXUtils.setNodeExactHeight(buttonActions, 32);

		Button btnSnapShotClipboard = new Button("");
		btnSnapShotClipboard.getStyleClass().add("btnSnapshotToClipboard");
		btnSnapShotClipboard.setTooltip(new Tooltip(Messages.getString("Snapshot.to_clipboard")));
		// Builds the snapshot under a wait cursor and puts it on the system clipboard as an image.
		btnSnapShotClipboard.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				Tools.runCodeWaitCursor(ref.getScene(), new Runnable() {
					
					@Override
					public void run() {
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
		btnSnapShot.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
		        // Asks for a PNG target named after the current time in milliseconds, starting in
		        // the exported buttons folder when it exists. A cancelled dialog returns null and
		        // nothing is written.
		        FileChooser fileChooser = new FileChooser();
		        
		        fileChooser.setTitle(Messages.getString("Snapshot.title_dialog_file_chooser"));
		        
		        fileChooser.getExtensionFilters().addAll(
	                    new FileChooser.ExtensionFilter(Messages.getString("Snapshot.file_snapshot_title"), "*.png"));
		        fileChooser.setInitialFileName(new StringBuilder(String.valueOf(new Date().getTime())).append(".png").toString());
		        File exportPath = new File(Api.getExportedButtonsDir());
		        if (exportPath.exists()) {
		        	fileChooser.setInitialDirectory(exportPath);	
		        }
		        
		        final File chosenFile = fileChooser.showSaveDialog(ref);
		        
		        if (chosenFile == null)
		        	return;
		         
				Tools.runCodeWaitCursor(ref.getScene(), new Runnable() {
					
					@Override
					public void run() {
						// The FX image is converted to an AWT image so ImageIO can write it as
						// PNG. A write failure is printed and reported in a dialog queued on the
						// FX thread.
						try {
							WritableImage snap = getSnapshotImage();
							ImageIO.write(SwingFXUtils.fromFXImage(snap, null), "png", chosenFile);
						} catch (IOException e) {
							e.printStackTrace();
							Platform.runLater(() -> MessageUtil.showErrorMessage("Cannot Save!", "The snapshot could not be written: " + e.getLocalizedMessage()));
						}
					}
				});
			}
		});
		buttonActions.getChildren().add(btnSnapShot);
		
		StackPane.setAlignment(buttonActions, Pos.TOP_RIGHT);
		previewButtonContainer.getChildren().add(buttonActions);

		box.setTop(previewButtonContainer);

		BorderPane.setAlignment(previewButtonContainer, Pos.CENTER);

		// Buttons actions swap view
		VBox bottom = new VBox(10);

		// Tab order defines the indexes 0, 1 and 2 that the whole class uses for the press, event
		// and hold lists.
		actionsPane = new TabPane();


		final Tab tabActions = new Tab(Messages.getString("TouchButtons.on_press"));
		tabActions.setClosable(false);
		// Switching tabs clears the selection, and the updateVisuals call inside clearSelection
		// redraws the newly selected list. The tree is rebuilt as well because the entries offered
		// differ per tab.
		tabActions.setOnSelectionChanged(new EventHandler<Event>() {

			@Override
			public void handle(Event t) {
				if (tabActions.isSelected()) {
					clearSelection();
					updateFilteredActionList(searchField.getText());
				}	
			}
		});
		final Tab tabEvents = new Tab(Messages.getString("TouchButtons.on_event"));
		tabEvents.setClosable(false);
		tabEvents.setOnSelectionChanged(new EventHandler<Event>() {

			@Override
			public void handle(Event t) {
				if (tabEvents.isSelected()) {
					clearSelection();
					updateFilteredActionList(searchField.getText());
				}
			}
		});
		final Tab tabHold = new Tab(Messages.getString("TouchButtons.on_hold"));
		tabHold.setClosable(false);
		tabHold.setOnSelectionChanged(new EventHandler<Event>() {

			@Override
			public void handle(Event t) {
				if (tabHold.isSelected()) {
					clearSelection();
					updateFilteredActionList(searchField.getText());
				}
			}
		});
		
		actionsPane.getTabs().add(tabActions);
		actionsPane.getTabs().add(tabEvents);
		actionsPane.getTabs().add(tabHold);
		actionsPane.setPrefHeight(8000);
		actionsPane.getStyleClass().add("ActionsTabPane");

		// Buttons actions
		onPressScrollView = new ScrollPane();
		onPressScrollView.getStyleClass().add("OnPressActionScrollPane");
		
		onPressContainer = new VBox();
		onPressContainer.getStyleClass().add("ActionListView");
		onPressContainer.setOnMouseDragReleased(new EventHandler<MouseDragEvent>() {

			public void handle(MouseDragEvent event) {
				int indexOfDraggingNode = onPressContainer.getChildren().indexOf(event.getGestureSource());
				rotateNodes(onPressContainer, indexOfDraggingNode, onPressContainer.getChildren().size() - 1, false, 0);
			
			};
		});
		
		// Right-click on empty space opens the list menu with no target action and index -1, so it
		// offers only paste and the delete-all entries. Clicks already consumed by a line are
		// skipped.
		onPressScrollView.setOnMouseClicked(new EventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
				if (event.isConsumed()) {
					return;
				}
				if (event.getButton() == MouseButton.SECONDARY) {
					createActionContextMenu(null, -1, 0).show(ref.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
					event.consume();
				}
			};
		});
		
		onPressScrollView.setContent(onPressContainer);
		
		tabActions.setContent(onPressScrollView);

		// Events actions
		onEventScrollView = new ScrollPane();
		onEventScrollView.getStyleClass().add("OnPressActionScrollPane");
		
		onEventContainer = new VBox();
		onEventContainer.getStyleClass().add("ActionListView");
		
		// Same behavior as the press list, using tab index 1.
		onEventContainer.setOnMouseDragReleased(new EventHandler<MouseDragEvent>() {

			public void handle(MouseDragEvent event) {
				int indexOfDraggingNode = onEventContainer.getChildren().indexOf(event.getGestureSource());
				rotateNodes(onEventContainer, indexOfDraggingNode, onEventContainer.getChildren().size() - 1, false, 1);
			
			};
		});
		onEventScrollView.setOnMouseClicked(new EventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
				if (event.isConsumed()) {
					return;
				}
				if (event.getButton() == MouseButton.SECONDARY) {
					createActionContextMenu(null, -1, 1).show(ref.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
					event.consume();
				}
			};
		});
		
		onEventScrollView.setContent(onEventContainer);
		tabEvents.setContent(onEventScrollView);

		// Hold actions
		onHoldScrollView = new ScrollPane();
		onHoldScrollView.getStyleClass().add("OnPressActionScrollPane");
		onHoldContent = new VBox();
		onHoldContent.setStyle("-fx-background-color: #2a2a2a;");
		
		
		// The hold tab shows two slots instead of a list: one hold action and one visuals change.
		// The placeholders set up here are replaced by loadOnholdInList.
		Label actionTitle = new Label(Messages.getString("TouchButtonStage.on_hold_action_title"));
		actionTitle.setStyle("-fx-text-fill: #ffffff;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
		actionContainer = new HBox();
		actionContainer.setStyle("-fx-border-color: #777777;-fx-border-width: 4px;-fx-border-style: dashed;-fx-border-radius: 10px;");
		actionContainer.setAlignment(Pos.CENTER);
		Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_on_hold_action"));
		noActionLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
		actionContainer.getChildren().add(noActionLbl);
		
		Label visualsTitle = new Label(Messages.getString("TouchButtonStage.on_hold_visuals_title"));
		visualsTitle.setStyle("-fx-text-fill: #ffffff;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
		visualsContainer = new HBox();
		visualsContainer.setStyle("-fx-border-color: #777777;-fx-border-width: 4px;-fx-border-style: dashed;-fx-border-radius: 10px;");
		visualsContainer.setMaxWidth(550);
		visualsContainer.setAlignment(Pos.CENTER);
		Label noVisualsLbl = new Label(Messages.getString("TouchButtonStage.no_on_hold_visuals"));
		noVisualsLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
		visualsContainer.getChildren().add(noVisualsLbl);
		
		VBox.setMargin(actionTitle, new Insets(30, 20, 10, 20));
		VBox.setMargin(visualsTitle, new Insets(10, 20, 10, 20));
		VBox.setMargin(actionContainer, new Insets(20, 30, 20, 30));
		VBox.setMargin(visualsContainer, new Insets(20, 30, 20, 30));
		onHoldContent.getChildren().addAll(actionTitle, actionContainer, visualsTitle, visualsContainer);
		onHoldScrollView.setContent(onHoldContent);
		tabHold.setContent(onHoldScrollView);


		bottom.getChildren().add(actionsPane);
		box.setCenter(bottom);
		return box;
	}

	// Ends multi-selection in the manager and in the action flags of the press and event lists,
	// then redraws. The hold slots have no selection.
	protected void clearSelection() {
		MultiActionSelectManager.getInstance().clearSelected();
		
		if (currentTemporaryTouchObject != null) {
			for (BaseAction action : currentTemporaryTouchObject.getActions()) {
				action.setSelected(false);
			}
			for (BaseAction action : currentTemporaryTouchObject.getEvents()) {
				action.setSelected(false);
			}
		}
		
		updateVisuals();
	}

	
	/**
	 * Takes a snapshot image of a touch button
	 * @return Return a snapshot image
	 */
	private WritableImage getSnapshotImage() {
		// Events and hold content are rebuilt first because reloadActionsAndEvents only redraws
		// the list of the selected tab.
		loadEventsInList(onEventContainer, currentTemporaryTouchObject.getEvents());
		loadOnholdInList();
		
		SnapshotParameters sp = new SnapshotParameters();
		// Transparent parts of every snapshot are filled with the editor's dark background.
		sp.setFill(Color.web("#2a2a2a"));
		
		// Header and closing banner images are loaded from the application's resources on each
		// snapshot.
		Image snapshotBanner = new Image(getClass().getResource("/resources/snapshot_banner_generic.png").toExternalForm());
		Image snapshotBannerClose = new Image(getClass().getResource("/resources/snapshot_banner_close_generic_.png").toExternalForm());		
		
		// The press and event images are taken from the live containers as currently laid out.
		Image imagePreview = preview.snapshot(sp, null);
		WritableImage imageOnPress = onPressContainer.snapshot(sp, null);
		WritableImage imageOnEvent = onEventContainer.snapshot(sp, null);
		onHoldContent.snapshot(sp, null);
		
		// The image is assembled top to bottom: the header banner with the preview placed at the
		// given offsets, the closing banner, then a titled section for each list that has entries.
		SnapShotBuilder builder = new SnapShotBuilder().addHeader(snapshotBanner);
		builder.addButtonPreview(imagePreview, 367, 78);
		
		builder.addImage(snapshotBannerClose, false);
		if (currentTemporaryTouchObject.getActions().size() > 0) {
			builder.addTitle("On Press");
			builder.addImage(imageOnPress, 10, 0);
		}

		if (currentTemporaryTouchObject.getEvents().size() > 0) {
			builder.addTitle("On Event");
			builder.addImage(imageOnEvent, 10, 0);
		}
		
		
		// The hold section appears when either slot is filled. The hold action uses its own hold
		// layout and falls back to the normal action layout when it has none.
		if (currentTemporaryTouchObject.getHoldAction() != null || currentTemporaryTouchObject.getHoldChangeVisualAction() != null) {
			builder.addTitle("On Hold");
			

			if (currentTemporaryTouchObject.getHoldAction() != null) {
				Pane actionBody = null;
				actionBody = currentTemporaryTouchObject.getHoldAction().getHoldLayout();
				if (actionBody == null) {
					actionBody = currentTemporaryTouchObject.getHoldAction().getActionLayout(10, 2, 2, 10, 10);
				}
				
				builder.addSubTitle("Action");
				WritableImage actions = SnapShotBuilder.renderPaneInMemory(actionBody);
				builder.addImage(actions, 20, 0);
				builder.addSpace(10);
			}
			
			if (currentTemporaryTouchObject.getHoldChangeVisualAction() != null) {
				Pane actionBody = currentTemporaryTouchObject.getHoldChangeVisualAction().getActionLayout(10, 10, 10, 10, 10);
				
				// The visuals layout is wrapped in a VBox that is given its own scene before the
				// snapshot is taken.
				VBox actionBox = new VBox();
				actionBox.getChildren().add(actionBody);
				new Scene(actionBox, 800, 800);
				
				WritableImage visuals = actionBody.snapshot(sp, null);
				
				builder.addSubTitle("Visuals Change");
				builder.addImage(visuals, 20, 0);
				builder.addSpace(10);
			}

			builder.addSpace(10);
		}
		
		// Collects the flows run by ExecuteFlowTemplateAction entries in both lists;
		// getAllSubFlows appends each flow's nested flows to the same list.
		ArrayList<FlowTemplate> flows = new ArrayList<FlowTemplate>();
		
		for (BaseAction action : currentTemporaryTouchObject.getActions()) {
			if (action instanceof ExecuteFlowTemplateAction) {
				FlowTemplate newFlow = TemplateManager.get().getFlowById(((ExecuteFlowTemplateAction) action).getFlowId());
				flows.add(newFlow);
				newFlow.getAllSubFlows(flows);
			} 
		}
		
		
		for (BaseAction action : currentTemporaryTouchObject.getEvents()) {
			if (action instanceof ExecuteFlowTemplateAction) {
				FlowTemplate newFlow = TemplateManager.get().getFlowById(((ExecuteFlowTemplateAction) action).getFlowId());
				flows.add(newFlow);
				newFlow.getAllSubFlows(flows);
			} 
		}
		
		// The Flows title is added only when at least one flow was found.
		if (flows.size() > 0) {
			builder.addTitle("Flows");
		}
		
		// A flow can appear in the list several times. Ids already drawn are skipped, so a flow
		// called from two actions appears once in the image.
		ArrayList<Integer> flowsRendered = new ArrayList<Integer>();
		
		for (FlowTemplate flow : flows) {
			if (flowsRendered.contains(flow.getId())) {
				continue;
			}
			flowsRendered.add(flow.getId());
			builder.addSubTitle(flow.getName());
			
			// Each flow step is drawn with the same line builder as the press list and rendered
			// off-screen into an image. This also sets level and error code on the flow's own
			// actions.
			ArrayList<ActionListItemInfo> levels = calculateActionsInformation(flow.getFlow(), -1);
			
			for (int i = 0; i < flow.getFlow().size(); i++) {
				
				VBox line = new VBox();
				createActionLineFromAction(line, flow.getFlow(), i, levels.get(i).getLevel(), levels.get(i).isStickToTop(), levels.get(i).getLevelTypes(), 0, levels.get(i).getErrorCode());
				WritableImage actions = SnapShotBuilder.renderPaneInMemory(line);
				builder.addImage(actions, 20, 0);
			}
		}
	
		
		
		// The builder merges all added parts into one image.
		return builder.getSnapShotImage();
	}


	// Moves one entry from indexOfDraggingNode to indexOfDropTarget in both the model list of
	// tabIndex (0 press, 1 events) and the container. It runs on every drag-enter, so the line
	// follows the pointer. indexOf gives -1 for a node from another container, which stops the
	// move.
	private void rotateNodes(VBox root, int indexOfDraggingNode, int indexOfDropTarget, boolean isFinalLocation, int tabIndex) {
		if (indexOfDraggingNode >= 0 && indexOfDropTarget >= 0) {
			if (indexOfDraggingNode == indexOfDropTarget) {
				return;
			}
	
			// Keeps the manager's selected indexes in step with the new order.
			MultiActionSelectManager.getInstance().changeSelected(indexOfDraggingNode, indexOfDropTarget);
		
			BaseAction action = null;
			ArrayList<ActionListItemInfo> levels = null;
			
			if (tabIndex == 1) {
				// Remove then insert shifts the entries in between by one. Example: [A, B, C]
				// moving index 0 to 2 gives [B, C, A].
				action = currentTemporaryTouchObject.getEvents().remove(indexOfDraggingNode);
				currentTemporaryTouchObject.getEvents().add(indexOfDropTarget, action);
				// Levels are computed after the model move, so the moved line is drawn with the
				// nesting of its new place.
				levels = calculateActionsInformation(currentTemporaryTouchObject.getEvents(), 2);
			} else if (tabIndex == 0 ) {
				action = currentTemporaryTouchObject.getActions().remove(indexOfDraggingNode);
				currentTemporaryTouchObject.getActions().add(indexOfDropTarget, action);
				levels = calculateActionsInformation(currentTemporaryTouchObject.getActions(), 1);
			}
		
			// The node is still at its old index here; it is rebuilt in place and then moved to
			// the target.
			Node node = root.getChildren().get(indexOfDraggingNode);
			redoActionLevelRendering((VBox)node, levels.get(indexOfDropTarget), indexOfDropTarget, action, tabIndex);
		
			
			root.getChildren().remove(indexOfDraggingNode);
			root.getChildren().add(indexOfDropTarget, node);

			// For events, the line now sitting at the vacated index is redrawn too, because
			// whether it gets a closing bar above depends on its new neighbour. Example: [A, B, C]
			// dragging A onto C gives [B, C, A]; A is redrawn as index 2 and B as index 0.
			if (tabIndex == 1) {
				Node lastPlaceNode = root.getChildren().get(indexOfDraggingNode);
				BaseAction oldAction =  (BaseAction)currentTemporaryTouchObject.getEvents().get(indexOfDraggingNode);
				redoActionLevelRendering((VBox)lastPlaceNode, levels.get(indexOfDraggingNode), indexOfDraggingNode, oldAction, tabIndex);
				root.getChildren().remove(indexOfDraggingNode);
				root.getChildren().add(indexOfDraggingNode, lastPlaceNode);
			}
			
		}
	}

	// Rebuilds an existing line in place for the action now at index, using freshly computed level
	// info. Whether the item is last only changes the drawing for the events list.
	private void redoActionLevelRendering(VBox node, ActionListItemInfo info, int index, BaseAction action, int tabIndex) {
		boolean islastItem = false;
		ArrayList<BaseAction> list = null;
		if (tabIndex == 1) {
			// Last means the final index of the events list after the move.
			islastItem = index == currentTemporaryTouchObject.getEvents().size() - 1;
			list = currentTemporaryTouchObject.getEvents();
		} else if (tabIndex == 0 ) {
			islastItem = index == currentTemporaryTouchObject.getActions().size() - 1;
			list = currentTemporaryTouchObject.getActions();
		}
		createActionLineFromAction(node, list, index, info.getLevel(), islastItem, info.getLevelTypes(), tabIndex, info.getErrorCode());
	
	}
	
	// Adds the line at the end of root.
	private void addWithDragging(VBox root, VBox line, int tabIndex) {
		addWithDragging(root, line, -1, tabIndex);
	}

	// Wires drag-and-drop reordering on one line, then adds it at index, or at the end when index
	// is -1.
	private void addWithDragging(VBox root, VBox box, int index, int tabIndex) {

		// Dragging and dropping
		box.setOnDragDetected(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// startFullDrag makes the other lines receive MouseDragEvents while this one is
				// dragged; the entered and released handlers below rely on that.
				box.startFullDrag();
			}
		});

		box.setOnMouseDragEntered(new EventHandler<MouseDragEvent>() {

			public void handle(MouseDragEvent event) {
			
				// Live reorder: when the pointer enters another line, the dragged line is moved to
				// that line's position.
				int indexOfDraggingNode = root.getChildren().indexOf(event.getGestureSource());
				int indexOfDropTarget = root.getChildren().indexOf(box);
				
				rotateNodes(root, indexOfDraggingNode, indexOfDropTarget, false, tabIndex);
			};
		});

		box.setOnMouseDragReleased(new EventHandler<MouseDragEvent>() {

			public void handle(MouseDragEvent event) {
				// By the time of release the enter handler has usually moved the line already, so
				// this call mostly finds equal indexes and returns.
				box.setStyle("");
				int indexOfDraggingNode = root.getChildren().indexOf(event.getGestureSource());
				int indexOfDropTarget = root.getChildren().indexOf(box);
				rotateNodes(root, indexOfDraggingNode, indexOfDropTarget, true, tabIndex);
				// Consuming keeps the event from reaching the container's own release handler,
				// which would otherwise move the line to the end.
				event.consume();
				// Full redraw so levels, closing bars and error markers of every line match the
				// new order.
				reloadActionsAndEvents();
				
			};
		});

		// Finally, add the node to the root
		if (index == -1) {
			root.getChildren().add(box);
		} else {
			root.getChildren().add(index, box);
		}

	}

	// Right column: a title and two sections behind header buttons, only one of them visible at a
	// time. Button settings start open, with their header arrow pointing up.
	private VBox getRightControls() {
		VBox mainContainer = new VBox(0);
		mainContainer.setStyle("-fx-background-color: #444444;");
		mainContainer.setPrefWidth(250);

		Label title = new Label(Messages.getString("TouchButtonStage.button_settings"));
		title.getStyleClass().add("titleAddActions");
		title.getStyleClass().add("whiteLabel");
		
		title.setPrefHeight(100);
		title.setMaxHeight(100);
		title.setMinHeight(100);
		mainContainer.getChildren().add(title);
		
		menuButtonSettings = addPagePropertyTitle(mainContainer, Messages.getString("TouchButtonStage.Label_button_settings"),1);
		menuButtonSettings.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_up.png"), 16, 16)));
		
		// Section with span, title, font, colors, icon and logic settings.
		mainContainer.getChildren().add(getButtonSettings());
		
		menuGraphicUpgrade = addPagePropertyTitle(mainContainer, Messages.getString("TouchButtonStage.Label_button_graphics_upgrades"),2);
		
		mainContainer.getChildren().add(getButtonGraphicsUpgradeSettins());
		
		return mainContainer;
	}
	
	// Builds the graphics upgrade section, hidden at first.
	private Node getButtonGraphicsUpgradeSettins() {
		buttonGraphicsUpgradeContainer = new VBox(10);
		
		// hidden section takes no layout space
		buttonGraphicsUpgradeContainer.managedProperty().bind(buttonGraphicsUpgradeContainer.visibleProperty());
		VBox.setVgrow(buttonGraphicsUpgradeContainer, Priority.ALWAYS);
		
		buttonGraphicsUpgradeContainer.setStyle("-fx-background-color: #444444;");
		buttonGraphicsUpgradeContainer.setPrefWidth(226);
		buttonGraphicsUpgradeContainer.setPadding(new Insets(0,0,30,0));
		// Starting hidden also keeps onGraphicsUpgradeChanged from asking for confirmation while
		// updateVisuals sets the picker from stored data.
		buttonGraphicsUpgradeContainer.setVisible(false);
		addGraphicsUpgradeOptions(buttonGraphicsUpgradeContainer);
		return buttonGraphicsUpgradeContainer;
	}

	// Adds a header button that opens section type and hides the other one. Clicking the header of
	// the open section keeps it open; there is no toggle.
	private Button addPagePropertyTitle(VBox container, String title, final int type) {
		Button pagePropertyTitle = new Button(title);
		pagePropertyTitle.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_down.png"), 16, 16)));
		pagePropertyTitle.setContentDisplay(ContentDisplay.RIGHT);
		pagePropertyTitle.getStyleClass().add("TouchButtonMenuItem");
		
		// type 1 opens the button settings, type 2 the graphics upgrades
		pagePropertyTitle.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// The handler reads menuButtonSettings and menuGraphicUpgrade, which are assigned
				// from this method's return values; both are set before the window can be clicked.
				buttonSettingsContainer.setVisible(type == 1);
				// managed is bound to visible for both sections, so the hidden one gives up its
				// space.
				buttonGraphicsUpgradeContainer.setVisible(type == 2);
				
				if(type == 1) {
					menuButtonSettings.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_up.png"), 16, 16)));
				} else {
					menuButtonSettings.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_down.png"), 16, 16)));
				}
				
				if(type == 2) {
					menuGraphicUpgrade.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_up.png"), 16, 16)));
				} else {
					menuGraphicUpgrade.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_down.png"), 16, 16)));
				}
			}
		});

		container.getChildren().add(pagePropertyTitle);
		return pagePropertyTitle;
	}

	/**
	 * Builds the scrollable settings panel used to edit the current touch button.
	 * */
	private VBox getButtonSettings() {
		buttonSettingsContainer=new VBox(0);		
		buttonSettingsContainer.managedProperty().bind(buttonSettingsContainer.visibleProperty());
		VBox.setVgrow(buttonSettingsContainer, Priority.ALWAYS);
		buttonSettingsContainer.setStyle("-fx-background-color: #444444;");		
		buttonSettingsContainer.setPrefWidth(250);
		
		ScrollPane buttonPropertiesScrollPane = new ScrollPane();
		buttonPropertiesScrollPane.setPrefHeight(5000);		
		buttonPropertiesScrollPane.setStyle("-fx-background: #444444; -fx-background-color: #444444;-fx-border-color: #444444;");		
		buttonPropertiesScrollPane.setBorder(null);		
		buttonSettingsContainer.getChildren().add(buttonPropertiesScrollPane);
		
		VBox attributeContainer=new VBox(10);
		attributeContainer.setStyle("-fx-background-color: #444444;");
		attributeContainer.setPrefWidth(226);
		attributeContainer.setPadding(new Insets(0,0,30,0));
		buttonPropertiesScrollPane.setContent(attributeContainer);
		
		// Button span in grid cells, as columns x rows.
		Label buttonSizeLabel=new Label(Messages.getString("TouchObjectFrame.Label_button_size"));
		buttonSizeLabel.getStyleClass().add("EditButtonLabel");
		attributeContainer.getChildren().add(buttonSizeLabel);
		VBox.setMargin(buttonSizeLabel, new Insets(0,0,0,10));
		
		// Each spinner gets its own value factory, ranging 1 to 15 and starting at 1.
		SpinnerValueFactory<Integer> valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 15,1);
		HBox gridBox=new HBox();
		gridBox.setSpacing(10);
		Label empty=new Label("");
		buttonSpanColumns = new Spinner<Integer>();
		buttonSpanColumns.setPrefWidth(70);
		buttonSpanColumns.getStyleClass().add("StandardSpinner");
	    buttonSpanColumns.setValueFactory(valueFactory);
	    // Also fires when updateVisuals loads the stored span. That is why setTouchObject stores
	    // the real size and the start span before calling updateVisuals, since updatePreview
	    // divides by them.
	    buttonSpanColumns.valueProperty().addListener(new ChangeListener<Integer>() {
	        @Override public void changed(ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue) {  	        	
	        	currentTemporaryTouchObject.setSpanColumns(newValue);
	        	updatePreview();
	        }
	    });	    
	    Label cross=new Label("x");
	    cross.getStyleClass().add("whiteLabel");
	    SpinnerValueFactory<Integer> valueFactorySecond = new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 15,1);
	    buttonSpanRows = new Spinner<Integer>();
	    buttonSpanRows.setPrefWidth(70);
	    buttonSpanRows.getStyleClass().add("StandardSpinner");
	    buttonSpanRows.setValueFactory(valueFactorySecond);
	    buttonSpanRows.valueProperty().addListener(new ChangeListener<Integer>() {
	        @Override public void changed(ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue) {  	        	
	        	currentTemporaryTouchObject.setSpanRows(newValue);
	        	updatePreview();
	        }
	    });
	    
	    gridBox.getChildren().addAll(empty, buttonSpanColumns, cross, buttonSpanRows);	    
	    attributeContainer.getChildren().add(gridBox);
		
		Label titleLabel=new Label(Messages.getString("TouchObjectFrame.Label_title"));
		titleLabel.getStyleClass().add("EditButtonLabel");
		attributeContainer.getChildren().add(titleLabel);
		
		editTitle = new TextArea();
		editTitle.getStyleClass().add("StandardTextfield");
		editTitle.setMaxWidth(200);
		// Every text edit goes straight into the working copy. setText in updateVisuals triggers
		// this too, writing the same value back.
		editTitle.textProperty().addListener((observable, oldValue, newValue) -> onTitleChanged(observable, oldValue, newValue));
		editTitle.setPrefRowCount(3);
		attributeContainer.getChildren().add(editTitle);
		
		VBox.setMargin(titleLabel, new Insets(0,0,0,10));
		VBox.setMargin(editTitle, new Insets(0,0,0,10));
		
		fontSelectionComboBox = new ComboBox<>();
		fontSelectionComboBox.getStyleClass().add("StandardComboBox");
		fontSelectionComboBox.setPrefWidth(180);
		fontSelectionComboBox.setMaxWidth(180);
		fontSelectionComboBox.setMinWidth(180);
		
		// The default is set before the listener is attached, so it does not write into the
		// working copy, which is still null at this point.
		fontSelectionComboBox.setValue("Default");
		fontSelectionComboBox.getItems().addAll(FontApi.getAvailableFontsInSimpleNames());
		fontSelectionComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> onFontFamilyChanged(options, oldValue, newValue));
		// The working copy is normally still null during construction, so these initial values
		// usually come from updateVisuals instead.
		if(currentTemporaryTouchObject!=null) {			
			fontSelectionComboBox.setValue(currentTemporaryTouchObject.getFontFamily());
		}
		attributeContainer.getChildren().add(fontSelectionComboBox);
		VBox.setMargin(fontSelectionComboBox, new Insets(0,0,0,10));
		
		// Text color picker; a null stored color leaves the picker at its default.
		colorPickerText = new ColorPicker();
		if(currentTemporaryTouchObject!=null && currentTemporaryTouchObject.getTextColor()!=null) {
			Color textColor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getTextColor());
			colorPickerText.setValue(textColor);
		}
		colorPickerText.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
		    	// The JavaFX color is converted to AWT before storing, because the object keeps
		    	// AWT colors.
		    	currentTemporaryTouchObject.setTextColor(ColorUtil.convertFromJavaFXColor(colorPickerText.getValue()));
		    	updatePreview();
		    }
		});		
		attributeContainer.getChildren().add(colorPickerText);
		VBox.setMargin(colorPickerText, new Insets(0,0,0,10));
		
		HBox textContainer=new HBox(10);
		btnTextAlignTop=new Button("");
		btnTextAlignTop.getStyleClass().add("btnTextAlignTop");
		btnTextAlignTop.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchTextPosition(1);
			}
		});
		textContainer.getChildren().add(btnTextAlignTop);

		btnTextAlignMiddle=new Button("");
		btnTextAlignMiddle.getStyleClass().add("btnTextAlignMiddle");
		btnTextAlignMiddle.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchTextPosition(2);
			}
		});
		textContainer.getChildren().add(btnTextAlignMiddle);
		
		btnTextAlignBottom=new Button("");
		btnTextAlignBottom.getStyleClass().add("btnTextAlignBottom");
		btnTextAlignBottom.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchTextPosition(3);
			}
		});
		textContainer.getChildren().add(btnTextAlignBottom);
		attributeContainer.getChildren().add(textContainer);
		VBox.setMargin(textContainer, new Insets(0,0,0,10));
		
		
		HBox textAlignContainer=new HBox(10);
		btnTextAlignLeft=new Button("");
		btnTextAlignLeft.getStyleClass().add("btnTextAlignLeft");
		btnTextAlignLeft.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchTextAlignment(4);
			}
		});
		textAlignContainer.getChildren().add(btnTextAlignLeft);
		
		btnTextAlignCenter=new Button("");
		btnTextAlignCenter.getStyleClass().add("btnTextAlignCenter");
		btnTextAlignCenter.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchTextAlignment(5);
			}
		});
		textAlignContainer.getChildren().add(btnTextAlignCenter);
		
		btnTextAlignRight=new Button("");
		btnTextAlignRight.getStyleClass().add("btnTextAlignRight");
		btnTextAlignRight.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchTextAlignment(6);
			}
		});
		textAlignContainer.getChildren().add(btnTextAlignRight);
		attributeContainer.getChildren().add(textAlignContainer);
		VBox.setMargin(textAlignContainer, new Insets(0,0,0,10));
		
		HBox textSizeBox=new HBox();
		Label lblTextSize=new Label(Messages.getString("SettingsFrame.Label_text_size"));
		lblTextSize.getStyleClass().add("StandardLabel");
		textSizeBox.getChildren().add(lblTextSize);
		HBox.setMargin(lblTextSize, new Insets(4,10,0,10));
		
		comboTextSize = new ComboBox<String>();
		comboTextSize.getStyleClass().add("StandardComboBox");
		comboTextSize.setPrefWidth(95);
		comboTextSize.setMaxWidth(95);
		comboTextSize.setMinWidth(95);
		comboTextSize.getItems().add("Auto");
		
		// Items are Auto followed by 6 to 100 inclusive; onTextSizeChanged maps them back to
		// numbers.
		for(int i=6;i<101;i++) {
			comboTextSize.getItems().add(i+"");
		}
		
		if(currentTemporaryTouchObject!=null) {
			int txtSize=currentTemporaryTouchObject.getTextSize();
			// -1 stands for Auto in the stored size.
			if(txtSize==-1) {
				comboTextSize.setValue("Auto");				
			}else {
				comboTextSize.setValue(txtSize+"");				
			}
		}
		
		comboTextSize.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> onTextSizeChanged(options, oldValue, newValue));
		textSizeBox.getChildren().add(comboTextSize);		
		attributeContainer.getChildren().add(textSizeBox);
		
		// Text shadow on or off, written to the working copy when toggled.
		cbUseTextShadow = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_use_text_shadow"));
		cbUseTextShadow.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				currentTemporaryTouchObject.setUseTextShadow(cbUseTextShadow.isSelected());
				updatePreview();
			}			
		});
		attributeContainer.getChildren().add(cbUseTextShadow);
		VBox.setMargin(cbUseTextShadow, new Insets(0,0,0,10));
		
		Label backgroundColorLabel=new Label(Messages.getString("TouchObjectFrame.Label_background_color"));
		backgroundColorLabel.getStyleClass().add("EditButtonLabel");
		attributeContainer.getChildren().add(backgroundColorLabel);		
		
		VBox.setMargin(backgroundColorLabel, new Insets(0,0,0,10));
		
		HBox row=new HBox(10);
		colorPickerBackground = new ColorPicker();
		// Background start color, loaded only when one is stored.
		if(currentTemporaryTouchObject!=null && currentTemporaryTouchObject.getBackgroundColor()!=null) {
			Color bgcolor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getBackgroundColor());
			colorPickerBackground.setValue(bgcolor);
		}
		colorPickerBackground.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {
		        Color color = colorPickerBackground.getValue();
		        currentTemporaryTouchObject.setBackgroundColor(ColorUtil.convertFromJavaFXColor(color));		        
		        updatePreview();
		    }
		});		
		row.getChildren().add(colorPickerBackground);
		
		Button btnSwapColors=new Button(Messages.getString("Button.Swap_colors"));
		btnSwapColors.getStyleClass().add("StandardButtonDarker");
		btnSwapColors.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				// Swap exchanges the start and end colors in both pickers and in the working copy.
				// Example: start red and end blue become start blue and end red.
				Color bgcolor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getBackgroundColor());
				Color bgEndcolor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getBackgroundEndColor());
				colorPickerBackground.setValue(bgEndcolor);
				colorPickerBackgroundGradient.setValue(bgcolor);
				currentTemporaryTouchObject.setBackgroundEndColor(ColorUtil.convertFromJavaFXColor(bgcolor));
				currentTemporaryTouchObject.setBackgroundColor(ColorUtil.convertFromJavaFXColor(bgEndcolor));
				updatePreview();
			}
		});
		row.getChildren().add(btnSwapColors);		
		attributeContainer.getChildren().add(row);
		VBox.setMargin(row, new Insets(0,0,0,10));
		
		HBox row2=new HBox(10);
		colorPickerBackgroundGradient = new ColorPicker();
		if(currentTemporaryTouchObject!=null && currentTemporaryTouchObject.getBackgroundEndColor()!=null) {
			Color bgcolor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getBackgroundEndColor());
			colorPickerBackgroundGradient.setValue(bgcolor);
		}
		// Background end color; the handler stores it as AWT and redraws.
		colorPickerBackgroundGradient.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {
				java.awt.Color bgcolor=ColorUtil.convertFromJavaFXColor(colorPickerBackgroundGradient.getValue());
		        currentTemporaryTouchObject.setBackgroundEndColor(bgcolor);
		        updatePreview();
		    }
		});
		row2.getChildren().add(colorPickerBackgroundGradient);
		
		Button btnSyncColors=new Button(Messages.getString("Button.Sync_colors"));
		btnSyncColors.getStyleClass().add("StandardButtonDarker");
		btnSyncColors.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				// Sync copies the start color into the end color, in the picker and in the working
				// copy.
				Color bgcolor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getBackgroundColor());
				colorPickerBackgroundGradient.setValue(bgcolor);
				currentTemporaryTouchObject.setBackgroundEndColor(ColorUtil.convertFromJavaFXColor(bgcolor));
				updatePreview();
			}
		});
		row2.getChildren().add(btnSyncColors);
		attributeContainer.getChildren().add(row2);
		
		VBox.setMargin(row2, new Insets(0,0,0,10));
		
		HBox bgDirectoinContainer=new HBox(10);
		btnBgDirectionVertical=new Button("");
		btnBgDirectionVertical.getStyleClass().add("btnBgDirectionVertical");
		btnBgDirectionVertical.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchBgDirection(1);
			}
		});
		bgDirectoinContainer.getChildren().add(btnBgDirectionVertical);
		
		btnBgDirectionHorizontal=new Button("");
		btnBgDirectionHorizontal.getStyleClass().add("btnBgDirectionHorizontal");
		btnBgDirectionHorizontal.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchBgDirection(2);
			}
		});
		bgDirectoinContainer.getChildren().add(btnBgDirectionHorizontal);
		
		btnBgDirectionDiagonal=new Button("");
		btnBgDirectionDiagonal.getStyleClass().add("btnBgDirectionDiagonal");
		btnBgDirectionDiagonal.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchBgDirection(3);
			}
		});
		bgDirectoinContainer.getChildren().add(btnBgDirectionDiagonal);
		attributeContainer.getChildren().add(bgDirectoinContainer);
		VBox.setMargin(bgDirectoinContainer, new Insets(0,0,0,10));
		
		// Transparent background on or off, written to the working copy when toggled.
		cbBackgroundTransparent = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_transparent_background"));
		cbBackgroundTransparent.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent arg0) {
				currentTemporaryTouchObject.setBackgroundTransparency(cbBackgroundTransparent.isSelected());
				updatePreview();
			}
		});		
		attributeContainer.getChildren().add(cbBackgroundTransparent);
		
		cbRoundedCorners = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_rounded_corner"));
		cbRoundedCorners.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent arg0) {
				currentTemporaryTouchObject.setRoundedCorners(cbRoundedCorners.isSelected());
				updatePreview();
			}
		});		
		attributeContainer.getChildren().add(cbRoundedCorners);
		VBox.setMargin(colorPickerBackground, new Insets(0,0,0,10));
		VBox.setMargin(colorPickerBackgroundGradient, new Insets(0,0,0,10));
		VBox.setMargin(cbBackgroundTransparent, new Insets(0,0,0,10));
		VBox.setMargin(cbRoundedCorners, new Insets(0,0,0,10));

		Label iconLabel=new Label(Messages.getString("TouchObjectFrame.Label_icon"));
		iconLabel.getStyleClass().add("EditButtonLabel");
		attributeContainer.getChildren().add(iconLabel);
		
		HBox iconButtonContainer=new HBox(10);
		
		Button openFile=new Button(Messages.getString("Button.Change_Image"));
		openFile.getStyleClass().add("StandardButtonDarker");		
		openFile.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {
				// Places the icon menu under the Change Image button in screen coordinates: the
				// scroll pane's top-left plus the row's layout offset and the button height, minus
				// how far the content is scrolled. Example: content 1200 px high in a 500 px view
				// scrolled halfway (vvalue 0.5) moves the menu up by 0.5 x 700 = 350 px.
				ContextMenu cm = createOpenMenu();
				Bounds bounds = buttonPropertiesScrollPane.getBoundsInLocal();
				Bounds screenBounds = buttonPropertiesScrollPane.localToScreen(bounds);
				int x = (int) screenBounds.getMinX();
				int y = (int) screenBounds.getMinY();
				
				double heightScrollPane =buttonPropertiesScrollPane.getHeight();
				double heightContent=attributeContainer.getHeight();
				
				double leftOver=(heightContent-heightScrollPane); //Whats left over to the bottom, but since we scroll it must be reduced by the scroll value;				
				cm.show(openFile, x+iconButtonContainer.getLayoutX(), y+iconButtonContainer.getLayoutY()+openFile.getHeight()-(buttonPropertiesScrollPane.getVvalue()*leftOver));				
			}
		});
		iconButtonContainer.getChildren().add(openFile);
		
		Button btnRemoveIcon=new Button(Messages.getString("Button.Remove"));
		btnRemoveIcon.getStyleClass().add("StandardButtonDarker");
		btnRemoveIcon.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {
				// Clears both the stored image name and the path that saveTouchObject checks.
				currentTemporaryTouchObject.setImage("");
				currentIconPath="";
				updatePreview();
			}
		});
		iconButtonContainer.getChildren().add(btnRemoveIcon);
		attributeContainer.getChildren().add(iconButtonContainer);
		
		// Icon stretched to the full button size, written to the working copy when toggled.
		cbIconStretched = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_icon_full_button_size"));
		cbIconStretched.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent arg0) {
				currentTemporaryTouchObject.setIsIconStretched(cbIconStretched.isSelected());
				updatePreview();
			}
		});		
		attributeContainer.getChildren().add(cbIconStretched);

		VBox.setMargin(iconLabel, new Insets(0,0,0,10));
		VBox.setMargin(iconButtonContainer, new Insets(0,0,0,10));
		VBox.setMargin(cbIconStretched, new Insets(0,0,0,10));

		Label buttonLogicInfoLabel=new Label(Messages.getString("TouchObjectFrame.Label_button_logic_info"));
		buttonLogicInfoLabel.getStyleClass().add("EditButtonLabel");
		attributeContainer.getChildren().add(buttonLogicInfoLabel);
		
		
		// Row with the button id and a button that copies it.
		HBox buttonIdContainer=new HBox(5);
		Label lblId=new Label("id:");
		lblId.getStyleClass().add("StandardLabel");		
		buttonIdTextfield = new TextField();
		buttonIdTextfield.getStyleClass().add("StandardTextfield");
		buttonIdTextfield.setMaxWidth(120);		
		// The id is shown only for copying; it cannot be edited here.
		buttonIdTextfield.setDisable(true);
		Button copyIdBtn=new Button("Copy");
		copyIdBtn.getStyleClass().add("StandardButtonDarker");
		copyIdBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {
		        // Uses the AWT system clipboard; the StringSelection also serves as its own
		        // clipboard owner.
		        StringSelection stringSelection = new StringSelection(buttonIdTextfield.getText());
		        java.awt.datatransfer.Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		        clipboard.setContents(stringSelection, stringSelection);
			}
		});
		buttonIdContainer.getChildren().addAll(lblId,buttonIdTextfield, copyIdBtn);
		
		attributeContainer.getChildren().add(buttonIdContainer);
		VBox.setMargin(buttonIdContainer, new Insets(0,0,0,10));
		
		HBox buttonBooleanStateBox=new HBox();
		Label lblTheme=new Label(Messages.getString("SettingsFrame.Label_Initial_state_boolean"));
		lblTheme.getStyleClass().add("StandardLabel");
		buttonBooleanStateBox.getChildren().add(lblTheme);
		HBox.setMargin(lblTheme, new Insets(0,10,0,0));
		
		// Initial boolean state picker with the items On and Off.
		comboTheme = new ComboBox<String>();
		comboTheme.getStyleClass().add("StandardComboBox");
		comboTheme.setPrefWidth(75);
		comboTheme.setMaxWidth(75);
		comboTheme.setMinWidth(75);
		comboTheme.getItems().add("On");
		comboTheme.getItems().add("Off");
		// On maps to true in onInitialStateChanged.
		comboTheme.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> onInitialStateChanged(options, oldValue, newValue));		
		buttonBooleanStateBox.getChildren().add(comboTheme);		
		attributeContainer.getChildren().add(buttonBooleanStateBox);
		
		
		VBox.setMargin(buttonLogicInfoLabel, new Insets(0,0,0,10));
		VBox.setMargin(buttonBooleanStateBox, new Insets(0,0,0,10));
		VBox.setMargin(buttonIdTextfield, new Insets(0,0,0,10));
		return buttonSettingsContainer;
	}

	// Builds a font pack section into root: a title, an explanation and a picker filled with list
	// type 4, whose changes are discarded through ignoreChange. The shared options container is
	// created if it is missing but is not added here.
	private void addGraphicsFontOptions(VBox root) {
		Label graphicUpgrades = new Label(Messages.getString("TouchObjectFrame.Label_graphic_upgrades_font_options"));
		graphicUpgrades.getStyleClass().add("EditButtonLabel");
		root.getChildren().add(graphicUpgrades);
		VBox.setMargin(graphicUpgrades, new Insets(0, 0, 0, 10));

		Label graphicExplain = new Label(Messages.getString("SettingsFrame.Label_graphics_upgrade_font_explain"));
		graphicExplain.getStyleClass().add("StandardLabel");
		graphicExplain.setWrapText(true);
		root.getChildren().add(graphicExplain);
		VBox.setMargin(graphicExplain, new Insets(0, 10, 10, 10));

		// Whichever builder runs first creates the shared container; the other reuses it.
		if (graphicsUpgradeOptionsContainer == null) {
			graphicsUpgradeOptionsContainer = new VBox(5);
		}

		guFontPack = new ComboBox<>();
		guFontPack.getStyleClass().add("StandardComboBox");
		guFontPack.setPrefWidth(180);
		guFontPack.setMaxWidth(180);
		guFontPack.setMinWidth(180);
		UpgradeApi.fillGraphicsUpdateList(guFontPack, 4);
		// Set before the listener is attached, so this default triggers nothing.
		guFontPack.setValue("No Upgrade");

		guFontPack.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> ignoreChange(options, (String) oldValue, (String) newValue));

		root.getChildren().add(guFontPack);
		VBox.setMargin(guFontPack, new Insets(0, 0, 0, 10));
	}

	// Builds the upgrade section: a scroll pane holding a notice, a title, an explanation, the
	// upgrade picker (list type 1) and the container in which the chosen upgrade draws its
	// settings.
	private void addGraphicsUpgradeOptions(VBox root) {

		ScrollPane guScrollPane = new ScrollPane();
		guScrollPane.setPrefHeight(5000);
		guScrollPane.setStyle("-fx-background: #444444; -fx-background-color: #444444;" + "-fx-border-color: #444444;");
		guScrollPane.setBorder(null);

		root.getChildren().add(guScrollPane);

		VBox box = new VBox(10);

		VBox.setVgrow(box, Priority.ALWAYS);
		box.setStyle("-fx-background-color: #444444;");
		box.setPrefWidth(226);
		box.setPadding(new Insets(0, 0, 30, 0));

		guScrollPane.setContent(box);

		Label infoNoFullRepresentattion = new Label(Messages.getString("TouchObjectFrame.graphic_upgrades_no_full_representation"));
		infoNoFullRepresentattion.setStyle("-fx-text-fill: #000000;-fx-pref-width:250;-fx-background-color: #ffea00;-fx-padding: 15;");
		infoNoFullRepresentattion.setWrapText(true);
		box.getChildren().add(infoNoFullRepresentattion);

		Label graphicUpgrades = new Label(Messages.getString("TouchObjectFrame.Label_graphic_upgrades"));
		graphicUpgrades.getStyleClass().add("EditButtonLabel");
		box.getChildren().add(graphicUpgrades);
		VBox.setMargin(graphicUpgrades, new Insets(0, 0, 0, 10));

		Label graphicExplain = new Label(Messages.getString("SettingsFrame.Label_graphics_upgrade_explain"));
		graphicExplain.getStyleClass().add("StandardLabel");
		graphicExplain.setWrapText(true);
		box.getChildren().add(graphicExplain);
		VBox.setMargin(graphicExplain, new Insets(0, 10, 10, 10));

		// Created here unless the font builder made it first.
		if (graphicsUpgradeOptionsContainer == null) {
			graphicsUpgradeOptionsContainer = new VBox(5);
		}

		guPack = new ComboBox<>();
		guPack.getStyleClass().add("StandardComboBox");
		guPack.setPrefWidth(180);
		guPack.setMaxWidth(180);
		guPack.setMinWidth(180);
		UpgradeApi.fillGraphicsUpdateList(guPack, 1);
		// Setting the default before attaching the listener keeps construction from calling
		// onGraphicsUpgradeChanged while no working copy exists.
		guPack.setValue("No Upgrade");

		guPack.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> onGraphicsUpgradeChanged(options, (String) oldValue, (String) newValue));

		box.getChildren().add(guPack);
		VBox.setMargin(guPack, new Insets(0, 0, 0, 10));

		// The upgrade's settings controls appear below the picker inside this container.
		box.getChildren().add(graphicsUpgradeOptionsContainer);
	}

	// Menu with two ways to choose an icon: a file from disk or an entry from an icon pack.
	protected ContextMenu createOpenMenu() {
		ContextMenu popup = new ContextMenu();

		MenuItem itemFromFile = new MenuItem();
		itemFromFile.setText(Messages.getString("TouchObjectFrame.MenuItem_from_file"));
		itemFromFile.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				actionAddIconFile();
			}
		});

		popup.getItems().add(itemFromFile);

		MenuItem itemExportPage = new MenuItem();
		itemExportPage.setText(Messages.getString("TouchObjectFrame.MenuItem_from_icon_pack"));
		itemExportPage.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				actionOpenIconPackFile(event);
			}
		});

		popup.getItems().add(itemExportPage);

		return popup;
	}

	// Opens the icon pack picker and passes it this stage.
	protected void actionOpenIconPackFile(ActionEvent e) {
		SelectIconFromIconPackStage stage = new SelectIconFromIconPackStage(this);
		stage.showScreenAware();
	}

	/**
	 * A FileChooser is drawn for the user to select a file as icon. The given icon is then scaled, if it is a normal JPG/PNG and copied to the right location.
	 */
	protected void actionAddIconFile() {
		// Starts in the folder the last icon came from, if it still exists; the chosen file's
		// folder becomes the next start.
		String lastPath = Pref.get().getLastPathIcon();

		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(Messages.getString("TouchObjectFrame.open_file_image_title"));

		FileChooser.ExtensionFilter extFilterpng = new FileChooser.ExtensionFilter(Messages.getString("TouchObjectFrame.open_file_image_title"), "*.jpg", "*.png",
				"*.gif");

		fileChooser.getExtensionFilters().addAll(extFilterpng);

		// A missing folder leaves the chooser at its default directory.
		File lastpath = new File(lastPath);
		if (lastpath.exists()) {
			fileChooser.setInitialDirectory(lastpath);
		}

		// A cancelled dialog returns null and nothing changes.
		File chosenFile = fileChooser.showOpenDialog(this);
		if (chosenFile != null) {
			Pref.get().setLastPathIcon(chosenFile.getParent());
			// The copy into the icons folder happens right away in setNewImage, not on save.
			setNewImage(chosenFile.getAbsolutePath());
			updatePreview();
		}

	}

	// Copies the chosen image into the icons folder under a time-based name and points the working
	// copy at the new file.
	protected void setNewImage(String filepath) {
		String iconsDir = Api.getIconsDir();
		// The previous icon is deleted only when its path lies inside the icons folder and is more
		// than three characters longer than the folder path, so the bare folder path is never
		// deleted.
		if (currentTemporaryTouchObject.getImagePath().contains(iconsDir) && currentTemporaryTouchObject.getImagePath().length() > iconsDir.length() + 3) {
			File iconFile = new File(currentTemporaryTouchObject.getImagePath());
			if (iconFile.exists()) {
				iconFile.delete();
			}
		}

		// The chosen path is held here only until the copy below replaces it with the destination
		// path.
		this.currentIconPath = filepath;
		String fromFile = this.currentIconPath;
		boolean resizeIcon = true;

		// The extension is chosen by substring, with gif checked last so it wins: "a.jpg" gives
		// .jpg, "a.gif" gives .gif, anything else .png. GIF files are copied byte for byte; the
		// others are scaled to fit within 128 x 128 and written with alpha.
		String extension = ".png";
		if (fromFile.toLowerCase().contains(".jpg")) {
			extension = ".jpg";
		}

		if (fromFile.toLowerCase().contains(".gif")) {
			extension = ".gif";
			resizeIcon = false;
		}

		// The file name is the current millisecond clock value plus the extension.
		String filename = (new Date().getTime()) + extension;
		String destinationPath = Api.getIconsDir() + File.separator + filename;

		try {
			// Thumbnailator reads the source and writes the scaled ARGB image straight to the
			// destination.
			if (resizeIcon) {
				Thumbnails.of(fromFile)
						.size(128, 128)
						.imageType(BufferedImage.TYPE_INT_ARGB)
						.toFile(destinationPath);
			} else {
				Files.copy(new File(fromFile), new File(destinationPath));
			}
		} catch (IOException error) {
			// On a copy error the path becomes empty; the working copy still receives the new file
			// name.
			destinationPath = "";
		}

		// The working copy stores the bare file name, while currentIconPath holds the full path.
		currentTemporaryTouchObject.setImage(filename);
		currentIconPath = destinationPath;

		// GIFs are not resized: warn if the file is bigger than 1 MB
		if (!resizeIcon) {
			File file = new File(fromFile);
			// The limit is 1048576 bytes.
			if (file.length() > 1048576) {
				MessageUtil.showInfoMessage(Messages.getString("Message_image_too_large_be_aware"));
			}
			// Every GIF also triggers the upgrade warning popup.
			UpgradePopup.showWarning(2, ProUpgradeModel.getProUpgradeWarningInfo(), false, false);
		}
	}

	// Called after construction to load a button: it stores the original and its grid place, makes
	// the working copy that every control edits, and records the size and span that updatePreview
	// needs, all before the first redraw.
	public void setTouchObject(final int x, final int y, final TouchObject touchObject, double realButtonWidth, double realButtonHeight) {
		this.currentTouchObject = touchObject;
		this.currentTouchObjectIndex = new GridLocation(x, y);

		// copy(false) gives the working copy; Cancel simply drops it.
		this.currentTemporaryTouchObject = touchObject.copy(false);

		this.currentRealButtonWidth = realButtonWidth;
		this.currentRealButtonHeight = realButtonHeight;

		// Fixed for the rest of the session, so cell size stays the same while the span spinners
		// change.
		startSpanX = currentTemporaryTouchObject.getSpanColumns();
		startSpanY = currentTemporaryTouchObject.getSpanRows();

		// updateVisuals fills the controls and the list, and updatePreview draws the button.
		updateVisuals();
		updatePreview();
	}

	// Scales the button to fit the preview area. One cell is the real size divided by the start
	// span, truncated to whole pixels, and is multiplied by the current span. Both sides are then
	// divided by the larger of width/450 and height/150, so one side ends exactly at its limit.
	// Example: real 200 x 100 at span 2 x 1 gives a 100 x 100 cell; span 3 x 1 gives 300 x 100,
	// ratios 0.67 and 0.67, drawn 450 x 150.
	private void updatePreview() {

		final double MAX_HEIGHT = 150.0;
		final double MAX_WIDTH = 450.0;

		// Cell size at the starting span; 200 px over span 2 is 100.
		double oneSizeX = currentRealButtonWidth / startSpanX;
		double oneSizeY = currentRealButtonHeight / startSpanY;

		// The cast truncates the cell before multiplying: a 100.6 px cell counts as 100.
		double width = (int) oneSizeX * currentTemporaryTouchObject.getSpanColumns();
		double height = (int) oneSizeY * currentTemporaryTouchObject.getSpanRows();

		double maxedWidth = width / MAX_WIDTH;
		double maxedHeight = height / MAX_HEIGHT;

		// Dividing by a ratio below 1 enlarges the result: a 100 x 100 button gives ratios 0.22
		// and 0.67 and is drawn 150 x 150.
		double lowest = Math.max(maxedWidth, maxedHeight);

		height = height / lowest;
		width = width / lowest;

		// The scale factor and whole-pixel cell width are passed along with the drawn size.
		preview.setVisualsFrom(currentTemporaryTouchObject, (int) width, (int) height, -1, -1, false, lowest, (int) oneSizeX, 0.0F);

	}

	// Pushes every field of the working copy into the controls, redraws the list of the selected
	// tab and restyles the choice buttons. Setting control values here also fires their change
	// listeners, which write the same values back. It does nothing until setTouchObject has run.
	private void updateVisuals()
	{
		if(this.currentTemporaryTouchObject == null)
			return;
		
		// Takes the stored path so saveTouchObject sees an icon already in the icons folder.
		currentIconPath = currentTemporaryTouchObject.getImagePath();
		editTitle.setText(currentTemporaryTouchObject.getTitle());		
		
		// The id is shown as text for the Copy button.
		buttonIdTextfield.setText(currentTemporaryTouchObject.getId()+"");
		
		fontSelectionComboBox.setValue(currentTemporaryTouchObject.getFontFamily());
		
		// Selects On for a true stored state and Off otherwise.
		comboTheme.setValue(currentTemporaryTouchObject.isInitialBooleanState() ? "On" : "Off");
			
		// Null checks on the pickers allow calls before the settings panel exists.
		if(this.colorPickerBackground!=null)
			this.colorPickerBackground.setValue(ColorUtil.convertAwtColorToJavaFXColor(this.currentTemporaryTouchObject.getBackgroundColor()));

		// The end color picker keeps its previous value when no end color is stored.
		if(this.colorPickerBackgroundGradient!=null)
			if(this.currentTemporaryTouchObject.getBackgroundEndColor()!=null)
				this.colorPickerBackgroundGradient.setValue(ColorUtil.convertAwtColorToJavaFXColor(this.currentTemporaryTouchObject.getBackgroundEndColor()));
		if(this.colorPickerText!=null)
			this.colorPickerText.setValue(ColorUtil.convertAwtColorToJavaFXColor(this.currentTemporaryTouchObject.getTextColor()));
		
				
		// Redraws only the list of the selected tab.
		this.reloadActionsAndEvents();
		
		cbBackgroundTransparent.setSelected(this.currentTemporaryTouchObject.isBackgroundTransparent());
		cbRoundedCorners.setSelected(this.currentTemporaryTouchObject.hasRoundedCorners());
		cbIconStretched.setSelected(this.currentTemporaryTouchObject.isIconStretched());
		cbUseTextShadow.setSelected(this.currentTemporaryTouchObject.useTextShadow());	
		
		// Set correct alignment
		switch(this.currentTemporaryTouchObject.getTextPosition())
		{
			case 1:
			{
				// Selection is shown by style class: the chosen button swaps its plain class for
				// the Selected one and the other two get their plain class back. The outer check
				// skips the group when the chosen button is already marked. The while loops remove
				// every copy of a class, because the adds can leave duplicates.
				if(this.btnTextAlignTop.getStyleClass().contains("btnTextAlignTop"))
				{
					while(this.btnTextAlignTop.getStyleClass().contains("btnTextAlignTop"))
						this.btnTextAlignTop.getStyleClass().remove("btnTextAlignTop");
					this.btnTextAlignTop.getStyleClass().add("btnTextAlignTopSelected");
					
					while(this.btnTextAlignMiddle.getStyleClass().contains("btnTextAlignMiddleSelected"))
						this.btnTextAlignMiddle.getStyleClass().remove("btnTextAlignMiddleSelected");
					this.btnTextAlignMiddle.getStyleClass().add("btnTextAlignMiddle");
					
					while(this.btnTextAlignBottom.getStyleClass().contains("btnTextAlignBottomSelected"))
						this.btnTextAlignBottom.getStyleClass().remove("btnTextAlignBottomSelected");
					this.btnTextAlignBottom.getStyleClass().add("btnTextAlignBottom");
				}
				break;
			}
			
			case 2:
			{
				if(this.btnTextAlignMiddle.getStyleClass().contains("btnTextAlignMiddle"))
				{
					while(this.btnTextAlignMiddle.getStyleClass().contains("btnTextAlignMiddle"))
						this.btnTextAlignMiddle.getStyleClass().remove("btnTextAlignMiddle");
					this.btnTextAlignMiddle.getStyleClass().add("btnTextAlignMiddleSelected");
					
					while(this.btnTextAlignTop.getStyleClass().contains("btnTextAlignTopSelected"))
						this.btnTextAlignTop.getStyleClass().remove("btnTextAlignTopSelected");
					this.btnTextAlignTop.getStyleClass().add("btnTextAlignTop");
					
					while(this.btnTextAlignBottom.getStyleClass().contains("btnTextAlignBottomSelected"))
						this.btnTextAlignBottom.getStyleClass().remove("btnTextAlignBottomSelected");
					this.btnTextAlignBottom.getStyleClass().add("btnTextAlignBottom");
				}
				
				break;
			}
			
			case 3:
			{
				if(this.btnTextAlignBottom.getStyleClass().contains("btnTextAlignBottom"))
				{
					while(this.btnTextAlignTop.getStyleClass().contains("btnTextAlignTopSelected"))
						this.btnTextAlignTop.getStyleClass().remove("btnTextAlignTopSelected");
					this.btnTextAlignTop.getStyleClass().add("btnTextAlignTop");
					
					while(this.btnTextAlignMiddle.getStyleClass().contains("btnTextAlignMiddleSelected"))
						this.btnTextAlignMiddle.getStyleClass().remove("btnTextAlignMiddleSelected");
					this.btnTextAlignMiddle.getStyleClass().add("btnTextAlignMiddle");
					
					while(this.btnTextAlignBottom.getStyleClass().contains("btnTextAlignBottom"))
						this.btnTextAlignBottom.getStyleClass().remove("btnTextAlignBottom");
					this.btnTextAlignBottom.getStyleClass().add("btnTextAlignBottomSelected");
				}
				
				break;
			}
		}
		
		
		// Alignment codes 4, 5 and 6 mark left, center and right in the same way; any other value
		// leaves the buttons as they are.
		switch(this.currentTemporaryTouchObject.getTextAlignment())
		{
			case 4:
			{
				if(this.btnTextAlignLeft.getStyleClass().contains("btnTextAlignLeft"))
				{
					while(this.btnTextAlignLeft.getStyleClass().contains("btnTextAlignLeft"))
						this.btnTextAlignLeft.getStyleClass().remove("btnTextAlignLeft");
					this.btnTextAlignLeft.getStyleClass().add("btnTextAlignLeftSelected");
					
					while(this.btnTextAlignCenter.getStyleClass().contains("btnTextAlignCenterSelected"))
						this.btnTextAlignCenter.getStyleClass().remove("btnTextAlignCenterSelected");
					this.btnTextAlignCenter.getStyleClass().add("btnTextAlignCenter");
					
					while(this.btnTextAlignRight.getStyleClass().contains("btnTextAlignRightSelected"))
						this.btnTextAlignRight.getStyleClass().remove("btnTextAlignRightSelected");
					this.btnTextAlignRight.getStyleClass().add("btnTextAlignRight");
				}
				
				break;
			}
			
			case 5:
			{
				if(this.btnTextAlignCenter.getStyleClass().contains("btnTextAlignCenter"))
				{
					while(this.btnTextAlignLeft.getStyleClass().contains("btnTextAlignLeftSelected"))
						this.btnTextAlignLeft.getStyleClass().remove("btnTextAlignLeftSelected");
					this.btnTextAlignLeft.getStyleClass().add("btnTextAlignLeft");					
					
					while(this.btnTextAlignCenter.getStyleClass().contains("btnTextAlignCenter"))
						this.btnTextAlignCenter.getStyleClass().remove("btnTextAlignCenter");
					this.btnTextAlignCenter.getStyleClass().add("btnTextAlignCenterSelected");
					
					while(this.btnTextAlignRight.getStyleClass().contains("btnTextAlignRightSelected"))
						this.btnTextAlignRight.getStyleClass().remove("btnTextAlignRightSelected");
					this.btnTextAlignRight.getStyleClass().add("btnTextAlignRight");
				}
				
				break;
			}
			
			case 6:
			{
				if(this.btnTextAlignRight.getStyleClass().contains("btnTextAlignRight"))
				{
					while(this.btnTextAlignLeft.getStyleClass().contains("btnTextAlignLeftSelected"))
						this.btnTextAlignLeft.getStyleClass().remove("btnTextAlignLeftSelected");
					this.btnTextAlignLeft.getStyleClass().add("btnTextAlignLeft");
					
					while(this.btnTextAlignCenter.getStyleClass().contains("btnTextAlignCenterSelected"))
						this.btnTextAlignCenter.getStyleClass().remove("btnTextAlignCenterSelected");
					this.btnTextAlignCenter.getStyleClass().add("btnTextAlignCenter");
					
					while(this.btnTextAlignRight.getStyleClass().contains("btnTextAlignRight"))
						this.btnTextAlignRight.getStyleClass().remove("btnTextAlignRight");
					this.btnTextAlignRight.getStyleClass().add("btnTextAlignRightSelected");
				}
				
				break;
			}
		}
		
		// Set correct background direction
		switch(this.currentTemporaryTouchObject.getBackgroundDirection())
		{
			// Direction codes 1, 2 and 3 mark vertical, horizontal and diagonal in the same way.
			case 1:
			{
				// Set vertical
				if(this.btnBgDirectionVertical.getStyleClass().contains("btnBgDirectionVertical"))
				{
					while(this.btnBgDirectionVertical.getStyleClass().contains("btnBgDirectionVertical"))
						this.btnBgDirectionVertical.getStyleClass().remove("btnBgDirectionVertical");
					this.btnBgDirectionVertical.getStyleClass().add("btnBgDirectionVerticalSelected");
					
					// HORI
					while(this.btnBgDirectionHorizontal.getStyleClass().contains("btnBgDirectionHorizontalSelected"))
						this.btnBgDirectionHorizontal.getStyleClass().remove("btnBgDirectionHorizontalSelected");
					this.btnBgDirectionHorizontal.getStyleClass().add("btnBgDirectionHorizontal");
					
					// DIAG
					while(this.btnBgDirectionDiagonal.getStyleClass().contains("btnBgDirectionDiagonalSelected"))
						this.btnBgDirectionDiagonal.getStyleClass().remove("btnBgDirectionDiagonalSelected");
					this.btnBgDirectionDiagonal.getStyleClass().add("btnBgDirectionDiagonal");
				}
				
				break;
			}
			
			case 2:
			{
				// Set horizontal
				if(this.btnBgDirectionHorizontal.getStyleClass().contains("btnBgDirectionHorizontal"))
				{
					// VERT 
					while(this.btnBgDirectionVertical.getStyleClass().contains("btnBgDirectionVerticalSelected"))
						this.btnBgDirectionVertical.getStyleClass().remove("btnBgDirectionVerticalSelected");
					this.btnBgDirectionVertical.getStyleClass().add("btnBgDirectionVertical");
					
					// HORI
					while(this.btnBgDirectionHorizontal.getStyleClass().contains("btnBgDirectionHorizontal"))
						this.btnBgDirectionHorizontal.getStyleClass().remove("btnBgDirectionHorizontal");
					this.btnBgDirectionHorizontal.getStyleClass().add("btnBgDirectionHorizontalSelected");
					
					// DIAG
					while(this.btnBgDirectionDiagonal.getStyleClass().contains("btnBgDirectionDiagonalSelected"))
						this.btnBgDirectionDiagonal.getStyleClass().remove("btnBgDirectionDiagonalSelected");
					this.btnBgDirectionDiagonal.getStyleClass().add("btnBgDirectionDiagonal");
				}
				
				break;
			}
			
			
			case 3:
			{
				// Set diagonal 
				if(this.btnBgDirectionDiagonal.getStyleClass().contains("btnBgDirectionDiagonal"))
				{
					// VERT 
					while(this.btnBgDirectionVertical.getStyleClass().contains("btnBgDirectionVerticalSelected"))
						this.btnBgDirectionVertical.getStyleClass().remove("btnBgDirectionVerticalSelected");
					this.btnBgDirectionVertical.getStyleClass().add("btnBgDirectionVertical");
					
					// HORI
					while(this.btnBgDirectionHorizontal.getStyleClass().contains("btnBgDirectionHorizontalSelected"))
						this.btnBgDirectionHorizontal.getStyleClass().remove("btnBgDirectionHorizontalSelected");
					this.btnBgDirectionHorizontal.getStyleClass().add("btnBgDirectionHorizontal");
					
					// DIAG
					while(this.btnBgDirectionDiagonal.getStyleClass().contains("btnBgDirectionDiagonal"))
						this.btnBgDirectionDiagonal.getStyleClass().remove("btnBgDirectionDiagonal");
					this.btnBgDirectionDiagonal.getStyleClass().add("btnBgDirectionDiagonalSelected");
				}
				
				break;
			}
		}
		
		// Fires the span listeners, which write the same span back and redraw the preview.
		this.buttonSpanColumns.getValueFactory().setValue(this.currentTemporaryTouchObject.getSpanColumns());
		this.buttonSpanRows.getValueFactory().setValue(this.currentTemporaryTouchObject.getSpanRows());
		
		// Set size
		int txtSize = this.currentTemporaryTouchObject.getTextSize();
		// -1 shows as Auto; any other size is shown as its number.
		if(txtSize == -1)
			this.comboTextSize.setValue("Auto");
		else
			this.comboTextSize.setValue(txtSize+"");

		
		if(this.currentTemporaryTouchObject!=null)
		{
			// -1 means no upgrade. The model is fetched again only when its id differs from the
			// cached one. Setting guPack then fires onGraphicsUpgradeChanged, which finds the same
			// id on the working copy and does nothing.
			int id = this.currentTemporaryTouchObject.getGraphicsUpgradeId();
			if(id!=-1)
			{
				if(currentUpgrade == null || currentUpgrade.getId()!=id)
				{
					currentUpgrade = UpgradeApi.getUpgradeModel(id);
					// Shows the model's title in the picker.
					guPack.setValue(currentUpgrade.getTitle());
				}
					
				// The settings controls are rebuilt from scratch on each call and filled from the
				// stored JSON data.
				this.graphicsUpgradeOptionsContainer.getChildren().clear();
				this.currentUpgrade.createSettingsVisuals(graphicsUpgradeOptionsContainer, 1);
				// Stored settings are loaded into the model before it refreshes its controls.
				this.currentUpgrade.loadData(this.currentTemporaryTouchObject.getGraphicsUpgradeData());
				this.currentUpgrade.updateVisuals();
			}
		}		
	}

	// Bus handler: stores the current upgrade's settings as JSON in the working copy and redraws
	// the preview. It is delivered only between registration in the constructor and cleanUp.
	@Subscribe
	public void onSaveGraphicsUpgradeSettingsMessage(SaveGraphicsUpgradeSettingsMessage msg)
	{
		// Updating upgrade settings
		if(this.currentTemporaryTouchObject!=null && this.currentUpgrade!=null)
		{
			// This is the only place where upgrade settings reach the working copy.
			this.currentTemporaryTouchObject.setGraphicsUpgradeData(this.currentUpgrade.toJsonString());

			this.updatePreview();
		}
	}
	
	// Redraws only the list of the selected tab, so the other tabs are filled when they are
	// selected. Then it queues a task on the FX thread that posts five request messages on the bus
	// and refreshes the sorted page names.
	public void reloadActionsAndEvents()
	{
		// The null checks allow calls before the middle column has been built.
		if(onPressContainer!=null &&actionsPane.getSelectionModel().getSelectedIndex()==0)
		{
			onPressContainer.getChildren().clear();
			
			// Level info is computed once for the whole list. The press list passes its
			// stick-to-top flag in the isLastAction slot, which only matters for the events list.
			ArrayList<ActionListItemInfo> levels = this.calculateActionsInformation(this.currentTemporaryTouchObject.getActions(), 1);
			for(int i=0;i<this.currentTemporaryTouchObject.getActions().size();i++)
			{
				VBox line = new VBox();
				this.createActionLineFromAction(line, this.currentTemporaryTouchObject.getActions(), i, levels.get(i).getLevel(), levels.get(i).isStickToTop(), levels.get(i).getLevelTypes(), 0, levels.get(i).getErrorCode());
				this.addWithDragging(onPressContainer, line, 0);
			}
			
			// An empty press list shows a dashed placeholder with a hint in place of lines.
			if(this.currentTemporaryTouchObject.getActions().size()<1)
			{
				// No actions added.
				
				Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_actions_added"));
				noActionLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
				noActionLbl.setWrapText(true);
				HBox.setMargin(noActionLbl, new Insets(20,20,20,20));
				
				HBox noActionsIndicator = new HBox();
				noActionsIndicator.getChildren().add(noActionLbl);
				
				noActionsIndicator.setStyle
				(
					"-fx-border-color: #777777;"+
					"-fx-border-width: 4px;"+
					"-fx-border-style: dashed;"+
					"-fx-border-radius: 10px;"+							
					"-fx-pref-height: 100px;"+										
					""

				);
				
				noActionsIndicator.setAlignment(Pos.CENTER);
				
				onPressContainer.getChildren().add(noActionsIndicator);		
				VBox.setMargin(noActionsIndicator, new Insets(30,20,20,20));


			}
		}
		
		// The events list is built by loadEventsInList, which also adds the closing bar.
		if(onEventContainer!=null && actionsPane.getSelectionModel().getSelectedIndex()==1)
		{
			
			this.loadEventsInList(onEventContainer, this.currentTemporaryTouchObject.getEvents());
		}
		
		// The hold tab redraws its two slots.
		if(this.onHoldContent!=null && actionsPane.getSelectionModel().getSelectedIndex()==2)
		{
			this.loadOnholdInList();
		}
		
		// The task runs after the current event handling has finished.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				// Cache all OBS content.
				PubSub.get().post(new RequestObsScenesEvent());
				// The other request messages follow the same pattern, one per kind of list.
				PubSub.get().post(new RequestObsSourcesEvent());
				PubSub.get().post(new RequestObsTransitionsEvent());
				PubSub.get().post(new RequestObsSceneCollectionsEvent());
				PubSub.get().post(new RequestObsProfilesEvent());
				
				// Cache page names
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
	
	// Fills the two hold slots from the working copy, or shows a dashed placeholder in each empty
	// slot.
	private void loadOnholdInList()
	{
		if(this.actionContainer!=null)
		{
			this.actionContainer.getChildren().clear();
			
			// The action slot is emptied first and then gets either the action's layout or the
			// placeholder.
			if(this.currentTemporaryTouchObject.getHoldAction()!=null)
			{
				Pane actionBody  = null;
				// A hold action may supply its own hold layout; otherwise the normal action layout
				// is used.
				actionBody = this.currentTemporaryTouchObject.getHoldAction().getHoldLayout();
				if(actionBody==null)
					actionBody = this.currentTemporaryTouchObject.getHoldAction().getActionLayout(10,2,2,10,10);
				
				actionBody.setOnMouseClicked(new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						// A double primary click opens the editor; a right-click opens the hold
						// menu, with false meaning the action slot.
						if(event.getClickCount()>1 && event.getButton()==MouseButton.PRIMARY)
						{
							// Edit
							EditActionFactory.show(currentTemporaryTouchObject.getHoldAction(), ref);
						}
						else if(event.getButton()==MouseButton.SECONDARY)
						{
							// Context menu
							TouchButtonStage.this.createHoldActionContextMenu(false).show(ref.getScene().getWindow(), event.getScreenX(), event.getScreenY());
							event.consume();
						}
					}
					
				});
				
				// The layout is added as the slot's only child.
				this.actionContainer.getChildren().add(actionBody);
				
				// Clearing the style removes the placeholder's dashed border.
				this.actionContainer.setStyle("");
				this.actionContainer.setAlignment(Pos.CENTER_LEFT);	
				// Margins change too, from the placeholder's to the filled slot's.
				VBox.setMargin(this.actionContainer, new Insets(0,30,0,30));
			}
			else
			{
				Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_on_hold_action"));
				noActionLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
				this.actionContainer.getChildren().add(noActionLbl);
				
				// The placeholder keeps a minimum width so the slot stays visible when empty.
				this.actionContainer.setStyle("-fx-border-color: #777777;"+
					"-fx-border-width: 4px;"+
					"-fx-border-style: dashed;"+
					"-fx-border-radius: 10px;"+							
					"-fx-pref-height: 100px;"+	
					"-fx-min-width: 480px;"+
					""

			);
				
				this.actionContainer.setAlignment(Pos.CENTER);
				
				
				
			}
		}
		
		if(this.visualsContainer!=null)
		{
			visualsContainer.getChildren().clear();
			
			// Same handling for the visuals slot, with true meaning the visuals menu.
			if(this.currentTemporaryTouchObject.getHoldChangeVisualAction()!=null)
			{
				Pane actionBody = this.currentTemporaryTouchObject.getHoldChangeVisualAction().getActionLayout(10,10,10,10,10);
				actionBody.setOnMouseClicked(new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						// A double primary click edits the visuals change.
						if(event.getClickCount()>1 && event.getButton()==MouseButton.PRIMARY)
							EditActionFactory.show(currentTemporaryTouchObject.getHoldChangeVisualAction(), ref);
						else if(event.getButton()==MouseButton.SECONDARY)
						{
							// Context menu
							TouchButtonStage.this.createHoldActionContextMenu(true).show(ref.getScene().getWindow(), event.getScreenX(), event.getScreenY());
							event.consume();
						}
					}
					
				});
				
				// The visuals layout becomes the slot's only child.
				this.visualsContainer.getChildren().add(actionBody);
				this.visualsContainer.setStyle("");
				this.visualsContainer.setAlignment(Pos.CENTER_LEFT);	
				
				VBox.setMargin(this.visualsContainer, new Insets(0,30,0,30));
			}
			else
			{
				Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_on_hold_visuals"));
				noActionLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
				this.visualsContainer.getChildren().add(noActionLbl);
				
				this.visualsContainer.setStyle("-fx-border-color: #777777;"+
						"-fx-border-width: 4px;"+
						"-fx-border-style: dashed;"+
						"-fx-border-radius: 10px;"+							
						"-fx-pref-height: 100px;"+	
						"-fx-min-width: 480px;"+
						""

				);
					
				this.visualsContainer.setAlignment(Pos.CENTER);				
				
			}
		}
	}	

	/**
	 * load events into the parent List
	 * 
	 * @param parentList		parent List
	 * @param events			sets of events
	 */
	private void loadEventsInList(final VBox parentList, ArrayList<BaseAction> events) {
		// The container is emptied and rebuilt in full on each call.
		parentList.getChildren().clear();

		// Level info for every event, computed before any line is drawn.
		ArrayList<ActionListItemInfo> actionsData = calculateActionsInformation(
				events, 
				2);
		// Line i in the container always holds events[i]: a closing bar above an event lives
		// inside that event's own line, and the end bar is added after the last line.
		// onDeleteAction relies on this to find the line to animate.
		for (int i=0; i<events.size(); i++) {
			VBox line = new VBox();

			// isLastAction is true only for the final index.
			createActionLineFromAction(
					line, 
					events, 
					i, 
					actionsData.get(i).getLevel(), 
					events.size()-1==i, 
					actionsData.get(i).getLevelTypes(), 
					1, 
					actionsData.get(i).getErrorCode());

			// add action display
			addWithDragging(parentList, line, 1);
		}

		// show a hint that events need to be added
		if (events.size() < 1) {
			// An empty events list shows a hint in a dashed box.
			Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_events_added"));
			noActionLbl.setStyle(			"-fx-text-fill: #cccccc;"
					+ "-fx-font-size: 16px;"
					+ "-fx-font-family: 'Oswald';");
			noActionLbl.setWrapText(true);
			HBox.setMargin(noActionLbl, new Insets(20, 20, 20, 20));
			HBox noActionsIndicator = new HBox();
			noActionsIndicator.getChildren().add(noActionLbl);
			noActionsIndicator.setStyle(
					"-fx-border-color: #777777;"
							+ "-fx-border-width: 4px;"
							+ "-fx-border-style: dashed;"
							+ "-fx-border-radius: 10px;"
							+ "-fx-pref-height: 100px;");
			noActionsIndicator.setAlignment(Pos.CENTER);
			parentList.getChildren().add(noActionsIndicator);
			VBox.setMargin(noActionsIndicator, new Insets(30, 20, 20, 20));
		} else {
			// The block of the last event gets a closing bar unless that event is AutoUpdaterEvent
			// or one of the two other stand-alone types checked beside it, which open no block.
			BaseAction action=events.get(events.size()-1);

			// special cases
			if(
					action instanceof OnObsCPUToTextEvent
					|| action instanceof AutoUpdaterEvent
					|| action instanceof OnSourceOutputToIconEvent
					) {
				// no closer needed
			}else {
				// add end marker
				String colorClosure = ColorUtil.getHexStringFromColor(new OnButtonChangeEvent().getColorPrimary());
				// The bar takes its color from a fresh OnButtonChangeEvent and is rounded only at
				// its bottom corners.
				Label bottomCloser = new Label("");
				bottomCloser.setStyle(
						"-fx-background-color: " + colorClosure + ";" +
								"-fx-background-radius: 0 0 10 10;" +
								" -fx-pref-height: 14px;" +
								" -fx-pref-width: 250px;" +
								"-fx-text-fill: #ffffff;");
				parentList.getChildren().add(bottomCloser);
			}
		}
	}

	/**
	 * create action line display from action
	 * 
	 * @param line				display element which you put the action into
	 * @param events			event list
	 * @param index				index of the action
	 * @param level				level of the action
	 * @param isLastAction		is the action last in the events list
	 * @param levels			levels of parent elements
	 * @param removeButton		tab index of the list the action belongs to (1 = events)
	 * @param errorCode			error code to display
	 * @return line display element
	 */
	private VBox createActionLineFromAction(VBox line, ArrayList<BaseAction> events, final int index, final int level, boolean isLastAction, ArrayList<Integer> levels, final int removeButton, int errorCode) {
		// Extra space below this line; only the stand-alone event types set it.
		int actionMarginBelow = 0;

		// The neighbours decide the closing bars: an event closes the block of the one before it.
		BaseAction action = events.get(index);
		BaseAction previousAction = null;
		if(index>0) previousAction = events.get(index-1);
		BaseAction nextAction = null;
		// nextAction stays null for the last entry.
		if(events.size()>(index+1)) nextAction = events.get(index+1);

		// apply the error code to the action
		switch(errorCode) {
		// The codes come from calculateActionsInformation, which gives 10 only to else entries, 11
		// only to if entries and 30 only to hold key press entries, so these casts match. Code 0
		// resets an earlier marker on those three types.
		case 0:
			if(action instanceof LogicElseAction) {
				((LogicElseAction)action).setErrorCode(0);
			}else if(action instanceof LogicIfAction) {
				((LogicIfAction)action).setErrorCode(0);
			}else if(action instanceof HoldKeyPressAction) {
				((HoldKeyPressAction)action).setErrorCode(0);
			}
			break;
		case 10:((LogicElseAction)action).setErrorCode(10);
		break;
		// Events lists never show code 11: each event opens a level that is never closed, so every
		// events list ends with open levels.
		case 11:if(removeButton!=1)((LogicIfAction)action).setErrorCode(11);
		break;
		case 30:((HoldKeyPressAction)action).setErrorCode(30);
		break;
		}

		// set action level
		action.setLevel(level);
		// The line is emptied so an existing line can be rebuilt in place.
		line.getChildren().clear();
		// removeButton is the tab index, 1 for events.
		if(removeButton==1){
			action.setIsUsedInEvent(true);
		}
		// setOnMouseClicked replaces any handler from an earlier build of this line. A right-click
		// opens the menu for this action.
		line.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Consuming keeps the scroll view from also opening its empty-space menu.
				if (event.getButton() == MouseButton.SECONDARY) {
					ContextMenu popup = createActionContextMenu(action, index, removeButton);
					popup.show(ref.getScene().getWindow(), event.getScreenX(), event.getScreenY());
					event.consume();
				}else if (event.getButton() == MouseButton.PRIMARY) {
					// Ctrl-click (Command on macOS) toggles the action's selection and gives the
					// manager its index and tab.
					boolean isCtrlDown = event.isControlDown();
					if(OSUtils.isMacOs()) {
						isCtrlDown = event.isMetaDown();
					}
					if(isCtrlDown) {
						action.setSelected(!action.isSelected());
						MultiActionSelectManager.getInstance().updateSelected(index, action, removeButton);
						event.consume();
						// Redraws so the white border follows the toggle.
						updateVisuals();
					}
				}
			}
		});

		// add action editor
		if(line.getId()==null) {

			// The double-click filter is added once per line; the id marks lines that already have
			// it, because each rebuild through rotateNodes would otherwise stack another filter.
			// As a filter it sees clicks before the line's children handle them.
			line.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					boolean isCtrlDown = event.isControlDown();
					if(OSUtils.isMacOs()) {
						isCtrlDown = event.isMetaDown();
					}

					// A double click with Ctrl or Command held does not open the editor, so quick
					// selection clicks stay selection only.
					if(event.getClickCount()>1 && !isCtrlDown) {
						// double click
						EditActionFactory.show(action, ref);
					}
				}
			});
			// The id marks this line as already having its filter.
			line.setId("eventSet");
		}

		// create closers signs
		boolean shouldCloseEventBefore=false;
		boolean shouldCloseEventAfter=false;

		// special cases
		if(action.isEvent()) {
			// An event gets a bar above it that closes the previous event's block, except when it
			// is first, follows a comment, or follows one of the three stand-alone event types.
			// Example: [EventA, X, Comment, EventB] puts the bar above the comment, not above
			// EventB.
			shouldCloseEventBefore=true;
			if(previousAction==null) {
				shouldCloseEventBefore=false;
			}else if(previousAction instanceof CommentAction) {
				shouldCloseEventBefore=false;
			}else
				shouldCloseEventBefore=	!(previousAction instanceof OnObsCPUToTextEvent) && 
										!(previousAction instanceof AutoUpdaterEvent) &&
										!(previousAction instanceof OnSourceOutputToIconEvent);
		}
		// A comment right before an event takes over that event's closing bar, so the comment sits
		// in the gap between blocks.
		if(action instanceof CommentAction) {
			if(previousAction==null) {
				shouldCloseEventBefore=false;
			}else if(nextAction==null) {
				shouldCloseEventAfter=false;
			}else if (nextAction.isEvent()){
				shouldCloseEventBefore=
						!(previousAction instanceof OnObsCPUToTextEvent) && 
						!(previousAction instanceof AutoUpdaterEvent) &&
						!(previousAction instanceof OnSourceOutputToIconEvent);
			}
		}

		// These three event types stand alone; extra space below separates them from what follows.
		if(action instanceof OnObsCPUToTextEvent
				|| action instanceof AutoUpdaterEvent
				|| action instanceof OnSourceOutputToIconEvent) {
			actionMarginBelow = 20;
		}

		if(isLastAction && removeButton==1) {
			if(	!(action instanceof OnObsCPUToTextEvent) &&
					!(action instanceof AutoUpdaterEvent) &&
					!(action instanceof OnSourceOutputToIconEvent)) {
				shouldCloseEventAfter = true;
			}
		}

		// Error marker beside the action: 50 x 36 when the action is invalid and zero width
		// otherwise. For code 11, clicking it offers to append a matching end-if, and result 10
		// from the dialog accepts. Other codes only show the action's message.
		Hyperlink errorLabel = new Hyperlink();

		errorLabel.getStyleClass().add("ActionErrorIndicator");
		errorLabel.setBorder(Border.EMPTY);
		errorLabel.setPadding(new Insets(4, 0, 4, 0));
		errorLabel.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				// error in action
				if(errorCode==11) {
					// action is invalid
					int result = MessageUtil.showFixOrOKMessage(action.getInvalidMessage());
					if(result==10) {
						// auto fix the issue
						System.err.println("Trying to auto fix issue");
						// add the missing end-if statement
						createAndAddAction(LogicEndIfAction.class, null);
						// re-index the events
						reloadActionsAndEvents();
					}
				}else {
					// show why the action is invalid
					MessageUtil.showInfoMessage(
							Messages.getString("Action.msg_title_action_not_correct"), 
							action.getInvalidMessage());
				}
			}
		});

		// set the visuals class of the action to allow it to display
		Pane actionVisuals = null;
		// Validity only sets the marker's size; the marker is present on every line.
		if(action.isValid()) {
			// show normal
			JavaFXUtils.setNodeExactWidth(errorLabel, 0);
		}else { 
			// you need to fix the issue
			JavaFXUtils.setNodeExactWidth(errorLabel, 50);
			JavaFXUtils.setNodeExactHeight(errorLabel, 36);
		}

		// override radius
		int overrideRadius = 0;
		// Actions without user data get radius 10 on all corners through overrideRadius; with data
		// it is 0.
		if(action.getUserDataString()==null || action.getUserDataString().trim().isEmpty()) {
			overrideRadius = 10;
		}
		int overrideRadiusLeftTop = 10;
		int overrideRadiusLeftBottom = 10;
		int topMargin = 2;
		int bottomMargin = 2;

		// Block openers get a square bottom-left corner and no bottom margin so the nested lines
		// below join them. An else is square on both left corners. Block ends are square top-left
		// with 4 px below. Other events lose their bottom margin.
		if(action instanceof LogicIfAction) {
			overrideRadiusLeftBottom = 0;
			bottomMargin = 0;
		}else if(action instanceof IfFileAction) {
			overrideRadiusLeftBottom = 0;
			bottomMargin = 0;
		}else if(action instanceof LogicRepeatAmountAction) {
			overrideRadiusLeftBottom = 0;
			bottomMargin = 0;
		}else if(action instanceof HoldKeyPressAction) {
			overrideRadiusLeftBottom = 0;
			bottomMargin = 0;
		}else if(action instanceof LogicElseAction) {
			overrideRadiusLeftBottom = 0;
			overrideRadiusLeftTop = 0;
			topMargin = 0;
			bottomMargin = 0;
		}else if(action instanceof LogicEndIfAction) {
			overrideRadiusLeftTop = 0;
			bottomMargin = 4;
			topMargin = 0;
		}else if(action instanceof EndIfFileAction) {
			overrideRadiusLeftTop = 0;
			bottomMargin = 4;
			topMargin = 0;
		}else if(action instanceof LogicRepeatAmountEndAction) {
			overrideRadiusLeftTop = 0;
			bottomMargin = 4;
			topMargin = 0;
		}else if(action instanceof HoldKeyPressEndAction) {
			overrideRadiusLeftTop = 0;
			bottomMargin = 4;
			topMargin = 0;
		}else {
			if(action.isEvent())bottomMargin=0;
		}

		// create action marker for top
		String colorClosure = ColorUtil.getHexStringFromColor(new OnButtonChangeEvent().getColorPrimary());
		Label topCloser = new Label("");
		topCloser.setStyle(
				"-fx-background-color: " + colorClosure + ";" +
						"-fx-background-radius: 0 0 10 10;" +
						" -fx-pref-height: 14px;" +
						" -fx-pref-width: 250px;" +
						"-fx-text-fill: #ffffff;");

		// create action marker for bottom
		Label bottomCloser = new Label("");
		bottomCloser.setStyle(
				"-fx-background-color: " + colorClosure + ";" +
						"-fx-background-radius: 0 0 10 10;" +
						" -fx-pref-height: 14px;" +
						" -fx-pref-width: 250px;" +
						"-fx-text-fill: #ffffff;");

		// levels.size() passes the nesting depth to the layout.
		actionVisuals = action.getActionLayout(overrideRadius, topMargin, bottomMargin, overrideRadiusLeftTop, overrideRadiusLeftBottom, errorLabel, levels.size());

		// add parent indicator
		HBox parentIndicator = new HBox(0);
		parentIndicator.getChildren().clear();
		// One 20 px strip per enclosing block, colored by the theme's primary color for the block
		// type (0 if, else or event, 1 repeat, 2 file if, 4 hold key press) and stretched to the
		// line's height. Example: an action inside a repeat inside an if has types [0, 1] and two
		// strips.
		if(levels!=null) {
			int type;
			String color = "";
			for (Integer integer : levels) {
				type=integer;
				Label part = new Label("");
				part.setPrefWidth(20);
				part.setMaxWidth(20);
				part.setMinWidth(20);
				color = ColorUtil.getHexStringFromColor(ThemeUtil.currentTheme.getPrimaryColor(type));
				part.setStyle("-fx-background-color: " + color + ";");
				parentIndicator.getChildren().add(part);
				HBox.setMargin(part, new Insets(0, 2, 0, 0));
				part.minHeightProperty().bind(line.heightProperty());
				part.maxHeightProperty().bind(line.heightProperty());
				part.prefHeightProperty().bind(line.heightProperty());
			}
		}
		HBox container = new HBox(0);
		// A selected action gets a white 3 px border.
		if(action.isSelected()) {
			actionVisuals.setStyle("-fx-border-width: 3px;" + 
					"-fx-border-radius: 10px;" +
					"\t-fx-border-color: #ffffff;");
		}
		// Order left to right: nesting strips, error marker, action body.
		container.getChildren().addAll(parentIndicator, errorLabel, actionVisuals);

		// close the previous event before this one
		if(shouldCloseEventBefore) {
			// The closing bar goes above the action with 20 px below it.
			line.getChildren().add(topCloser);
			VBox.setMargin(topCloser, new Insets(0, 0, 20, 0));
		}
		line.getChildren().add(container);
		VBox.setMargin(container, new Insets(0, 0, actionMarginBelow, 0));

		return line;
	}

	/**
	 * create context menu for hold action
	 * 
	 * @param isChangeVisualAction		is the action you try to set the visual menu for visual type
	 * @return menu
	 */
	private ContextMenu createHoldActionContextMenu(final boolean isChangeVisualAction) {
		// Delete is always offered. Edit is always offered for the visuals slot, and for the
		// action slot only when the hold action is editable.
		final ContextMenu popup = new ContextMenu();

		MenuItem deleteItem = new MenuItem();
		deleteItem.setText(Messages.getString("ActionsMenu_delete_action"));
		deleteItem.setOnAction(
				(event) -> {onDeleteHoldAction(isChangeVisualAction, event);});
		popup.getItems().add(deleteItem);

		if(isChangeVisualAction) {
			MenuItem editItem = new MenuItem();
			editItem.setText("Edit");
			editItem.setOnAction(
					(event) -> {onEditHoldChangeVisual(event);});
			popup.getItems().add(editItem);
		}else {
			// Reads the current hold action when the menu is built.
			final BaseAction action = currentTemporaryTouchObject.getHoldAction();
			if(action!=null) {
				if(action.isEditable()) {
					MenuItem editItem = new MenuItem();
					editItem.setText("Edit");
					editItem.setOnAction(
							(event) -> {onEditAction(action, event);});
					popup.getItems().add(editItem);
				}
			}
		}

		return popup;
	}

	/**
	 * create a context menu for the action
	 * 
	 * @param action		which you'll try to manage
	 * @param index			index of the action
	 * @param removeButton	tab index of the list the action belongs to (1 = events)
	 * @return context menu
	 */
	@SuppressWarnings("deprecation")
	private ContextMenu createActionContextMenu(final BaseAction action, final int index, final int removeButton) {

		// Items depend on the target and the selection. Without a target (index -1) only paste and
		// the delete-all entries can appear. With a multi-selection the move, edit and single
		// delete items are hidden, and a delete-selected item appears instead.
		final ContextMenu popup = new ContextMenu();

		// Moving to top or bottom needs one target and no multi-selection.
		if(action!=null && MultiActionSelectManager.getInstance().getSelectedCount()<1) {
			MenuItem moveToTopItem = new MenuItem();
			moveToTopItem.setText(Messages.getString("ActionsMenu_move_to_top"));
			moveToTopItem.setOnAction(
					(event) -> {onMoveActionToTop(removeButton, action, index, event);});
			popup.getItems().add(moveToTopItem);

			MenuItem moveToBottomItem = new MenuItem();
			moveToBottomItem.setText(Messages.getString("ActionsMenu_move_to_bottom"));
			moveToBottomItem.setOnAction(
					(event) -> {onMoveActionToBottom(removeButton, action, index, event);});
			popup.getItems().add(moveToBottomItem);
			popup.getItems().add(new SeparatorMenuItem());
		}

		// Copy needs a row index.
		if(index!=-1) {
			MenuItem copyItem = new MenuItem();
			copyItem.setText(Messages.getString("ActionsMenu_copy_all_actions"));
			copyItem.setOnAction(
					(event) -> {onCopyAction(index, action, event);});
			popup.getItems().add(copyItem);
		}

		// Paste appears whenever the manager holds copied entries.
		if(MultiActionSelectManager.getInstance().getCopiedCount()>0) {
			MenuItem pasteItem = new MenuItem();
			pasteItem.setText(Messages.getString("ActionsMenu_paste_all_actions"));
			pasteItem.setOnAction(
					(event) -> {onPasteActions(removeButton, index, event);});
			popup.getItems().add(pasteItem);
		}

		if(action!=null) {
			MenuItem editItem = new MenuItem();
			editItem.setText(Messages.getString("ActionsMenu_duplicate_all_actions"));
			editItem.setOnAction(
					(event) -> {onDuplicateAction(removeButton, index, action, event);});
			popup.getItems().add(editItem);
		}

		if(action!=null) {
			// Edit needs an editable target and no multi-selection.
			if(action.isEditable() && MultiActionSelectManager.getInstance().getSelectedCount()<1) {
				MenuItem editItem = new MenuItem();
				editItem.setText("Edit");
				editItem.setOnAction(
						(event) -> {onEditActionIfEditable(action, event);});
				popup.getItems().add(editItem);
			}
		}
		// Single delete is hidden during multi-selection, where the delete-selected item below
		// takes its place.
		if(action!=null && 
				MultiActionSelectManager.getInstance().getSelectedCount()<1
				) {
			MenuItem deleteItem = new MenuItem();
			deleteItem.setText(Messages.getString("ActionsMenu_delete_action"));
			deleteItem.setOnAction(
					(event) -> {onDeleteAction(removeButton, action, event);});
			popup.getItems().add(deleteItem);
		}

		// Removes every selected entry of this list after confirmation.
		if(MultiActionSelectManager.getInstance().getSelectedCount()>0) {
			MenuItem delItem = new MenuItem();
			delItem.setText(Messages.getString("ActionsMenu_remove_all_actions"));
			delItem.setOnAction(
					(event) -> {onDeleteAllSelected(removeButton, event);});
			popup.getItems().add(delItem);
		}

		// add delete all actions
		boolean canRemove = false;
		// Delete-all applies to the list of removeButton and is offered only when that list has
		// entries and nothing is selected.
		if(removeButton==1) {
			canRemove = currentTemporaryTouchObject.getEvents().size()>0?true:false;
		}else {
			canRemove = currentTemporaryTouchObject.getActions().size()>0?true:false;
		}
		if(canRemove &&
				MultiActionSelectManager.getInstance().getSelectedCount()<1) {
			popup.getItems().add(new SeparatorMenuItem());
			MenuItem deleteAllActions = new MenuItem();
			deleteAllActions.setText(Messages.getString("ActionsMenu_delete_all_action"));
			deleteAllActions.setStyle("-fx-text-fill: #ff0000;");
			deleteAllActions.setOnAction(
					(event) -> {onDeleteAllActions(removeButton, event);});
			popup.getItems().add(deleteAllActions);
		}

		return popup;
	}

	// Walks the list once and works out, for each entry, its nesting level, the stack of enclosing
	// block types and an error code. Openers (if 0, file if 2, repeat 1, hold key press 4) record
	// the current level and then push; ends pop first and then record, so an opener and its end
	// share a level.
	private ArrayList<ActionListItemInfo> calculateActionsInformation(ArrayList<BaseAction> actions, int typeOfActionList) {
		ArrayList<ActionListItemInfo> info = new ArrayList<>();
		// One info object per entry, filled in by the pass below.
		for (@SuppressWarnings("unused")
		BaseAction action : actions) {
			info.add(new ActionListItemInfo());
		}
		// currentLevel counts open blocks; levelType is the matching stack of block type codes.
		int currentLevel = 0;
		ArrayList<Integer> levelType = new ArrayList<Integer>();
		for (int i = 0; i < actions.size(); i++) {
			int nextIndex = i + 1;
			// Example: [If, A, EndIf] gives levels 0, 1, 0, and A's type stack is [0].
			if (actions.get(i) instanceof LogicIfAction) {
				info.get(i).setLevel(currentLevel);
				info.get(i).copyLevelTypes(levelType);
				currentLevel++;
				levelType.add(0);
				info.get(i).setStickToTop(false);
			} else if (actions.get(i) instanceof IfFileAction) {
				info.get(i).setLevel(currentLevel);
				info.get(i).copyLevelTypes(levelType);
				currentLevel++;
				levelType.add(2);
				info.get(i).setStickToTop(false);
			} else if (actions.get(i) instanceof LogicEndIfAction) {
				// Example: [Repeat, A, RepeatEnd] gives A level 1 with type stack [1]; the end
				// drops back to 0.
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
				// An else closes its if's level and reopens it with type 0, so it sits at the if's
				// level. Reaching an else at level 0 means no if is open and gives code 10.
				if (currentLevel == 0) {
					// else without a matching if
					info.get(i).setErrorCode(10);
				}
				currentLevel--;
				info.get(i).setLevel(currentLevel);
				decrementLevelType(levelType);
				info.get(i).copyLevelTypes(levelType);
				levelType.add(0);
				currentLevel++;
				info.get(i).setStickToTop(false);
			} else if (actions.get(i) instanceof LogicRepeatAmountAction) {
				// Repeat opens a level of type 1.
				info.get(i).setLevel(currentLevel);
				info.get(i).copyLevelTypes(levelType);
				currentLevel++;
				levelType.add(1);
				info.get(i).setStickToTop(false);
			} else if (actions.get(i) instanceof LogicRepeatAmountEndAction) {
				currentLevel--;
				info.get(i).setLevel(currentLevel);
				info.get(i).setStickToTop(false);
				decrementLevelType(levelType);
				info.get(i).copyLevelTypes(levelType);
			} else if (actions.get(i) instanceof HoldKeyPressAction) {
				// Hold key press opens a level of type 4.
				info.get(i).setLevel(currentLevel);
				info.get(i).copyLevelTypes(levelType);
				currentLevel++;
				levelType.add(4);
				info.get(i).setStickToTop(false);

				// get ID of object and do analysis if it end
				boolean hasEnd = analyseHoldKeyHasEnd(((HoldKeyPressAction) actions.get(i)).getId(), actions);
				// Code 30 when no end with the same id exists anywhere in the list; otherwise any
				// earlier code is reset to 0.
				if (!hasEnd) {
					info.get(i).setErrorCode(30);
				} else {
					info.get(i).setErrorCode(0);
				}
			} else if (actions.get(i) instanceof HoldKeyPressEndAction) {
				currentLevel--;
				info.get(i).setLevel(currentLevel);
				info.get(i).setStickToTop(false);
				decrementLevelType(levelType);
				info.get(i).copyLevelTypes(levelType);
			} else if (actions.get(i) instanceof CommentAction && actions.size() > (nextIndex) && actions.get(nextIndex).isEvent() == true) {
				currentLevel--;
				info.get(i).setLevel(0);
				info.get(i).setStickToTop(false);
				decrementLevelType(levelType);
			} else if (actions.get(i).isEvent()) {
				decrementLevelType(levelType);
				currentLevel = 0;
				info.get(i).setLevel(currentLevel);
				// Stand-alone events leave the level at 0.
				if (!(actions.get(i) instanceof AutoUpdaterEvent) && !(actions.get(i) instanceof OnObsCPUToTextEvent) && !(actions.get(i) instanceof OnSourceOutputToIconEvent)) {
					currentLevel = 1;
					info.get(i).setStickToTop(false);
					levelType.add(0);
				}
			} else {
				// Plain actions take the current level and type stack.
				info.get(i).setLevel(currentLevel);
				info.get(i).setStickToTop(true);
				info.get(i).copyLevelTypes(levelType);
			}
		}
		// if there are levels left, mark as many LogicIfs as there are open levels, from the top
		if (currentLevel > 0) {
			// Leftover open levels are put on if entries from the top. Example: [If, If, EndIf]
			// ends with one open level, so the first If gets code 11.
			for (int i = 0; i < info.size(); i++) {
				if (actions.get(i) instanceof LogicIfAction) {
					info.get(i).setErrorCode(11);
					currentLevel--;
					if (currentLevel == 0) {
						break;
					}
				}
			}
		}
		return info;
	}

	// Looks for a hold key press end whose id matches, ignoring case; its position in the list
	// does not matter.
	private boolean analyseHoldKeyHasEnd(String id, ArrayList<BaseAction> actions) {
		for (BaseAction action : actions) {
			if (action instanceof HoldKeyPressEndAction) {
				if (((HoldKeyPressEndAction) action).getId().equalsIgnoreCase(id)) {
					return true;
				}
			}
		}
		return false;
	}

	// Pops the top block type. On an empty stack it does nothing, so an end without an opener does
	// not throw.
	private void decrementLevelType(ArrayList<Integer> levelType) {
		if (levelType.size() > 0) {
			levelType.remove(levelType.size() - 1);
		}
	}

	// Handles a click on a tree entry. Entries without a class do nothing.
	private void startAddAction(ActionInfo actionInfo) {
		if (actionInfo.getActionWindowClass() != null) {
			// The selected tab decides both the hold-tab check and, later, where addAction files
			// the action.
			int selectedTab = actionsPane.getSelectionModel().getSelectedIndex();
			// The hold tab accepts only a set list of classes; anything else shows a message and
			// is not added.
			if (selectedTab == 2) {
				// hold action
				if (actionInfo.getActionWindowClass() != AddKeyPressActionV2Stage.class && actionInfo.getActionWindowClass() != AddKeyPressActionStage.class && actionInfo.getActionWindowClass() != AddChangeButtonVisualsStage.class && actionInfo.getActionWindowClass() != ObsSetSourceFilterVisibility.class && actionInfo.getActionWindowClass() != ObsSetSceneFilterVisibility.class && actionInfo.getActionWindowClass() != ObsToggleMuteVolumeAction.class && actionInfo.getActionWindowClass() != ObsSourceVisibilityAction.class && actionInfo.getActionWindowClass() != SpotifyVolumeDownAction.class
						&& actionInfo.getActionWindowClass() != SpotifyVolumeUpAction.class && actionInfo.getActionWindowClass() != AddHueSourceOnOffActionStage.class && actionInfo.getActionWindowClass() != ObsIncreaseVolumeAction.class && actionInfo.getActionWindowClass() != PluginAction.class && actionInfo.getActionWindowClass() != ObsDecreaseVolumeSourceAction.class) {
					MessageUtil.showInfoMessage(Messages.getString("General.not_allowed"), Messages.getString("General.msg_action_cannot_be_used_in_on_hold")); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
			}
			// Only the direct superclass is checked: a subclass of Stage or TPStage is an add
			// dialog and is opened instead of building the action here.
			if (actionInfo.getActionWindowClass().getSuperclass() == Stage.class || actionInfo.getActionWindowClass().getSuperclass() == TPStage.class) {
				runAddActionByClass(actionInfo.getActionWindowClass(), actionInfo.getArgs());
			} else {
				createAndAddAction(actionInfo.getActionWindowClass(), actionInfo.getArgs());
				// Block openers get their end right after them, so a new if arrives already
				// closed.
				if (actionInfo.getActionWindowClass() == LogicIfAction.class) {
					createAndAddAction(LogicEndIfAction.class, actionInfo.getArgs());
				} else if (actionInfo.getActionWindowClass() == IfFileAction.class) {
					createAndAddAction(EndIfFileAction.class, actionInfo.getArgs());
				} else if (actionInfo.getActionWindowClass() == LogicRepeatAmountAction.class) {
					createAndAddAction(LogicRepeatAmountEndAction.class, actionInfo.getArgs());
				}
			}
		}
	}

	// Builds the action with its public no-argument constructor, applies args for the types that
	// take them, then files it: events always go to the events list and switch to that tab, others
	// go to the selected tab through addAction. Any failure, such as a missing constructor or a
	// wrong argument type, is logged and nothing is added.
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createAndAddAction(Class<?> actionClass, Object[] args) {
		try {
			// Reflection, so any class listed in the tree can be built here.
			Constructor<?> cons = actionClass.getConstructor();
			BaseAction action = (BaseAction) cons.newInstance();
			// add additional arguments that may be needed by the action
			if (args != null && args.length > 0) {
				// The argument layouts match the setArguments calls in updateFilteredActionList
				// and the plugin loaders.
				if (action instanceof XSplitStartBroadcastAction) {
					((XSplitStartBroadcastAction) action).setBroadCastStream((String) args[0]);
				} else if (action instanceof XSplitStopBroadcastAction) {
					((XSplitStopBroadcastAction) action).setBroadCastStream((String) args[0]);
				} else if (action instanceof OnStateChangeEvent) {
					((OnStateChangeEvent) action).setStateId((String) args[0]);
				} else if (action instanceof OnStateAwarenessChangedEvent) {
					// state awareness needs special handling
					if (((String) args[0]).equalsIgnoreCase("-1")) { //$NON-NLS-1$
						// custom state override
						((OnStateAwarenessChangedEvent) action).setIsCustomStateMode();
					} else if (((String) args[0]).equalsIgnoreCase("-2")) { //$NON-NLS-1$
						// plugin override
						((OnStateAwarenessChangedEvent) action).setIsPluginStateMode();
					} else {
						// overridden state id
						((OnStateAwarenessChangedEvent) action).setStateId((String) args[0]);
					}
				} else if (action instanceof PluginAction) {
					// set id based on action chosen
					((PluginAction) action).setId((String) args[0]);
					// set plugin id
					((PluginAction) action).setPluginId((String) args[1]);
					// set name displayed in action lsit
					((PluginAction) action).setName((String) args[2]);
					// set likely prefix
					((PluginAction) action).setPrefix((String) args[3]);
					// set type mode
					((PluginAction) action).setType((int) args[4]);
					// set command to execute on first call
					((PluginAction) action).setCmd((String) args[5]);
					// set light color
					((PluginAction) action).setColorLight((java.awt.Color) args[6]);
					// set dark color
					((PluginAction) action).setColorDark((java.awt.Color) args[7]);
					// set execution mode of cmd
					((PluginAction) action).setExecutionType((int) args[8]);
					// set whether or not hold functionality is to be used
					if (args.length > 9 && args[9] != null) {
						((PluginAction) action).setHoldFunctionality((boolean) args[9]);
					}
					// set inline format value
					if (args.length > 10 && args[10] != null) {
						((PluginAction) action).setInlineFormat((String) args[10]);
					}
					// set data to send to plugin
					if (args.length > 11 && args[11] != null) {
						((PluginAction) action).setData((ArrayList) args[11]);
					}
					// set the values configuration
					if (args.length > 12 && args[12] != null) {
						((PluginAction) action).setValues((ArrayList) args[12]);
					}
					// set the description
					if (args.length > 13 && args[13] != null) {
						((PluginAction) action).setDescription((String) args[13]);
					}
				} else if (action instanceof PluginEvent) {
					// set id based on action chosen
					((PluginEvent) action).setId((String) args[0]);
					// set name displayed in action lsit
					((PluginEvent) action).setName((String) args[1]);
					// set type mode
					((PluginEvent) action).setType((int) args[2]);
					// set format
					((PluginEvent) action).setFormat((String) args[3]);
					// set value type
					((PluginEvent) action).setValueType((String) args[4]);
					// set possible choices
					((PluginEvent) action).setChoices((ArrayList) args[5]);
					// set value state id
					((PluginEvent) action).setValueStateId((String) args[6]);
				} else if (action instanceof StartApplicationAction) {
					((StartApplicationAction) action).setRunType((int) args[0]);
				}
			}
			// addEvent redraws the list of whichever tab was selected. Selecting tab 1 afterwards
			// fires that tab's handler, which redraws the events list and the tree.
			if (action.isEvent()) {
				addEvent(action);
				actionsPane.getSelectionModel().select(1);
			} else {
				// Non-events go to the list of the selected tab.
				addAction(action);
			}
		} catch (Exception e1) {
			Logger.get().logError("Could not add action: " + e1.getLocalizedMessage()); //$NON-NLS-1$
		}
	}

	// Opens an add dialog through its (Stage, Object[]) constructor, passing this stage and args.
	// The dialog is owned by this window and blocks it while open. Failures are logged.
	private void runAddActionByClass(Class<?> window, Object[] args) {
		try {
			// Dialogs without this constructor end in the catch block below.
			Constructor<?> cons = window.getConstructor(Stage.class, Object[].class);
			Object object = cons.newInstance(ref, args);
			((Stage) object).initOwner(TouchButtonStage.this);
			((Stage) object).initModality(Modality.WINDOW_MODAL);
			((Stage) object).show();
		} catch (Exception e1) {
			Logger.get().log("Edit Button", "Failed to create action edit window: " + e1.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	// Files an action into the list of the selected tab. The hold tab has one slot for a visuals
	// change and one for any other action, and adding replaces what the slot held.
	public void addAction(BaseAction action) {
		// Tab 0 appends to the press list.
		if (actionsPane.getSelectionModel().getSelectedIndex() == 0) {
			// normal action
			currentTemporaryTouchObject.getActions().add(action);
		} else if (actionsPane.getSelectionModel().getSelectedIndex() == 1) {
			// Marked as used in an event before it is stored in the events list.
			action.setIsUsedInEvent(true);
			// events
			currentTemporaryTouchObject.getEvents().add(action);
		} else {
			// hold action
			if (action instanceof ChangeButtonVisualsAction) {
				// Visuals changes go to their own slot; everything else replaces the hold action.
				currentTemporaryTouchObject.setHoldChangeVisualAction(action);
			} else {
				currentTemporaryTouchObject.setHoldAction(action);
			}
		}
		updateVisuals();
		updatePreview();
	}

	// Appends to the events list whatever tab is selected.
	public void addEvent(BaseAction event) {
		currentTemporaryTouchObject.getEvents().add(event);
		updateVisuals();
		updatePreview();
	}

	// Copies the working copy into a new object, copies an icon from outside the icons folder into
	// it, and hands the result to the main window at the stored grid place. Returns true in every
	// path shown.
	protected boolean saveTouchObject() {
		// The object made here is replaced on the next line.
		if (currentTouchObject == null) {
			currentTouchObject = new TouchObject();
		}
		// The object saved is a copy taken now, not the working copy itself.
		currentTouchObject = currentTemporaryTouchObject.copy(false);

		// check if image needs to be copied
		if (!currentIconPath.contains(Api.getIconsDir())) {
			// jpgs should be resized just like bmps and pngs
			boolean resizeIcon = true;
			// new icon
			String extension = ".png"; //$NON-NLS-1$
			// Same naming and scaling rules as setNewImage: substring match, gif copied as is,
			// others scaled to fit within 128 x 128.
			if (currentIconPath.toLowerCase().contains(".jpg")) { //$NON-NLS-1$
				extension = ".jpg"; //$NON-NLS-1$
			}
			if (currentIconPath.toLowerCase().contains(".gif")) { //$NON-NLS-1$
				extension = ".gif"; //$NON-NLS-1$
				resizeIcon = false;
			}
			// generate a new filename for the image
			String filename = new Date().getTime() + extension;
			String destinationPath = Api.getIconsDir() + File.separator + filename;
			// On an IOException the destination path is emptied, but the object still gets the new
			// file name.
			try {
				if (resizeIcon) {
					Thumbnails.of(currentIconPath).size(128, 128).imageType(BufferedImage.TYPE_INT_ARGB).toFile(destinationPath);
				} else {
					Files.copy(new File(currentIconPath), new File(destinationPath));
				}
			} catch (IOException e) {
				destinationPath = "";
			}
			// update currentTouchObject
			currentTouchObject.setImage(filename);
		}
		// The parent stores and persists the object at the grid position given to setTouchObject.
		parent.setAndSaveTouchObject(currentTouchObjectIndex.x, currentTouchObjectIndex.y, currentTouchObject);
		return true;
	}

	// Extracts the action of each list item, keeping the order.
	private ArrayList<BaseAction> getActionsFromList(ObservableList<ActionListItem> items) {
		ArrayList<BaseAction> actions = new ArrayList<BaseAction>();
		for (int i = 0; i < items.size(); i++) {
			actions.add(items.get(i).getAction());
		}
		return actions;
	}

	

	// Stores the code; updateVisuals then moves the Selected style to the matching button, and the
	// preview is redrawn.
	protected void switchTextPosition(int textPosition) {
		currentTemporaryTouchObject.setTextPosition(textPosition);
		updateVisuals();
		updatePreview();
	}

	// Stores the alignment code (4, 5 or 6) and redraws buttons and preview.
	protected void switchTextAlignment(int textAlign) {
		currentTemporaryTouchObject.setTextAlignment(textAlign);
		updateVisuals();
		updatePreview();
	}

	// Stores the gradient direction code (1, 2 or 3) and redraws buttons and preview.
	protected void switchBgDirection(int directionType) {
		currentTemporaryTouchObject.setBackgroundDirection(directionType);
		updateVisuals();
		updatePreview();
	}

	// Public entry through which another window sets the icon; null is ignored.
	public void setIconFile(File newIconFile) {
		if (newIconFile != null) {
			this.setNewImage(newIconFile.getAbsolutePath());
			updatePreview();
		}
	}

	
	// Makes one visible entry per category node now in the tree, then hides those named in the
	// stored comma-separated list, ignoring case. Categories absent from the tree get no entry,
	// and shouldShowCategory treats them as visible.
	private ArrayList<CategoryVisibilityState> getCategoryVisibilityList() {
		// get list of known categories
		ArrayList<CategoryVisibilityState> list = new ArrayList<>();
		// Requires rootNode, so it can only run after the first tree build.
		for (TreeItem<ActionInfo> child : rootNode.getChildren()) {
			if (child.getValue().isCatNode()) {
				String catId = child.getValue().getName();
				CategoryVisibilityState newState = new CategoryVisibilityState(catId, true);
				list.add(newState);
			}
		}
		// get current visibility settings
		ArrayList<String> storedSettings = new ArrayList<>();
		String storedCatSettings = Pref.get().getCategoryVisibilities();
		// An empty stored string leaves every category visible.
		if (!storedCatSettings.isEmpty()) {
			String ids[] = storedCatSettings.split(",");
			for (String id : ids) {
				for (CategoryVisibilityState state : list) {
					if (id.equalsIgnoreCase(state.getName())) {
						state.setVisible(false);
					}
				}
			}
			return list;
		} else {
			return list;
		}
	}

	// Rebuilds the left column after visibilities change; the search text starts empty again.
	public void updateCategoryList() {
		root.setLeft(getLeftControls());
	}

	// Plays a slide to the left (750 ms), a shrink (500 ms) and a fade (400 ms) together. runnable
	// is attached to the shrink only, so it runs after 500 ms while the slide is still moving.
	public void startActionDelete(Node node, Runnable runnable) {

		// define all other finish animations
		TranslateTransition tt = new TranslateTransition(Duration.millis(750), node);
		// Slides left by the node's own width.
		tt.setToX(-1 * node.getBoundsInParent().getWidth());

		ScaleTransition removeButton = new ScaleTransition();
		removeButton.setNode(node);
		removeButton.setFromX(1);
		removeButton.setFromY(1);
		removeButton.setToX(0);
		removeButton.setToY(0);
		removeButton.setDuration(new Duration(500));
		// When the shrink ends, runnable removes the line and the model entry.
		removeButton.setOnFinished(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				runnable.run();
			}

		});

		FadeTransition trans = new FadeTransition(Duration.millis(400), node);
		trans.setFromValue(1.0);
		trans.setToValue(0.0);

		// play animations
		ParallelTransition pt = new ParallelTransition(tt, removeButton, trans);
		// playFromStart starts all three at time zero.
		pt.playFromStart();

	}

	public void startAddActionWithAnimation(Node node, Runnable runnable) {
		// TODO animations on start add action
	}

	// Copies the key list into every hold key press end in the press list whose id matches,
	// ignoring case; the old keys are cleared first.
	public void updateHoldPressEndWithId(String id, ArrayList<RawKeyInfo> buttons) {
		for (BaseAction action : currentTemporaryTouchObject.getActions()) {
			if (action instanceof HoldKeyPressEndAction) {
				HoldKeyPressEndAction endaction = (HoldKeyPressEndAction) action;
				if (endaction.getId().equalsIgnoreCase(id)) {
					// Old keys are cleared so the end keeps exactly the new list.
					endaction.getKeysToPress().clear();
					for (RawKeyInfo key : buttons) {
						endaction.addKeyValue(key);
					}
				}
			}
		}
	}

	// True when index is one of indices. Example: shouldShow(2, 0, 1) is false, so an entry
	// limited to tabs 0 and 1 is hidden on the hold tab.
	private boolean shouldShow(int index, int... indices) {
		for (int value : indices) {
			if (value == index) {
				return true;
			}
		}
		return false;
	}

	// Adds catId once; categoriesToShow decides which category nodes are built.
	private void addCat(ArrayList<Integer> list, int catId) {
		if (!list.contains(catId)) {
			list.add(catId);
		}
	}

	// Looks up a category name ignoring case; names not in the list count as visible.
	public boolean shouldShowCategory(String category) {
		for (CategoryVisibilityState state : catVisibilities) {
			if (state.getName().equalsIgnoreCase(category)) {
				return state.isVisible();
			}
		}
		return true;
	}

	// Adds an entry when the current tab is among indicesToShowActionIn and, while searching, the
	// key appears in the entry or category name. searchKey must already be lower case, which
	// updateFilteredActionList ensures. Example: the key "cl" matches an entry named "Clear chat".
	private void addActionToCategoryIfAllowed(String name, Class<?> actionClass, int categoryId, String categoryName, String searchKey, ArrayList<Integer> categoriesToShow, int currentTab, int... indicesToShowActionIn) {
		boolean isSearching = searchKey.trim().length() > 0;
		// A search that hits the category name keeps every entry of that category.
		if (shouldShow(currentTab, indicesToShowActionIn) && (!isSearching || (isSearching && (name.toLowerCase().contains(searchKey) || categoryName.toLowerCase().contains(searchKey))))) {
			addCat(categoriesToShow, categoryId);
			actions.add(new ActionInfo(name, categoryId, actionClass));
		}
	}

    // Rebuilds the action tree for a search key and the selected tab. Built-in entries are
    // gathered into actions with a category id, plugins add theirs, a node is made for each
    // category that got entries and is not hidden, collapse flags are restored, and each entry is
    // placed under its category node.
    private void updateFilteredActionList(String searchKey) {
        if (rootNode != null) {
            rootNode.getChildren().clear();
        }
        // A new root each time, so saveActionsState and getCategoryVisibilityList see the current
        // categories.
        rootNode = new TreeItem<>(new ActionInfo("", -1, ""));

        actions.clear();
        boolean isSearching = searchKey.trim().length() > 0;
        // Lower-cased once here; every name check lowers the name and tests whether it contains
        // the key.
        searchKey = searchKey.toLowerCase();

        // Before the tab pane exists, during the first build in the constructor, tab 0 is assumed.
        int currentTab = 0;
        // The tab index filters every entry below through shouldShow.
        if (actionsPane != null && actionsPane.getSelectionModel() != null) {
            currentTab = actionsPane.getSelectionModel().getSelectedIndex();
        }

        // Add all the cats that shall be visible
        ArrayList<Integer> categoriesToShow = new ArrayList<>();

        // The start application entries carry a run type that createAndAddAction passes to
        // setRunType: 1, 2 and 3 on Windows, 11 and 12 elsewhere.
        if (OSUtils.isWindowsOs()) {
            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_application").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 1);
                ActionInfo actionRunApplication = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_application"), 1, StartApplicationAction.class);
                actionRunApplication.setArguments(new Object[]{1});
                actions.add(actionRunApplication);
            }
            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_batch").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 1);
                ActionInfo actionRunBatch = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_batch"), 1, StartApplicationAction.class);
                actionRunBatch.setArguments(new Object[]{2});
                actions.add(actionRunBatch);
            }
            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_link").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 1);
                ActionInfo actionRunShortcut = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_link"), 1, StartApplicationAction.class);
                actionRunShortcut.setArguments(new Object[]{3});
                actions.add(actionRunShortcut);
            }
        } else {
            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_application").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 1);
                ActionInfo actionRunApplication = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_application"), 1, StartApplicationAction.class);
                actionRunApplication.setArguments(new Object[]{11});
                actions.add(actionRunApplication);
            }
            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_sh").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 1);
                ActionInfo actionRunSH = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_sh"), 1, StartApplicationAction.class);
                actionRunSH.setArguments(new Object[]{12});
                actions.add(actionRunSH);
            }
        }

        // Entries without extra arguments go through addActionToCategoryIfAllowed; those needing
        // arguments or platform checks are written out inline.
        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_open_file"), OpenFileAction.class, 1,
                Messages.getString("ActionCat.run"), searchKey, categoriesToShow, currentTab, 0, 1);

        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_open_folder"), AddOpenFolderActionStage.class, 1,
                Messages.getString("ActionCat.run"), searchKey, categoriesToShow, currentTab, 0, 1);

        // Script entries differ by platform but share the run category.
        if (OSUtils.isWindowsOs()) {
            addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_run_powershell_script"),
                    AddRunPowershellScriptStage.class, 1,
                    Messages.getString("ActionCat.run"), searchKey, categoriesToShow, currentTab, 0, 1);
        } else {
            addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_run_apple_script"),
                    RunAppleScriptAction.class, 1,
                    Messages.getString("ActionCat.run"), searchKey, categoriesToShow, currentTab, 0, 1);
        }

        // nav
        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_go_to_page"), GoToPageAction.class, 2,
                Messages.getString("ActionCat.nav"), searchKey, categoriesToShow, currentTab, 0, 1);

        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_open_url"), OpenUrlAction.class, 2,
                Messages.getString("ActionCat.nav"), searchKey, categoriesToShow, currentTab, 0, 1);

        // input
        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_type_text"),
                WriteTextAction.class, 3,
                Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1);

        // Key press is listed for the hold tab only on macOS; on Windows the v2 key press entry is
        // the one listed for tab 2.
        if (OSUtils.isMacOs()) {
            addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_key_press"),
                    AddKeyPressActionStage.class, 3,
                    Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1, 2);
        } else {
            addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_key_press"),
                    AddKeyPressActionStage.class, 3,
                    Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1);
        }

        if (OSUtils.isWindowsOs()) {
            addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_key_press_v2"),
                    AddKeyPressActionV2Stage.class, 3,
                    Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1, 2);

            // The hold key press entry is offered only on Windows and never on the hold tab.
            addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_hold_key_press"),
                    AddHoldKeyPressActionStage.class, 3,
                    Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1);
        }

        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_mouse_click"),
                AddMouseClickActionStage.class, 3,
                Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1);

        // utility
        if (OSUtils.isWindowsOs()) {
            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_windows_lock").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 5);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_windows_lock"), 5, WinLockComputerAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_windows_shutdown").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 5);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_windows_shutdown"), 5, WinShutdownAction.class));
            }
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_image_to_clipboard").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 5);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_image_to_clipboard"), 5, CopyImageToClipboardAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_file_to_clipboard").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 5);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_file_to_clipboard"), 5, CopyFileToClipboardAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_switch_event_on_off").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 5);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_switch_event_on_off"), 5, SwitchEventOnOffAction.class));
        }

        // logic
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_timer").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 12);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_timer"), 12, TimerAction.class));
        }
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_logic_if").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 12);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_logic_if"), 12, LogicIfAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_logic_file_if").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 12);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_logic_file_if"), 12, IfFileAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_logic_else").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 12);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_logic_else"), 12, LogicElseAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_set_button_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_set_button_state"), 17, LogicSetButtonState.class));
        }
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_toggle_button_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_toggle_button_state"), 17, LogicToggleStateButtonAction.class));
        }
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_set_other_button_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_set_other_button_state"), 17, LogicSetOtherButtonState.class));
        }
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_set_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_set_custom_state"), 17, LogicSetCustomStateAction.class));
        }
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_increment_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_increment_custom_state"), 17, LogicIncrementCustomState.class));
        }
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_randomize_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_randomize_custom_state"), 17, LogicRandomizeCustomState.class));
        }
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_calculus_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_calculus_custom_state"), 17, LogicCalculateStatesAction.class));
        }
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_url_to_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_url_to_state"), 17, LogicUrlToStateAction.class));
        }
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_replace_in_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_replace_in_state"), 17, LogicStateReplaceTextAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_stop_executing_actions").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 12);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_stop_executing_actions"), 12, LogicStopButtonExecution.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_execute_flow").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 12);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_execute_flow"), 12, ExecuteFlowTemplateAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_repeat_actions_by_amount").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 12);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_repeat_actions_by_amount"), 12, LogicRepeatAmountAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_button_state_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_button_state_change"), 17, OnButtonChangeEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_auto_text_updater").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 12);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_auto_text_updater"), 12, AutoUpdaterEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            ActionInfo onCustomState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_custom_state"), 17, OnStateAwarenessChangedEvent.class, true);
            // -1 and -2 tell createAndAddAction to switch the event to custom state mode and
            // plugin state mode.
            onCustomState.setArguments(new Object[]{"-1"});
            actions.add(onCustomState);
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_plugin_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            ActionInfo onPluginState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_plugin_state"), 17, OnStateAwarenessChangedEvent.class, true);
            onPluginState.setArguments(new Object[]{"-2"});
            actions.add(onPluginState);
        }

        // visuals

        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_Change_button_visuals"), AddChangeButtonVisualsStage.class, 13,
                Messages.getString("ActionCat.visuals"), searchKey, categoriesToShow, currentTab, 0, 1, 2);

        // Unlike the entry just above, these visuals entries are not offered on the hold tab.
        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_Change_graphics_upgrade_settings"), AddChangeGraphicsUpgradeSettingsStage.class, 13,
                Messages.getString("ActionCat.visuals"), searchKey, categoriesToShow, currentTab, 0, 1);

        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_Change_gu_page_settings"), AddChangeGuPageSettingsStage.class, 13,
                Messages.getString("ActionCat.visuals"), searchKey, categoriesToShow, currentTab, 0, 1);

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_Change_button_visuals_by_plugin_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.visuals").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 13);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_Change_button_visuals_by_plugin_state"), 13, PluginVisualsChangeAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_Comment_item").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.visuals").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 13);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_Comment_item"), 13, CommentAction.class));
        }

        // media
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_play_audio").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 4);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_play_audio"), 4, AddPlayAudioActionStage.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_stop_audio").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 4);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_stop_audio"), 4, StopAudioAction.class));
        }

        if (OSUtils.isMacOs()) {
            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_text_to_speech").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_text_to_speech"), 4, AddTextToSpeechStage.class));
            }
            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_apple_functions").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_apple_functions"), 4, AddAppleSpecialActionStage.class));
            }
        } else {
            // Entries listed for tab 2 still pass the hold list check in startAddAction before
            // anything is added.
            if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("Action.media_toggle_mute_windows_audio_source").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("Action.media_toggle_mute_windows_audio_source"),
                        4, ToggleMuteWindowsAudioSource.class));
            }

            if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("Action.media_set_volume_windows_audio_source").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("Action.media_set_volume_windows_audio_source"),
                        4, SetVolumeWindowsAudioSourceAction.class));
            }

            if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("Action.media_inc_volume_windows_audio_source").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("Action.media_inc_volume_windows_audio_source"),
                        4, IncVolumeWindowsAudioSourceAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("Action.media_play_pause").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("Action.media_play_pause"), 4, SpotifyPlayPauseAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("Action.media_stop").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("Action.media_stop"), 4, SpotifyStopAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("Action.media_next").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("Action.media_next"), 4, SpotifyNextAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("Action.media_previous").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("Action.media_previous"), 4, SpotifyPreviousAction.class));
            }

            if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("Action.media_volume_up").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("Action.media_volume_up"), 4, SpotifyVolumeUpAction.class));
            }

            if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("Action.media_volume_down").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("Action.media_volume_down"), 4, SpotifyVolumeDownAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("Action.media_volume_mute").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.media").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 4);
                actions.add(new ActionInfo(Messages.getString("Action.media_volume_mute"), 4, SpotifyVolumeMuteAction.class));
            }
        }

        // obs
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_profile_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_profile_selection"), 6, ObsSetProfileAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_scene_collection_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_scene_collection_selection"), 6, ObsSetSceneCollectionAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_scene_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_scene_selection"), 6, ObsSceneSelectionAction.class));
        }

        if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_source_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_source_selection"), 6, ObsSourceVisibilityAction.class));
        }

        if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_set_source_filter").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_set_source_filter"), 6, ObsSetSourceFilterVisibility.class));
        }

        if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_set_scene_filter").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_set_scene_filter"), 6, ObsSetSceneFilterVisibility.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_start_streaming").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_start_streaming"), 6, ObsStartStreamingAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_start_recording").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_start_recording"), 6, ObsRecordingAction.class));
        }

        if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_toggle_mute_volume").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_toggle_mute_volume"), 6, ObsToggleMuteVolumeAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_set_volume").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_set_volume"), 6, ObsSetVolumeSourceAction.class));
        }

        if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_increase_volume").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_increase_volume"), 6, ObsIncreaseVolumeAction.class));
        }

        if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_decrease_volume").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_decrease_volume"), 6, ObsDecreaseVolumeSourceAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_connect_to_obs").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_connect_to_obs"), 6, ObsConnectAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_enable_studio_mode").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_enable_studio_mode"), 6, ObsStudioModeAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_set_preview_scene").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_set_preview_scene"), 6, ObsSetPreviewSceneAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_transition_to_program").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_transition_to_program"), 6, ObsTransitionToProgramAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_set_current_transition").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_set_current_transition"), 6, ObsSetTransitionAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_start_replay_buffer").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_start_replay_buffer"), 6, ObsReplayBufferAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_take_screenshot").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_take_screenshot"), 6, ObsTakeSourceScreenshotToFileAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("ObsAction.title_media_play_pause").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("ObsAction.title_media_play_pause"), 6, ObsMediaPlayPauseAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("ObsAction.title_media_restart").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("ObsAction.title_media_restart"), 6, ObsMediaRestartAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("ObsAction.title_media_stop").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("ObsAction.title_media_stop"), 6, ObsMediaStopAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("ObsAction.title_media_next").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("ObsAction.title_media_next"), 6, ObsMediaNextAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("ObsAction.title_media_previous").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("ObsAction.title_media_previous"), 6, ObsMediaPreviousAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_recording_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            ActionInfo onRecordingStateStatus = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_recording_state"), 6, OnStateChangeEvent.class, true);
            // This state id is handed to OnStateChangeEvent.setStateId by createAndAddAction.
            onRecordingStateStatus.setArguments(new Object[]{"STATE_ID_ON_OBS_RECORDING_STATE"});
            actions.add(onRecordingStateStatus);
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_streaming_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            ActionInfo onStreamingStateStatus = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_streaming_state"), 6, OnStateChangeEvent.class, true);
            onStreamingStateStatus.setArguments(new Object[]{"STATE_ID_ON_OBS_STREAMING_STATE"});
            actions.add(onStreamingStateStatus);
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_scene_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            ActionInfo onSceneChange = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_scene_change"), 6, OnStateChangeEvent.class, true);
            onSceneChange.setArguments(new Object[]{"STATE_ID_ON_OBS_SCENE_CHANGED"});
            actions.add(onSceneChange);
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_scene_item_visibility_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_scene_item_visibility_change"), 6, OnObsSourceVisibilityEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_scenefilter_visibility_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_scenefilter_visibility_change"), 6, OnObsSceneFilterVisibilityEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_muted").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_muted"), 6, OnObsSourceMutedEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_cpu_change_change_text").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_cpu_change_change_text"), 6, AddObsCpuEventStage.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_filter_visibility").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_filter_visibility"), 6, OnObsSourceFilterVisibilityEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_replay_status").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            ActionInfo onReplayStatus = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_replay_status"), 6, OnStateAwarenessChangedEvent.class, true);
            onReplayStatus.setArguments(new Object[]{States.STATE_OBS_REPLAY_BUFFER_STATES.id});
            actions.add(onReplayStatus);
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_to_icon").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 6);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_to_icon"), 6, OnSourceOutputToIconEvent.class, true));
        }

        // XSplit
        if (OSUtils.isWindowsOs()) {
            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_scene_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 8);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_scene_selection"), 8, XSplitSceneSelectionAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_source_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 8);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_source_selection"), 8, XSplitSourceToggleAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_recording_actions").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 8);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_recording_actions"), 8, XSplitRecordingAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_streaming_actions").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 8);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_streaming_actions"), 8, XSplitStreamingAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_push_to_live").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 8);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_push_to_live"), 8, XSplitPushToLive.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_toggle_mute_volume").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 8);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_toggle_mute_volume"), 8, XSplitToggleMuteVolumeAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_mute_microphone").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 8);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_mute_microphone"), 8, XSplitToggleMuteMicAction.class));
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_on_recording_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 8);
                ActionInfo onXsplitRecordingState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_on_recording_state"), 8, OnStateAwarenessChangedEvent.class, true);
                onXsplitRecordingState.setArguments(new Object[]{States.STATE_XSPLIT_RECORDING.id});
                actions.add(onXsplitRecordingState);
            }

            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_on_scene_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey))))) {
                addCat(categoriesToShow, 8);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_on_scene_change"), 8, XSplitOnSceneChangeEvent.class, true));
            }
        }

        // SLOBS
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_scene_selection").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_scene_selection"), 7, SlobsSceneSelectionAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_source_toggle").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_source_toggle"), 7, SlobsSourceToggleAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_streaming_start").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_streaming_start"), 7, SlobsSetStreamingAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_recording_start").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_recording_start"), 7, SlobsRecordingAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_replay_buffer_start").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_replay_buffer_start"), 7, SlobsReplayBufferAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_enable_studio_mode").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_enable_studio_mode"), 7, SlobsSetStudioModeAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_execute_studio_mode_transition").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_execute_studio_mode_transition"), 7, SlobsExecuteStudioModeTransition.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_audio_muting").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_audio_muting"), 7, SlobsToggleMuteVolumeAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_change"), 7, OnSlobsSceneSelected.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_on_recording_state_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            ActionInfo onSlobsRecordingState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_recording_state_change"), 7, OnStateAwarenessChangedEvent.class, true);
            onSlobsRecordingState.setArguments(new Object[]{States.STATE_SLOBS_RECORDING.id});
            actions.add(onSlobsRecordingState);
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_on_streaming_state_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            ActionInfo onSlobsStreamingState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_streaming_state_change"), 7, OnStateAwarenessChangedEvent.class, true);
            onSlobsStreamingState.setArguments(new Object[]{States.STATE_SLOBS_STREAMING.id});
            actions.add(onSlobsStreamingState);
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_item_visibility").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 7);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_item_visibility"), 7, AddSlobsSourceVisibilityEventStage.class, true));
        }

        // twitter
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitter_tweet").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitter").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 10);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitter_tweet"), 10, AddTwitterTweetStage.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitter_set_profile_name").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitter").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 10);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitter_set_profile_name"), 10, TwitterSetProfileNameAction.class));
        }

        // twitch
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_chat_message").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_chat_message"), 11, TwitchSendChatMessageAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_clear_message").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_clear_message"), 11, TwitchClearChatAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_set_marker").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_set_marker"), 11, AddTwitchSetMarkerStage.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_start_ad").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_start_ad"), 11, TwitchStartAdertisementAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_create_clip").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_create_clip"), 11, TwitchCreateClipAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_set_game_name").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_set_game_name"), 11, TwitchSetStreamGameNameAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_set_channel_status").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_set_channel_status"), 11, TwitchSetStreamStatusAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_change_emote_only_chat").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_change_emote_only_chat"), 11, TwitchEmoteOnlyModeOn.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_change_followers_only_chat").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_change_followers_only_chat"), 11, TwitchFollowersOnlyModeOn.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_change_subscriber_only_chat").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_change_subscriber_only_chat"), 11, TwitchChatSubscribersOn.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_change_slow_chat").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_change_slow_chat"), 11, TwitchSlowChatOn.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_new_subscription").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_new_subscription"), 11, OnNewSubscriberEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_channel_point_redeem").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_channel_point_redeem"), 11, OnNewChannelPointRedeemEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_chat_message").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_chat_message"), 11, OnNewTwitchChatMessageEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_bits").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_bits"), 11, OnNewTwitchBitsEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_host").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_host"), 11, OnTwitchHostEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_twitch_on_raid").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.twitch").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 11);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_raid"), 11, OnTwitchRaidEvent.class, true));
        }

        // http
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_http_get").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.http").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 14);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_http_get"), 14, AddHttpGetActionStage.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_http_post").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.http").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 14);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_http_post"), 14, AddHttpPostActionStage.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_http_put").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.http").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 14);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_http_put"), 14, AddHttpPutActionStage.class));
        }

        // hue
        if (shouldShow(currentTab, 0, 1, 2) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_turn_light_on_off").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 15);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_turn_light_on_off"), 15, HueLightOnOffAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_set_light_color").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 15);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_set_light_color"), 15, HueLightSetColorAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_set_brightness").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 15);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_set_brightness"), 15, HueSetBrightnessAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_change_brightness").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 15);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_change_brightness"), 15, HueChangeBrightnessAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_set_color_temp").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 15);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_set_color_temp"), 15, HueSetColorTemperatureAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_change_color_temp").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 15);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_change_color_temp"), 15, HueChangeColorTemperatureAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_set_scene").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 15);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_set_scene"), 15, HueSetSceneAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_set_special_effects").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 15);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_set_special_effects"), 15, HueSetEffectAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hue_set_alert").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 15);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hue_set_alert"), 15, HueSetAlertAction.class));
        }

        // file
        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_write_to_file").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 16);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_write_to_file"), 16, WriteToFileAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_append_to_file").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 16);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_append_to_file"), 16, AppendToFileAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_delete_file").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 16);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_delete_file"), 16, DeleteFileAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_file_to_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 16);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_file_to_state"), 16, FileContentsToStateAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_url_to_file").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 16);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_url_to_file"), 16, UrlToFileAction.class));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_file_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 16);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_file_change"), 16, OnFileChangesEvent.class, true));
        }

        // Add plugin actions and events
        if (shouldShow(currentTab, 0, 1)) {
            // Plugin actions and events for tabs 0 and 1; the hold tab loads only plugin actions,
            // with the last flag set to true.
            Sdk.get().loadActions(actions, isSearching, searchKey, false);
            Sdk.get().loadEvents(actions, isSearching, searchKey);
        }

        // Add plugin actions for tab 2
        if (currentTab == 2) {
            // Plugin actions for the hold tab.
            Sdk.get().loadActions(actions, isSearching, searchKey, true);
        }

        // Add all cats that shall be visible
        if (shouldShowCategory(Messages.getString("ActionCat.run")) && categoriesToShow.contains(1)) {
            // Category nodes are added in this order, each only when it got entries and is not
            // hidden; this order fixes the positions used by the collapse flags.
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.run"), 1, iconRun)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.nav")) && categoriesToShow.contains(2)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.nav"), 2, iconNav)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.input")) && categoriesToShow.contains(3)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.input"), 3, iconInput)));
        }
        // The xsplit node further down requires Windows in addition to having entries.
        if (shouldShowCategory(Messages.getString("ActionCat.utility")) && categoriesToShow.contains(5)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.utility"), 5, iconUtility)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.logic")) && categoriesToShow.contains(12)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.logic"), 12, iconLogic)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.states")) && categoriesToShow.contains(17)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.states"), 17, iconStates)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.file")) && categoriesToShow.contains(16)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.file"), 16, iconFile)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.http")) && categoriesToShow.contains(14)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.http"), 14, iconHttp)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.visuals")) && categoriesToShow.contains(13)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.visuals"), 13, iconVisuals)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.media")) && categoriesToShow.contains(4)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.media"), 4, iconMedia)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.obs")) && categoriesToShow.contains(6)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.obs"), 6, iconObs)));
        }
        if (OSUtils.isWindowsOs() && shouldShowCategory(Messages.getString("ActionCat.xsplit")) && categoriesToShow.contains(8)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.xsplit"), 8, iconxsplit)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.slobs")) && categoriesToShow.contains(7)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.slobs"), 7, iconSlobs)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.twitter")) && categoriesToShow.contains(10)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.twitter"), 10, iconTwitter)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.twitch")) && categoriesToShow.contains(11)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.twitch"), 11, iconTwitch)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.philips_hue")) && categoriesToShow.contains(15)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.philips_hue"), 15, iconHue)));
        }

        // Add dynamic plugin categories
        if (currentTab != 2) {
            // Plugin categories follow the built-in ones.
            Sdk.get().loadCategories(this, rootNode, isSearching, false);
        }

        if (currentTab == 2) {
            Sdk.get().loadCategories(this, rootNode, isSearching, true);
        }

        // Flag i of the stored string expands node i; on the hold tab and while searching, every
        // node that has a flag is expanded, and nodes beyond the string stay collapsed. Example:
        // "10" with three nodes expands only the first.
        String collapsed = Pref.get().getCollapsedActions();
        int indx = 0;
        for (TreeItem<ActionInfo> item : rootNode.getChildren()) {
            if (collapsed.length() > indx) {
                boolean isChecked = collapsed.substring(indx, indx + 1).equalsIgnoreCase("1");

                boolean shouldExpaned = isChecked || currentTab == 2;

                if (isSearching) {
                    // When searching expand nodes
                    shouldExpaned = true;
                }

                item.setExpanded(shouldExpaned);
            } else {
                item.setExpanded(false);
            }

            indx++;
        }
        // The hidden root is always expanded so its category nodes show.
        rootNode.setExpanded(true);

        // Add each action to the first matching cat
        for (ActionInfo action : actions) {
            // An entry goes under the first category node with its id. Entries whose category was
            // hidden have no node and are left out.
            TreeItem<ActionInfo> actionItem = new TreeItem<>(action);

            for (TreeItem<ActionInfo> depNode : rootNode.getChildren()) {
                if (depNode.getValue().getCat() == action.getCat() && depNode.getValue().isCatNode()) {
                    depNode.getChildren().add(actionItem);
                    break;
                }
            }
        }

        // The tree view is made once; later rebuilds only swap its root.
        if (treeView == null) {
            treeView = new TreeView<>(rootNode);
        } else {
            treeView.setRoot(rootNode);
        }

        treeView.setShowRoot(false);
        treeView.setPrefHeight(5000);
        // Cells are drawn by createActionTreeCell.
        treeView.setCellFactory(this::createActionTreeCell);

        // Replaced on every rebuild. A single click on an entry's text or on a non-empty cell adds
        // it, while clicks on the arrow or on blank space do not. The collapse state is saved
        // after each single click, since the click may have opened or closed a node.
        treeView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if (mouseEvent.getClickCount() == 1) {
                    // The picked node tells whether the click landed on text.
                    Node node = mouseEvent.getPickResult().getIntersectedNode();

                    boolean startAction = false;
                    if (node instanceof Text) {
                        startAction = true;
                    } else if (node instanceof TreeCell && ((TreeCell) node).getText() != null && !((TreeCell) node).getText().trim().isEmpty()) {
                        startAction = true;
                    }

                    if (startAction) {
                        // The selection model gives the clicked item.
                        TreeItem<ActionInfo> item = treeView.getSelectionModel().getSelectedItem();
                        if (item != null) {
                            if (!item.getValue().isCatNode()) {
                                startAddAction(item.getValue());
                            }

                            // Clearing the selection lets the same entry be clicked again.
                            treeView.getSelectionModel().clearSelection();
                        }
                    }

                    saveActionsState();
                }
            }
        });

        // When no entry passed the filters, a single placeholder node is shown.
        if (actions.size() == 0) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo("No actions found...", 1, iconSearch)));
        }
    }

	// Rebuilds the tree for every text change.
	private void onSearchTextChanged(ObservableValue observable, String oldValue, String newValue) {
		updateFilteredActionList(newValue);
	}

	// The title goes straight into the working copy and the preview redraws.
	private void onTitleChanged(ObservableValue observable, String oldValue, String newValue) {
		currentTemporaryTouchObject.setTitle(newValue);
		updatePreview();
	}

	// Reads the picker's value rather than newValue.
	private void onFontFamilyChanged(ObservableValue observable, String oldValue, String newValue) {
		currentTemporaryTouchObject.setFontFamily(fontSelectionComboBox.getValue());
		updatePreview();
	}

	// Auto maps to -1 and any other item to its number: "12" gives 12.
	private void onTextSizeChanged(ObservableValue observable, String oldValue, String newValue) {
		String newVal = newValue;
		int val = newVal.contains("Auto") ? -1 : Integer.parseInt(newVal);
		currentTemporaryTouchObject.setTextSize(val);
		updatePreview();
	}

	// Only On, in any case, gives true.
	private void onInitialStateChanged(ObservableValue observable, String oldValue, String newValue) {
		currentTemporaryTouchObject.setInitialBooleanState(newValue.equalsIgnoreCase("ON"));
	}

	// Listener that discards the change.
	private static void ignoreChange(ObservableValue observable, String oldValue, String newValue) {

	}

	// Applies an upgrade picked by title. A model with the working copy's id is ignored, which
	// also covers the setValue calls from updateVisuals and the reset below. A title without a
	// model removes the upgrade: id -1, empty data and an empty settings area.
	private void onGraphicsUpgradeChanged(ObservableValue observable, String oldValue, String newValue) {
		BaseUpgradeModel model = UpgradeApi.getUpgradeModel(newValue);
		if (model != null) {
			if (model.getId() != currentTemporaryTouchObject.getGraphicsUpgradeId()) {
				// While the graphics upgrade section is visible, the upgrade goes ahead only when
				// owned; else the list goes back, and that reset (the object's own upgrade) does
				// nothing more.
				if (buttonGraphicsUpgradeContainer.isVisible() && UpgradePopup.showWarning(2, model.getUpgradeWarningInfo(), false, false) != UpgradePopup.RESULT_CONTINUE) {
					guPack.setValue(oldValue);
					return;
				}
				// A new model starts with cleared settings and draws its controls; its settings
				// reach the working copy only when a SaveGraphicsUpgradeSettingsMessage arrives.
				currentUpgrade = model;
				currentUpgrade.clearSettings();
				currentUpgrade.createSettingsVisuals(graphicsUpgradeOptionsContainer, 1);
				currentTemporaryTouchObject.setGraphicsUpgradeId(model.getId());
			}
		} else {
			// No model: the settings area is emptied and the button has no upgrade.
			graphicsUpgradeOptionsContainer.getChildren().clear();
			currentTemporaryTouchObject.setGraphicsUpgradeId(-1);
			currentTemporaryTouchObject.setGraphicsUpgradeData("");
			currentUpgrade = null;
		}
	}

	// Empties one hold slot after confirmation.
	private void onDeleteHoldAction(boolean isHoldChangeVisual, ActionEvent event) {
		if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_action"))) {
			if (isHoldChangeVisual) {
				currentTemporaryTouchObject.setHoldChangeVisualAction(null);
			} else {
				currentTemporaryTouchObject.setHoldAction(null);
			}
			updateVisuals();
		}
	}

	// Opens the editor for the visuals slot.
	private void onEditHoldChangeVisual(ActionEvent event) {
		EditActionFactory.show(currentTemporaryTouchObject.getHoldChangeVisualAction(), ref);
	}

	// Opens the editor for the hold action.
	private void onEditAction(BaseAction action, ActionEvent event) {
		EditActionFactory.show(action, ref);
	}

	// containerType 1 refers to the events list, anything else to the actions list
	private void onMoveActionToTop(int containerType, BaseAction action, final int position, ActionEvent event) {
		// Removes by position and reinserts at the front: [A, B, C] moving C gives [C, A, B].
		if (containerType == 1) {
			BaseAction tmpAction = action;
			currentTemporaryTouchObject.getEvents().remove(position);
			currentTemporaryTouchObject.getEvents().add(0, tmpAction);
			updateVisuals();
		} else {
			BaseAction tmpAction = action;
			currentTemporaryTouchObject.getActions().remove(position);
			currentTemporaryTouchObject.getActions().add(0, tmpAction);
			updateVisuals();
		}
	}

	// Removes by position and appends: [A, B, C] moving A gives [B, C, A].
	private void onMoveActionToBottom(int containerType, BaseAction action, final int position, ActionEvent event) {
		if (containerType == 1) {
			BaseAction tmpAction = action;
			currentTemporaryTouchObject.getEvents().remove(position);
			currentTemporaryTouchObject.getEvents().add(tmpAction);
			updateVisuals();
		} else {
			BaseAction tmpAction = action;
			currentTemporaryTouchObject.getActions().remove(position);
			currentTemporaryTouchObject.getActions().add(tmpAction);
			updateVisuals();
		}
	}

	// With a selection, every selected entry is copied and deselected; otherwise this single
	// action is copied as JSON.
	private void onCopyAction(int containerType, BaseAction action, ActionEvent event) {
		// If multiple actions are selected copy all selected else copy only this
		// single action
		if (MultiActionSelectManager.getInstance().getSelectedCount() > 0) {
			MultiActionSelectManager.getInstance().copyAllSelected();
			clearSelection();
		} else {
			MultiActionSelectManager.getInstance().copy(new SelectedAction(containerType, action.toJsonString()));
		}
	}

	// Pastes the copied entries into the given list at position; -1 comes from right-clicking
	// empty space.
	private void onPasteActions(int containerType, int position, ActionEvent event) {
		MultiActionSelectManager.getInstance().pasteInto(currentTemporaryTouchObject, containerType, position);
		updateVisuals();
	}

	// Duplicates the selection, or only this action as JSON at its position, then redraws.
	private void onDuplicateAction(int containerType, int position, BaseAction action, ActionEvent event) {
		if (MultiActionSelectManager.getInstance().getSelectedCount() > 0) {
			MultiActionSelectManager.getInstance().duplicateSelected(currentTemporaryTouchObject, containerType, position);
			clearSelection();
		} else {
			SelectedAction actionToDuplicate = new SelectedAction(position, action.toJsonString());
			MultiActionSelectManager.getInstance().duplicateInto(actionToDuplicate, currentTemporaryTouchObject, containerType, position);
		}
		updateVisuals();
	}

	// Opens the editor only for editable actions.
	private void onEditActionIfEditable(BaseAction action, ActionEvent event) {
		if (action.isEditable()) {
			EditActionFactory.show(action, ref);
		}
	}

	// After confirmation the action's line is animated out, then removed from the container and
	// the model at the same index. The action is found by identity, not equals.
	private void onDeleteAction(int containerType, BaseAction action1, ActionEvent event) {
		if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_action"))) {
			if (containerType == 1) {
				for (int i1 = 0; i1 < currentTemporaryTouchObject.getEvents().size(); i1++) {
					if (currentTemporaryTouchObject.getEvents().get(i1) == action1) {
						final int indx = i1;
						// Relies on line i of the events container being events[i]; see
						// loadEventsInList.
						startActionDelete(onEventContainer.getChildren().get(indx), new Runnable() {

							@Override
							public void run() {
								onEventContainer.getChildren().remove(indx);
								currentTemporaryTouchObject.removeEvent(indx);
								reloadActionsAndEvents();
							}
						});
						break;
					}
				}
			} else {
				for (int i1 = 0; i1 < currentTemporaryTouchObject.getActions().size(); i1++) {
					// We remove the action by index to insure that the right is removed
					// If another index is used there is a possibility that an other action
					// is removed in case an action appears multiple times in the list
					if (currentTemporaryTouchObject.getActions().get(i1) == action1) {
						final int indx = i1;
						// In the press list each child is one action line, so the index found in
						// the model is also the line's index.
						startActionDelete(onPressContainer.getChildren().get(indx), new Runnable() {

							@Override
							public void run() {
								onPressContainer.getChildren().remove(indx);
								currentTemporaryTouchObject.removeAction(indx);
								reloadActionsAndEvents();

							}
						});
						break;
					}
				}
			}
		}
	}

	// Removes every selected entry of the list after confirmation.
	private void onDeleteAllSelected(int containerType, ActionEvent event) {
		if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_all_selected_actions"))) {
			MultiActionSelectManager.getInstance().deleteAllSelected(currentTemporaryTouchObject, containerType);
			updateVisuals();
		}
	}

	// Empties the events list when containerType is 1 and the press list otherwise.
	private void onDeleteAllActions(int containerType, ActionEvent event) {
		if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.really_want_to_delete_all_actions"))) {
			if (containerType == 1) {
				currentTemporaryTouchObject.clearEvents();
			} else {
				currentTemporaryTouchObject.clearActions();
			}
			updateVisuals();
		}
	}

	// Cells are reused, so empty cells are reset. Category nodes show their icon and name; entries
	// show an Event or Action badge before the name.
	private TreeCell<ActionInfo> createActionTreeCell(TreeView<ActionInfo> param) {
		return new TreeCell<ActionInfo>() {

			@Override
			public void updateItem(ActionInfo item, boolean empty) {
				super.updateItem(item, empty);
				if (empty) {
					setText("");
					setGraphic(null);
				}
				// It is a category node
				else if (item.isCatNode()) {
					// Category nodes use their icon view as graphic.
					setGraphic(item.getCatIcon());
					setText(item.getName());
				}
				// It Is an action the action node type
				else {

					// The badge text and color tell events from actions.
					if (item.isEvent()) {
						Label lbl = new Label("Event");
						lbl.setStyle("-fx-text-fill: #ffffff;" + "-fx-background-color: #7cab2e;" + "-fx-background-radius: 7;" + "-fx-font-size: 10;"
								+ "-fx-pref-width: 40;" + "-fx-margin: 10 10 10 10;" + "-fx-alignment: center;" + "-fx-padding: 0 5 0 5;");
						setGraphic(lbl);
					} else {
						Label lbl = new Label("Action");
						lbl.setStyle("-fx-text-fill: #ffffff;" + "-fx-background-color: #2278d5;" + "-fx-background-radius: 7;" + "-fx-font-size: 10;"
								+ "-fx-pref-width: 40;" + "-fx-margin: 0 10 0 0;" + "-fx-alignment: center;" + "-fx-padding: 0 5 0 5;");
						setGraphic(lbl);
					}
					setText(item.getName());
				}
			}
		};
	}
}
