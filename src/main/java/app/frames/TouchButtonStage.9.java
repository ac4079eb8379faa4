package app.frames;

import app.categories.fileio.actions.AppendToFileAction;
import app.categories.fileio.actions.DeleteFileAction;
import app.categories.fileio.actions.FileContentsToStateAction;
import app.categories.fileio.actions.IfFileAction;
import app.categories.fileio.actions.UrlToFileAction;
import app.categories.fileio.actions.WriteToFileAction;
import app.categories.fileio.events.OnFileChangesEvent;
import app.categories.http.stages.AddHttpGetActionStage;
import app.categories.http.stages.AddHttpPostActionStage;
import app.categories.http.stages.AddHttpPutActionStage;
import app.categories.input.actions.WriteTextAction;
import app.categories.input.stages.AddHoldKeyPressActionStage;
import app.categories.input.stages.AddKeyPressActionStage;
import app.categories.input.stages.AddKeyPressActionV2Stage;
import app.categories.input.stages.AddMouseClickActionStage;
import app.categories.logic.actions.ExecuteFlowTemplateAction;
import app.categories.logic.actions.LogicElseAction;
import app.categories.logic.actions.LogicIfAction;
import app.categories.logic.actions.LogicRepeatAmountAction;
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
import app.core.api.actions.ActionInfo;
import app.core.audio.actions.IncVolumeWindowsAudioSourceAction;
import app.core.audio.actions.SetVolumeWindowsAudioSourceAction;
import app.core.audio.actions.ToggleMuteWindowsAudioSource;
import app.core.states.States;
import app.core.utilities.Pref;
import app.integrations.hue.actions.HueChangeBrightnessAction;
import app.integrations.hue.actions.HueChangeColorTemperatureAction;
import app.integrations.hue.actions.HueLightOnOffAction;
import app.integrations.hue.actions.HueLightSetColorAction;
import app.integrations.hue.actions.HueSetAlertAction;
import app.integrations.hue.actions.HueSetBrightnessAction;
import app.integrations.hue.actions.HueSetColorTemperatureAction;
import app.integrations.hue.actions.HueSetEffectAction;
import app.integrations.hue.actions.HueSetSceneAction;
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
import app.integrations.obs.events.OnObsSourceMutedEvent;
import app.integrations.obs.events.OnObsSourceVisibilityEvent;
import app.integrations.obs.events.OnSourceOutputToIconEvent;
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
import app.integrations.xsplit.actions.XSplitStreamingAction;
import app.integrations.xsplit.actions.XSplitToggleMuteMicAction;
import app.integrations.xsplit.actions.XSplitToggleMuteVolumeAction;
import app.integrations.xsplit.events.XSplitOnSceneChangeEvent;
import app.os.macos.AddAppleSpecialActionStage;
import app.os.windows.WinLockComputerAction;
import app.os.windows.WinShutdownAction;
import app.sdk.PluginVisualsChangeAction;
import app.sdk.Sdk;
import app.upgrades.stages.AddChangeGraphicsUpgradeSettingsStage;
import app.upgrades.stages.AddChangeGuPageSettingsStage;
import app.utils.OSUtils;
import java.util.ArrayList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * A stage that lists available actions and events in a tree grouped by category. The list is
 * filtered by a search key and by the selected tab of actionsPane, and clicking an entry hands it
 * to startAddAction.
 */
public class TouchButtonStage extends Stage {

    /**
     * Entries collected for the current rebuild. The list is cleared at the start of each rebuild
     * and then filled by the built-in blocks and the plugin loaders.
     */
    private ArrayList<ActionInfo> actions = new ArrayList<>();
    /**
     * Replaced by a new item on every rebuild. The previous root's children are cleared first.
     */
    private TreeItem<ActionInfo> rootNode;
    private TabPane actionsPane;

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

    /**
     * Created by the first rebuild and reused afterwards, with only its root swapped.
     */
    private TreeView<ActionInfo> treeView;

    /**
     * Rebuilds the whole action tree from scratch for the given key and the selected tab. It
     * collects the admitted entries into actions and adds one category node per category that
     * received at least one entry. It then attaches each entry to its node, restores expansion
     * from the preference string, and installs the new root in the tree view. searchKey must not
     * be null, because it is trimmed and lowercased before any test.
     */
    private void updateFilteredActionList(String searchKey) {
        // The old root's subtree is detached before a new root replaces it. The tree view keeps
        // showing the old root until setRoot below.
        if (rootNode != null) {
            rootNode.getChildren().clear();
        }
        // The root carries category id -1, which no entry or category node in this method uses, so
        // nothing attaches to it by id. It is never displayed because setShowRoot(false) is
        // applied below.
        rootNode = new TreeItem<>(new ActionInfo("", -1, ""));

        // actions is a field reused across rebuilds and handed to the plugin loaders, so it must
        // be emptied first. Otherwise entries from the previous key would remain.
        actions.clear();
        // A key that is empty or only whitespace counts as no search. Every entry allowed on the
        // current tab is then listed.
        boolean isSearching = searchKey.trim().length() > 0;
        // Only the key is lowercased here. Each label is lowercased at its own test, which makes
        // matching case-insensitive on both sides.
        searchKey = searchKey.toLowerCase();

        // Falls back to tab 0 while the pane or its selection model is null.
        int currentTab = 0;
        if (actionsPane != null && actionsPane.getSelectionModel() != null) {
            // getSelectedIndex gives -1 when no tab is selected. That value reaches shouldShow and
            // the tab-2 checks unchanged.
            currentTab = actionsPane.getSelectionModel().getSelectedIndex();
        }

        // Add all the cats that shall be visible
        ArrayList<Integer> categoriesToShow = new ArrayList<>();

        if (OSUtils.isWindowsOs()) {
            // Search rule shared by every inline block: with a non-blank key, an entry is kept
            // when either its own label or its category label, both lowercased, contains the key.
            // A key found in a category label therefore pulls in every entry of that category,
            // even entries whose own label doesn't contain it. The same message key supplies both
            // the label that is tested and the label that is shown, so when an entry's key
            // changes, both places must change together. The numbers after currentTab are the tab
            // indices handed to shouldShow. Most entries pass 0 and 1, and the entries that also
            // pass 2 are chosen one by one.
            if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_application").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey))))) {
                // The id passed to addCat and the id in ActionInfo must agree. The first makes the
                // category node appear, and the second decides where the entry is attached. If
                // they differ, the entry either attaches nowhere or goes under a category that
                // another entry caused to appear. The same pairing holds in every inline block
                // below.
                addCat(categoriesToShow, 1);
                ActionInfo actionRunApplication = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_application"), 1, StartApplicationAction.class);
                // StartApplicationAction backs several run entries, and the single argument tells
                // them apart. The Windows entries pass 1, 2 and 3, and the other branch passes 11
                // and 12, so the two sets share no value. Whatever reads this argument depends on
                // exactly these values.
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

        // The helper receives the same pieces the inline blocks test: entry label, class, category
        // id, category label, key, id list, current tab and allowed tabs. It does not receive
        // isSearching.
        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_open_file"), OpenFileAction.class, 1,
                Messages.getString("ActionCat.run"), searchKey, categoriesToShow, currentTab, 0, 1);

        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_open_folder"), AddOpenFolderActionStage.class, 1,
                Messages.getString("ActionCat.run"), searchKey, categoriesToShow, currentTab, 0, 1);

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

        // Only on macOS does the key-press entry also name tab 2. On other systems it is offered
        // with tabs 0 and 1.
        if (OSUtils.isMacOs()) {
            addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_key_press"),
                    AddKeyPressActionStage.class, 3,
                    Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1, 2);
        } else {
            addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_key_press"),
                    AddKeyPressActionStage.class, 3,
                    Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1);
        }

        // The second key-press variant and the hold-key entry exist only on Windows, and of the
        // two, only the variant also names tab 2.
        if (OSUtils.isWindowsOs()) {
            addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_key_press_v2"),
                    AddKeyPressActionV2Stage.class, 3,
                    Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1, 2);

            addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_hold_key_press"),
                    AddHoldKeyPressActionStage.class, 3,
                    Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1);
        }

        addActionToCategoryIfAllowed(Messages.getString("TouchObjectFrame.MenuItem_mouse_click"),
                AddMouseClickActionStage.class, 3,
                Messages.getString("ActionCat.input"), searchKey, categoriesToShow, currentTab, 0, 1);

        // utility
        if (OSUtils.isWindowsOs()) {
            // Locking and shutdown entries are added only on Windows.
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

        // From here on, logic blocks (12) and states blocks (17) alternate. Moving a block between
        // the two groups means changing both ids in that block.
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
            // The trailing true is passed for every event-type entry in this method and for no
            // action entry. That covers the On… classes, the auto text updater, the obs CPU stage
            // and the slobs visibility stage.
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_button_state_change"), 17, OnButtonChangeEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_auto_text_updater").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 12);
            actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_auto_text_updater"), 12, AutoUpdaterEvent.class, true));
        }

        if (shouldShow(currentTab, 0, 1) && (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey))))) {
            addCat(categoriesToShow, 17);
            ActionInfo onCustomState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_custom_state"), 17, OnStateAwarenessChangedEvent.class, true);
            // OnStateAwarenessChangedEvent backs several entries in this method: custom state,
            // plugin state, the obs replay status, the xsplit recording state and the two slobs
            // state entries. The single argument is the only thing that tells them apart here, so
            // a new entry built on this class needs a value none of the others uses. These two
            // pass the strings "-1" and "-2", and the others pass a States id.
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

        // The media split tests macOS, so the else branch runs on Windows and on every other
        // non-macOS system.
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
            // In this branch, the audio-source entries and the volume up/down entries also name
            // tab 2. Play/pause, stop, next, previous and mute do not.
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

        // Among the obs entries, source visibility, both filter entries, mute toggle, and volume
        // increase and decrease also name tab 2. Setting an absolute volume does not.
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

        // The obs media entries take their label from the ObsAction keys rather than
        // TouchObjectFrame ones. The same key is used for both the search test and the shown
        // label.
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
            // OnStateChangeEvent backs the three obs recording, streaming and scene entries. Its
            // string argument is what separates them, so each entry must pass its own value.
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
            // The replay-status entry passes the id of a States constant instead of a literal
            // string. It uses the same constructor and trailing true as the custom-state entries.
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
            // The false flag here pairs with the true passed for tab 2 below. Events are loaded
            // only on this path.
            Sdk.get().loadActions(actions, isSearching, searchKey, false);
            Sdk.get().loadEvents(actions, isSearching, searchKey);
        }

        // Add plugin actions for tab 2
        if (currentTab == 2) {
            Sdk.get().loadActions(actions, isSearching, searchKey, true);
        }

        // Add all cats that shall be visible
        if (shouldShowCategory(Messages.getString("ActionCat.run")) && categoriesToShow.contains(1)) {
            // Category nodes are built with a label, an id and an icon rather than a class. The
            // click handler uses isCatNode to tell them apart from entries.
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.run"), 1, iconRun)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.nav")) && categoriesToShow.contains(2)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.nav"), 2, iconNav)));
        }
        if (shouldShowCategory(Messages.getString("ActionCat.input")) && categoriesToShow.contains(3)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.input"), 3, iconInput)));
        }
        // The utility node requires Windows in addition to having entries, and so does the xsplit
        // node further down.
        if (OSUtils.isWindowsOs() && shouldShowCategory(Messages.getString("ActionCat.utility")) && categoriesToShow.contains(5)) {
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
        // The xsplit node needs Windows, the same condition under which its entries were added.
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
        // Last of the built-in nodes. Anything loadCategories adds comes after it.
        if (shouldShowCategory(Messages.getString("ActionCat.philips_hue")) && categoriesToShow.contains(15)) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo(Messages.getString("ActionCat.philips_hue"), 15, iconHue)));
        }

        // Add dynamic plugin categories
        if (currentTab != 2) {
            Sdk.get().loadCategories(this, rootNode, isSearching, false);
        }

        if (currentTab == 2) {
            Sdk.get().loadCategories(this, rootNode, isSearching, true);
        }

        // The collapsed-actions preference is read by position only: the character at index indx
        // drives the indx-th child of rootNode, whatever category that child happens to be. A "1"
        // opens the node, and any other character leaves it closed. Category nodes appear only
        // when they received entries, so after a search or a tab change the same character can
        // land on a different category. For example, with "101" and four nodes shown, the first
        // and third nodes open, the second stays closed, and the fourth lies past the end of the
        // string and stays closed.
        String collapsed = Pref.get().getCollapsedActions();
        int indx = 0;
        for (TreeItem<ActionInfo> item : rootNode.getChildren()) {
            // Nodes beyond the end of the preference string always start collapsed, even while
            // searching or on tab 2, because the search and tab overrides apply only inside this
            // branch.
            if (collapsed.length() > indx) {
                // indx is below the string's length here, so the one-character substring cannot
                // run past the end.
                boolean isChecked = collapsed.substring(indx, indx + 1).equalsIgnoreCase("1");

                // On tab 2, every node covered by the preference string opens, whatever its stored
                // character says.
                boolean shouldExpaned = isChecked || currentTab == 2;

                // A non-blank key opens every node covered by the preference string, so matching
                // entries are visible without expanding anything by hand.
                if (isSearching) {
                    // When searching expand nodes
                    shouldExpaned = true;
                }

                // The expansion state is set on each top-level node before entries are attached,
                // so it applies to the node itself, not to individual entries.
                item.setExpanded(shouldExpaned);
            } else {
                item.setExpanded(false);
            }

            indx++;
        }
        // The root is hidden but expanded explicitly, because the category nodes are its children.
        rootNode.setExpanded(true);

        // Add each action to the first matching cat
        for (ActionInfo action : actions) {
            // A TreeItem can have only one parent, so each entry gets its own fresh item, and the
            // inner loop stops after the first match.
            TreeItem<ActionInfo> actionItem = new TreeItem<>(action);

            for (TreeItem<ActionInfo> depNode : rootNode.getChildren()) {
                // The isCatNode test limits matches to category nodes among the top-level items.
                // Comparing ids alone would also accept any top-level item that shares the id.
                if (depNode.getValue().getCat() == action.getCat() && depNode.getValue().isCatNode()) {
                    // Attaching happens after expansion is restored. An opened node shows its
                    // entries as soon as the root is installed.
                    depNode.getChildren().add(actionItem);
                    break;
                }
            }
        }

        // The tree view is created on the first rebuild and afterwards only receives the new root,
        // so the same TreeView object stays in use.
        if (treeView == null) {
            treeView = new TreeView<>(rootNode);
        } else {
            treeView.setRoot(rootNode);
        }

        treeView.setShowRoot(false);
        // Preferred height is set on every rebuild along with the other view settings.
        treeView.setPrefHeight(5000);
        // The cell factory and the click handler are set again on every rebuild. Both setters
        // replace the previous value, so handlers do not accumulate.
        treeView.setCellFactory(this::createCell);

        treeView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Only click count 1 is handled. A double click first delivers a count-1 event,
                // which is handled, then a count-2 event, which is ignored. So a double click
                // starts an action at most once.
                if (mouseEvent.getClickCount() == 1) {
                    Node node = mouseEvent.getPickResult().getIntersectedNode();

                    boolean startAction = false;
                    // An action starts only when the click hit a Text node or a TreeCell with
                    // non-blank text. Clicks on empty rows, or on the expand arrow, hit other
                    // nodes and start nothing.
                    if (node instanceof Text) {
                        startAction = true;
                    } else if (node instanceof TreeCell && ((TreeCell) node).getText() != null && !((TreeCell) node).getText().trim().isEmpty()) {
                        startAction = true;
                    }

                    if (startAction) {
                        // Reads the selection rather than the picked node. The tree selects a row
                        // when the mouse is pressed, so by the time the click arrives, the
                        // selection holds the clicked row.
                        TreeItem<ActionInfo> item = treeView.getSelectionModel().getSelectedItem();
                        if (item != null) {
                            // Category nodes start nothing. Only entries reach startAddAction.
                            if (!item.getValue().isCatNode()) {
                                startAddAction(item.getValue());
                            }

                            // The selection is cleared after every handled click, whether on a
                            // category or an entry, so no row stays selected.
                            treeView.getSelectionModel().clearSelection();
                        }
                    }

                    // Runs on every single click, including clicks that started nothing or missed
                    // the rows entirely.
                    saveActionsState();
                }
            }
        });

        // The placeholder appears only when no entry at all was collected, built-in or plugin. It
        // is built with the same constructor form as the category nodes, and it is added after
        // entries were attached, so nothing is ever placed under it. It carries category id 1 and
        // the search icon.
        if (actions.size() == 0) {
            rootNode.getChildren().add(new TreeItem<>(new ActionInfo("No actions found...", 1, iconSearch)));
        }
    }

}
