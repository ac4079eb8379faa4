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
import app.integrations.xsplit.actions.XSplitRecordingAction;
import app.integrations.xsplit.actions.XSplitStartBroadcastAction;
import app.integrations.xsplit.actions.XSplitStopBroadcastAction;
import app.integrations.xsplit.actions.XSplitToggleMuteMicAction;
import app.integrations.xsplit.actions.XSplitToggleMuteVolumeAction;
import app.integrations.xsplit.events.XSplitOnSceneChangeEvent;
import app.integrations.xsplit.frames.AddXSplitSceneSelectionStage;
import app.integrations.xsplit.frames.AddXSplitSourceToggleStage;
import app.os.macos.AddAppleSpecialActionStage;
import app.os.windows.WinLockComputerAction;
import app.os.windows.WinShutdownAction;
import app.sdk.PluginVisualsChangeAction;
import app.sdk.Sdk;
import app.upgrades.stages.AddChangeGraphicsUpgradeSettingsStage;
import app.upgrades.stages.AddChangeGuPageSettingsStage;
import app.utils.OSUtils;
import java.util.ArrayList;

/**
 * Flow editor window. Its main job here is to build the list of actions and events offered to the
 * user. Each entry is one ActionInfo holding a localized label, a category id and the class to
 * open or run, and the list is filtered by profile, operating system and search text.
 */
public class FlowEditorStage extends TPStage {
    /**
     * This list is never read or written by getCategoriesAndActionsWithProfile. The parameter of
     * that method is also named actions and hides this field inside it, so every entry built there
     * goes into the caller's list.
     */
    private ArrayList<ActionInfo> actions = new ArrayList<>();

    // Builds the list of flow actions and events offered in the editor, filtered by profile and search text.
    private void getCategoriesAndActionsWithProfile(int showProfile, ArrayList<ActionInfo> actions, ArrayList<Integer> categoriesToShow, boolean isSearching, String searchKey) {
        // Start/run
        if (OSUtils.isWindowsOs()) {
            // Every shouldShow call below checks showProfile against the listed values, and 0 is
            // in every list for built-in entries. The sets used are (0,1,4,5) for most actions,
            // (0,1,2,4,5) for some that also reach profile 2, (0,4) or (0,2,4) for button and
            // visual entries, (0,3) for most events, and (0) alone for a few events. Adding an
            // entry means choosing one of these sets on purpose. Left out of a list, the entry
            // disappears from that profile.
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                // Rule used by every entry below: with no search, the entry is always offered.
                // While searching, it is offered when the lowercased label or the lowercased
                // category name contains searchKey. Matching is by substring, so a key of "url"
                // matches a label such as "Open URL" ("open url" contains "url"). Because only the
                // label side is lowercased, searchKey must already be lowercase: "URL" never
                // matches anything. An empty searchKey matches every entry, since
                // String.contains("") is always true. A null searchKey while searching throws
                // NullPointerException from contains. The category check means typing part of a
                // category name brings back that whole category. toLowerCase() with no Locale
                // follows the default locale, so the caller should lowercase the key the same way
                // or some letters may not match. The inner isSearching test repeats what the left
                // side of || already settled, so the condition is the same as !isSearching ||
                // labelMatch || categoryMatch.
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_application").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    // addCat runs once for every entry that passes the filters, so the same
                    // category id is passed many times in one build. In every block the id given
                    // to addCat equals the id given to the ActionInfo (here 1). Keep them paired
                    // when moving an entry between categories.
                    addCat(categoriesToShow, 1);
                    ActionInfo actionRunApplication= new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_application"), 1, StartApplicationAction.class);
                    // All three Windows start entries use StartApplicationAction under category 1.
                    // The argument array is the only thing that tells them apart: 1 for the
                    // application entry, 2 for batch and 3 for link. The same class is reused, so
                    // changing one of these numbers changes which mode that entry opens with.
                    actionRunApplication.setArguments(new Object[]{1});
                    actions.add(actionRunApplication);
                }
            }
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                // Batch start uses argument 2 on the same action as the application entry. Only
                // the argument and the label separate them.
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_batch").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    ActionInfo actionRunBatch = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_batch"), 1, StartApplicationAction.class);
                    actionRunBatch.setArguments(new Object[]{2});
                    actions.add(actionRunBatch);
                }
            }
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                // Link start uses argument 3. Like the other start entries, it matches on
                // ActionCat.run.
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_link").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    ActionInfo actionRunShortcut = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_link"), 1, StartApplicationAction.class);
                    actionRunShortcut.setArguments(new Object[]{3});
                    actions.add(actionRunShortcut);
                }
            }
        } else {
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                // The non-Windows start entries use the same label keys and search names as the
                // Windows ones, but a different argument range.
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_application").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    ActionInfo actionRunApplication = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_application"), 1, StartApplicationAction.class);
                    // The label matches the Windows start-application entry, but the argument is
                    // 11, not 1. Any code that reads this argument must accept both numbering
                    // sets, because the value depends on the operating system the editor is
                    // running on.
                    actionRunApplication.setArguments(new Object[]{11});
                    actions.add(actionRunApplication);
                }
            }
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_start_sh").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 1);
                    ActionInfo actionRunSH = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_start_sh"), 1, StartApplicationAction.class);
                    // Shell-script start on non-Windows systems. It uses argument 12 on the same
                    // StartApplicationAction as the entry above, so 11 and 12 must stay distinct.
                    actionRunSH.setArguments(new Object[]{12});
                    actions.add(actionRunSH);
                }
            }
        }

        // Open file and open folder have no OS check, so they are offered on every system, unlike
        // the start and script entries around them.
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_open_file").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 1);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_open_file"), 1, OpenFileAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_open_folder").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.run").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 1);
                // This entry points at a stage class rather than an action class. ActionInfo
                // receives either kind the same way.
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_open_folder"), 1, AddOpenFolderActionStage.class));
            }
        }

        // PowerShell is offered only on Windows. The else branch covers every non-Windows system,
        // not just macOS, so the AppleScript entry is listed on any system where isWindowsOs is
        // false.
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
            // Navigation uses category 2 and matches on ActionCat.nav.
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
            // Input entries use category 3. Type text and mouse click have no OS check, and the
            // key press entries depend on the OS.
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_type_text").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.input").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 3);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_type_text"), 3, WriteTextAction.class));
            }
        }

        // Both branches add the same AddKeyPressActionStage under category 3. The only difference
        // is that on macOS profile 2 is also included. On any other system this entry is missing
        // from profile 2.
        if (OSUtils.isMacOs()) {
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

        // Windows only. The v2 key press includes profile 2 but the hold key press does not, so on
        // Windows profile 2 gets v2 while other profiles get both.
        if (OSUtils.isWindowsOs()) {
            if (shouldShow(showProfile, 0, 1, 2, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_key_press_v2").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.input").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 3);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_key_press_v2"), 3,  AddKeyPressActionV2Stage.class));
                }
            }
            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_hold_key_press").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.input").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 3);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_hold_key_press"), 3,  AddHoldKeyPressActionStage.class));
                }
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            // Mouse click has no OS check, so category 3 always gets at least this entry and type
            // text, if they pass search.
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_mouse_click").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.input").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 3);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_mouse_click"), 3,  AddMouseClickActionStage.class));
            }
        }

        // Utility
        if (OSUtils.isWindowsOs()) {
            // Lock and shutdown exist only on Windows and use category 5. On other systems
            // category 5 is still reached through the clipboard and event-switch entries that
            // follow, which have no OS check.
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
            // Copying an image or a file to the clipboard is offered on every system under utility
            // category 5.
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
            // The event on/off switch is an action, not an event. It passes no event flag and uses
            // (0,1,4,5).
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_switch_event_on_off").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.utility").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 5);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_switch_event_on_off"), 5, SwitchEventOnOffAction.class));
            }
        }

        // Logic
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            // Logic entries use category 12. Entries from the states section also join this
            // category when they pass 12.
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
                // The file condition is listed under logic (12), not under the file category (16).
                // Searching the file category name does not find it.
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
            // Set, toggle and set-other button state are limited to profiles 0 and 4. The
            // custom-state entries that follow, under the same category 17, use (0,1,4,5).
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
            // From here the custom-state entries share category 17 and the ActionCat.states search
            // name with the button-state entries above.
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
            // Placed among the state entries, but it belongs to category 12 and matches on
            // ActionCat.logic. The category follows the id passed, not the position in the list.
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
            // An event listed under the states category (17) and only for profile 0. It is not
            // offered in profile 3, where most events appear.
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_button_state_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_button_state_change"), 17, OnButtonChangeEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0)) {
            // Profile 0 only, in category 12. The trailing true is the same flag the other event
            // entries pass.
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_auto_text_updater").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.logic").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 12);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_auto_text_updater"), 12, AutoUpdaterEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_custom_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                ActionInfo onCustomState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_custom_state"), 17, OnStateAwarenessChangedEvent.class, true);
                // The argument is the String "-1", not an int. The custom-state and plugin-state
                // entries below share OnStateAwarenessChangedEvent and differ only by this value.
                // Anything comparing the argument must compare strings.
                onCustomState.setArguments(new Object[]{"-1"});
                actions.add(onCustomState);
            }
        }

        if (shouldShow(showProfile, 0, 3)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_plugin_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.states").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 17);
                ActionInfo onPluginState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_plugin_state"), 17, OnStateAwarenessChangedEvent.class, true);
                // Same event class and category as the custom-state entry, told apart only by the
                // String "-2". Keep the two values different, or both menu items will create the
                // same event.
                onPluginState.setArguments(new Object[]{"-2"});
                actions.add(onPluginState);
            }
        }

        // Visuals
        if (shouldShow(showProfile, 0, 2, 4)) {
            // The three visuals stages include profile 2 but not 1 or 5. The plugin-state visuals
            // entry uses (0,4), and the comment item uses (0,1,4,5), so category 13 spans several
            // profile sets.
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
            // Points at PluginVisualsChangeAction from the sdk package but is listed as a built-in
            // entry. It is not loaded through Sdk.get() below.
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_Change_button_visuals_by_plugin_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.visuals").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 13);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_Change_button_visuals_by_plugin_state"), 13, PluginVisualsChangeAction.class));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_Comment_item").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.visuals").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 13);
                // The comment item sits in the visuals category (13), so searching the visuals
                // category name also returns it.
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_Comment_item"), 13, CommentAction.class));
            }
        }

        // Media
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            // Play and stop audio have no OS check and use media category 4, ahead of the
            // OS-specific media entries.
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

        // Text to speech and the Apple functions are listed only on macOS. The else branch, with
        // Windows audio sources and the Spotify controls, runs on every system that is not macOS,
        // including systems that are not Windows either.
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
            // The three Windows audio-source entries include profile 2, unlike the Spotify play,
            // stop, next, previous and mute entries below, which use (0,1,4,5).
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
                // Spotify entries take their labels and search text from the Action.media_ keys,
                // not from TouchObjectFrame.MenuItem_. Search matches whatever those keys resolve
                // to.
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

            // Volume up and volume down include profile 2, but the mute entry below does not. This
            // split is kept inside the Spotify group.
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
            // Every OBS action and event uses category 6 and matches on ActionCat.obs. The OBS
            // group has no OS check, unlike XSplit and Streamlabs OBS.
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

        // Source visibility, the two filter entries, toggle mute and increase/decrease volume
        // include profile 2. The other OBS actions use (0,1,4,5).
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
            // The OBS media entries take their labels from ObsAction.title_ keys. Both the
            // displayed label and the search text come from those keys.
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
            // OBS event entries use (0,3), except the CPU and source-to-icon entries, which are
            // profile 0 only.
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_recording_state").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                ActionInfo onRecordingStateStatus = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_recording_state"), 6, OnStateChangeEvent.class, true);
                // The three OBS state events below pass their state id as a string literal. Unlike
                // the replay-buffer entry further down, which reads
                // States.STATE_OBS_REPLAY_BUFFER_STATES.id, nothing at compile time checks these
                // names. A typo or rename on either side only fails at run time.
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

        // A stage class passed with the event flag true, and offered only in profile 0.
        if (shouldShow(showProfile, 0)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_cpu_change_change_text").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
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
                // Reuses OnStateAwarenessChangedEvent, the class behind the custom-state and
                // plugin-state entries, and selects the state through a States constant. The id is
                // read when the list is built, so it reflects States at that moment.
                onReplayStatus.setArguments(new Object[]{States.STATE_OBS_REPLAY_BUFFER_STATES.id});
                actions.add(onReplayStatus);
            }
        }

        // Profile 0 only, like the CPU entry above. In profile 3 the OBS category shows every
        // other OBS event but not these two.
        if (shouldShow(showProfile, 0)) {
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_to_icon").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.obs").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 6);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_to_icon"), 6, OnSourceOutputToIconEvent.class, true));
            }
        }

        // XSplit
        if (OSUtils.isWindowsOs()) {
            // The whole XSplit group, actions and its scene-change event, is skipped on systems
            // other than Windows. Category 8 then gets no entries.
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
                    // XSplitStartBroadcastAction serves Twitch, YouTube and Facebook. The plain
                    // string argument picks the target. The matching stop entry must pass the
                    // exact same string, including case, e.g. "YouTube" for both start and stop.
                    broadcastTwitch.setArguments(new Object[]{"Twitch"});
                    actions.add(broadcastTwitch);
                }
            }

            if (shouldShow(showProfile, 0, 1, 4, 5)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_stop_twitch_broadcast").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    ActionInfo broadcastStopTwitch = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_stop_twitch_broadcast"), 8, XSplitStopBroadcastAction.class);
                    // Must equal the string given to the Twitch start entry above, so that start
                    // and stop address the same target.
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

            // The XSplit scene-change event follows the general event rule (0,3), inside the
            // Windows-only block.
            if (shouldShow(showProfile, 0, 3)) {
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_xsplit_on_scene_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.xsplit").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 8);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_xsplit_on_scene_change"), 8, XSplitOnSceneChangeEvent.class, true));
                }
            }
        }

        // Streamlabs OBS
        if (OSUtils.isWindowsOs()) {
            // The Streamlabs OBS group uses category 7 and is listed only on Windows, like XSplit.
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
                // Streamlabs OBS events use (0,3). The recording and streaming entries reuse
                // OnStateAwarenessChangedEvent, while this one has its own class.
                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_change"), 7, OnSlobsSceneSelected.class, true));
                }
            }

            // Recording-state event for Streamlabs OBS. It is selected by the
            // States.STATE_SLOBS_RECORDING id passed below, not by its class.
            if (shouldShow(showProfile, 0, 3)) {

                if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_slobs_on_recording_state_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.slobs").toLowerCase().contains(searchKey)))) {
                    addCat(categoriesToShow, 7);
                    ActionInfo onSlobsRecordingState = new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_recording_state_change"), 7, OnStateAwarenessChangedEvent.class, true);
                    // Same pattern as the OBS replay-buffer entry: the generic state-awareness
                    // event is pinned to one state through its id. Only the recording id and the
                    // streaming id separate this entry from the one that follows.
                    onSlobsRecordingState.setArguments(new Object[]{States.STATE_SLOBS_RECORDING.id});
                    actions.add(onSlobsRecordingState);
                }
            }

            if (shouldShow(showProfile, 0, 3)) {
                // Streaming-state event. It must keep a different States id from the recording
                // entry above, or both menu items configure the same event.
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
                    // A stage class with the event flag true, like the OBS CPU entry, but offered
                    // in profile 3 as well.
                    actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_slobs_on_scene_item_visibility"), 7, AddSlobsSourceVisibilityEventStage.class, true));
                }
            }
        }

        // Twitter
        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            // The Twitter entries use category 10 and have no OS check.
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
            // The Twitch actions use category 11 and (0,1,4,5). The Twitch events further down
            // share the category but use (0,3).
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
            // Setting the game name and the channel status are separate entries with separate
            // classes and labels, both in category 11.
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
            // The four chat-mode entries each use a class named for turning the mode on, paired
            // with a label key named for changing it.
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
            // All six Twitch events use the event flag and (0,3), so in profile 3 the Twitch
            // category shows only these events.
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
            // The HTTP GET, POST and PUT entries use category 14, and each opens a stage class.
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
            // Turning a light on or off is the only Hue entry that includes profile 2. The other
            // Hue entries use (0,1,4,5).
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_turn_light_on_off").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.philips_hue").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 15);
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_turn_light_on_off"), 15, AddHueSourceOnOffActionStage.class));
            }
        }

        // The rest of the Hue group, category 15, has no OS check.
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
            // File actions use category 16 and match on ActionCat.file. The on-file-change event
            // further down shares the category.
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
                // Reading a file into a state sits in the file category (16), not in the states
                // category (17).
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
            // File-change event, offered in profiles 0 and 3 like the other events.
            if (!isSearching || (isSearching && (Messages.getString("TouchObjectFrame.MenuItem_on_file_change").toLowerCase().contains(searchKey) || Messages.getString("ActionCat.file").toLowerCase().contains(searchKey)))) {
                addCat(categoriesToShow, 16);
                // This is the only entry built with the five-argument ActionInfo constructor. It
                // carries the literal "File I/O" between the category id and the class. Unlike the
                // label, that string is not localized through Messages.
                actions.add(new ActionInfo(Messages.getString("TouchObjectFrame.MenuItem_on_file_change"), 16, "File I/O", OnFileChangesEvent.class, true));
            }
        }

        if (shouldShow(showProfile, 0, 1, 4, 5)) {
            // Plugin actions from the Sdk are appended only after every built-in entry, so they
            // always come last in the list. They get the same search flag and key.
            // categoriesToShow is not passed to loadActions, so no category id is registered at
            // this point for plugin entries. The profile set here matches the one most built-in
            // actions use (0, 1, 4, 5), so profiles 2 and 3 receive no plugin actions.
            Sdk.get().loadActions(actions, isSearching, searchKey, false);
        }

        if (shouldShow(showProfile, 3)) {
            // Plugin events are loaded only for profile 3, which is the reverse of the call above.
            // Profile 0 lists every built-in event but no plugin events, and profile 3 lists
            // plugin events but no plugin actions. No trailing boolean is passed here, unlike
            // loadActions.
            Sdk.get().loadEvents(actions, isSearching, searchKey);
        }
    }
}
