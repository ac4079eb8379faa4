/*
 * Defines the built-in placeholder texts and turns them, with custom states and plugin variables,
 * into a JavaFX context menu for inserting placeholder codes. Each DynamicText constant pairs an
 * id, a display name looked up through Messages and the code string that gets inserted.
 * getDynamicCategoryCollection groups the entries into OBS, Twitch and date/time categories,
 * getDynamicTextCollection returns the same entries as one flat list, and createStateContextMenu
 * walks the categories to build submenus. Clicking any menu item passes that entry's code to the
 * TagOptionListener supplied by the caller, so the caller decides where the code goes.
 */
package app.core.dynamictext;

import app.core.states.States;
import app.core.states.customstates.CustomStateManager;
import app.core.views.MaxSizedContextMenu;
import app.frames.Messages;
import app.sdk.Plugin;
import app.sdk.PluginCategory;
import app.sdk.Sdk;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

public class DynamicTextCollection {


    /**
     * Each constant takes an id, a display name fetched through Messages when the class is
     * initialised, and the code text that replaces the placeholder; the code need not match the
     * id, as with "$obs_free_disc_space" for the Mb entry.
     */
    public static final DynamicText ObsCpu = new DynamicText("obs_cpu",
            Messages.getString("DynamicText.obs_cpu"),
            "$obs_cpu");
    public static final DynamicText ObsCpuNoDecimal = new DynamicText("obs_cpu_nodigits",
            Messages.getString("DynamicText.obs_cpu_nodecimals"),
            "$obs_cpu_nodigits");
    public static final DynamicText ObsFPS = new DynamicText("obs_fps",
            Messages.getString("DynamicText.obs_fps"),
            "$obs_fps");
    public static final DynamicText ObsFreeDiscSpaceGb = new DynamicText("obs_free_disc_space_gb",
            Messages.getString("DynamicText.obs_free_disc_space_gb"),
            "$obs_free_disc_space_gb");
    public static final DynamicText ObsFreeDiscSpaceMb = new DynamicText("obs_free_disc_space_mb",
            Messages.getString("DynamicText.obs_free_disc_space_mb"),
            "$obs_free_disc_space");
    public static final DynamicText ObsMemoryUsage = new DynamicText("obs_mem_usage",
            Messages.getString("DynamicText.obs_mem_usage"),
            "$obs_memory_usage");
    public static final DynamicText ObsStreamTime = new DynamicText("obs_stream_time",
            Messages.getString("DynamicText.obs_stream_time"),
            "$obs_stream_time");
    public static final DynamicText ObsStreamTimeFull = new DynamicText("obs_stream_time_full",
            Messages.getString("DynamicText.obs_stream_time_full"),
            "$obs_stream_time_full");
    public static final DynamicText ObsKbPerSec = new DynamicText("obs_kb_per_sec",
            Messages.getString("DynamicText.obs_kb_per_sec"),
            "$obs_kb_per_sec");
    public static final DynamicText ObsStrain = new DynamicText("obs_strain",
            Messages.getString("DynamicText.obs_strain"),
            "$obs_strain");
    public static final DynamicText ObsCurrentScene = new DynamicText("obs_current_scene",
            Messages.getString("DynamicText.obs_current_scene"),
            "$obs_current_scene");
    public static final DynamicText TwitchLastClipUrl = new DynamicText("twitch_last_clip_url",
            Messages.getString("DynamicText.twitch_last_clip_url"),
            "$twitch_last_clip_url");
    public static final DynamicText TwitchViewCount = new DynamicText("twitch_view_count",
            Messages.getString("DynamicText.twitch_view_count"),
            "$twitch_view_count");
    public static final DynamicText TwitchFollowerCount = new DynamicText("twitch_follow_count",
            Messages.getString("DynamicText.twitch_followers_count"),
            "$twitch_follow_count");
    public static final DynamicText TwitchChatterCount = new DynamicText("twitch_chatter_count",
            Messages.getString("DynamicText.twitch_chatters_count"),
            "$twitch_chatter_count");
    public static final DynamicText TwitchLastSub = new DynamicText("twitch_last_sub_count",
            Messages.getString("DynamicText.twitch_last_sub"),
            "$twitch_last_sub");
    public static final DynamicText TwitchLastReSub = new DynamicText("twitch_last_resub_count",
            Messages.getString("DynamicText.twitch_last_resub"),
            "$twitch_last_resub");
    public static final DynamicText TwitchLastChannelPointRedeemer = new DynamicText("twitch_channel_point_redeemer",
            Messages.getString("DynamicText.twitch_last_channel_redeemer"),
            "$twitch_last_channel_point_redeemer");
    public static final DynamicText TwitchLastChannelPointMessage = new DynamicText("twitch_channel_point_message",
            Messages.getString("DynamicText.twitch_last_channel_message"),
            "$twitch_last_channel_point_message");
    public static final DynamicText TwitchLastBitsPerson = new DynamicText("twitch_bits_person",
            Messages.getString("DynamicText.twitch_last_bits_person"),
            "$twitch_last_bits_person");
    public static final DynamicText TwitchLastBitsAmount = new DynamicText("twitch_bits_amount",
            Messages.getString("DynamicText.twitch_last_bits_amount"),
            "$twitch_last_bits_amount");
    /**
     * These three take their codes from the States enum rather than a literal string, so the
     * inserted code follows whatever that enum defines.
     */
    public static final DynamicText TwitchHostName = new DynamicText("twitch_host_name",
            Messages.getString("DynamicText.twitch_host_name"),
            States.TWITCH_HOST_NAME.code);
    public static final DynamicText TwitchRaidName = new DynamicText("twitch_raid_name",
            Messages.getString("DynamicText.twitch_raid_name"),
            States.TWITCH_RAID_NAME.code);
    public static final DynamicText TwitchRaidAmount = new DynamicText("twitch_raid_amount",
            Messages.getString("DynamicText.twitch_raid_amount"),
            States.TWITCH_RAID_AMOUNT.code);

    /**
     * Date and time codes sit in their own category, listed last in both collections.
     */
    public static final DynamicText Time24H = new DynamicText("datetime_time24h",
            Messages.getString("DynamicText.date_time_24h"), "$time_24h");
    public static final DynamicText Time12H = new DynamicText("datetime_time12h",
            Messages.getString("DynamicText.date_time_12h"), "$time_12h");
    public static final DynamicText Date = new DynamicText("datetime_date_numbers",
            Messages.getString("DynamicText.date_time_numbers"), "$date_numeric");
    public static final DynamicText DateReversed = new DynamicText("datetime_date_numbers",
            Messages.getString("DynamicText.date_time_numbers_reversed"), "$date_reversed_numeric");
    public static final DynamicText DateUs = new DynamicText("datetime_us_date_numbers",
            Messages.getString("DynamicText.date_time_numbers_us"), "$date_us_numeric");
    public static final DynamicText DateUsReversed = new DynamicText("datetime_us_date_numbers2",
            Messages.getString("DynamicText.date_time_numbers_us_reverse"), "$date_reverse_us_numeric");
    public static final DynamicText DateShort = new DynamicText("datetime_date_short",
            Messages.getString("DynamicText.date_time_short"), "$date_short");
    public static final DynamicText DateLong = new DynamicText("datetime_date_long",
            Messages.getString("DynamicText.date_time_long"), "$date_long");

    /**
     * Builds a fresh list on every call with three categories in a fixed order: OBS with 11
     * entries, Twitch with 13 named entries plus 10 chat entries, and Date & Time with 8. The
     * display order of the context menu follows this order.
     */
    public static ArrayList<DynamicTextCategory> getDynamicCategoryCollection() {
        ArrayList<DynamicTextCategory> catList = new ArrayList<>();

        DynamicTextCategory obsCat = new DynamicTextCategory("OBS");
        obsCat.add(ObsCpu);
        obsCat.add(ObsCpuNoDecimal);
        obsCat.add(ObsFPS);
        obsCat.add(ObsFreeDiscSpaceGb);
        obsCat.add(ObsFreeDiscSpaceMb);
        obsCat.add(ObsMemoryUsage);
        obsCat.add(ObsStreamTime);
        obsCat.add(ObsStreamTimeFull);
        obsCat.add(ObsKbPerSec);
        obsCat.add(ObsStrain);
        obsCat.add(ObsCurrentScene);
        catList.add(obsCat);

        DynamicTextCategory twitchCat = new DynamicTextCategory("Twitch");
        twitchCat.add(TwitchLastClipUrl);
        twitchCat.add(TwitchViewCount);
        twitchCat.add(TwitchFollowerCount);
        twitchCat.add(TwitchChatterCount);
        twitchCat.add(TwitchLastSub);
        twitchCat.add(TwitchLastReSub);
        twitchCat.add(TwitchLastChannelPointRedeemer);
        twitchCat.add(TwitchLastChannelPointMessage);
        twitchCat.add(TwitchLastBitsPerson);
        twitchCat.add(TwitchLastBitsAmount);
        twitchCat.add(TwitchHostName);
        twitchCat.add(TwitchRaidName);
        twitchCat.add(TwitchRaidAmount);
        // Adds 10 entries, a message and a sender for each i from 0 to 4; for i = 2 the codes are
        // "${twitch-chat2}" and "${twitch-sender2}", and the display name is the localized prefix
        // followed by 2. These objects are new on each call, unlike the shared constants above.
        for (int i = 0; i < 5; i++) {
            twitchCat.add(new DynamicText("twitch_chat_message_" + i,
                    Messages.getString("DynamicText.twitch_chat_message_prefix") + i,
                    "${twitch-chat" + i + "}"));

            twitchCat.add(new DynamicText("twitch_chat_sender_" + i,
                    Messages.getString("DynamicText.twitch_chat_sender_prefix") + i,
                    "${twitch-sender" + i + "}"));
        }
        catList.add(twitchCat);

        DynamicTextCategory timeCat = new DynamicTextCategory("Date & Time");
        timeCat.add(Time24H);
        timeCat.add(Time12H);
        timeCat.add(Date);
        timeCat.add(DateReversed);
        timeCat.add(DateUs);
        timeCat.add(DateUsReversed);
        timeCat.add(DateShort);
        timeCat.add(DateLong);
        catList.add(timeCat);

        return catList;
    }

    /**
     * Returns the same 42 entries as the categories, in the same order, but flat; a new built-in
     * entry has to be added here and in getDynamicCategoryCollection to appear in both.
     */
    public static ArrayList<DynamicText> getDynamicTextCollection() {
        ArrayList<DynamicText> dynamicTextCollection = new ArrayList<>();
        dynamicTextCollection.add(ObsCpu);
        dynamicTextCollection.add(ObsCpuNoDecimal);
        dynamicTextCollection.add(ObsFPS);
        dynamicTextCollection.add(ObsFreeDiscSpaceGb);
        dynamicTextCollection.add(ObsFreeDiscSpaceMb);
        dynamicTextCollection.add(ObsMemoryUsage);
        dynamicTextCollection.add(ObsStreamTime);
        dynamicTextCollection.add(ObsStreamTimeFull);
        dynamicTextCollection.add(ObsKbPerSec);
        dynamicTextCollection.add(ObsStrain);
        dynamicTextCollection.add(ObsCurrentScene);
        dynamicTextCollection.add(TwitchLastClipUrl);
        dynamicTextCollection.add(TwitchViewCount);
        dynamicTextCollection.add(TwitchFollowerCount);
        dynamicTextCollection.add(TwitchChatterCount);
        dynamicTextCollection.add(TwitchLastSub);
        dynamicTextCollection.add(TwitchLastReSub);
        dynamicTextCollection.add(TwitchLastChannelPointRedeemer);
        dynamicTextCollection.add(TwitchLastChannelPointMessage);
        dynamicTextCollection.add(TwitchLastBitsPerson);
        dynamicTextCollection.add(TwitchLastBitsAmount);
        dynamicTextCollection.add(TwitchHostName);
        dynamicTextCollection.add(TwitchRaidName);
        dynamicTextCollection.add(TwitchRaidAmount);

        // Same chat loop as in the category list, again creating new objects on each call.
        for (int i = 0; i < 5; i++) {
            dynamicTextCollection.add(new DynamicText("twitch_chat_message_" + i,
                    Messages.getString("DynamicText.twitch_chat_message_prefix") + i,
                    "${twitch-chat" + i + "}"));

            dynamicTextCollection.add(new DynamicText("twitch_chat_sender_" + i,
                    Messages.getString("DynamicText.twitch_chat_sender_prefix") + i,
                    "${twitch-sender" + i + "}"));
        }

        dynamicTextCollection.add(Time24H);
        dynamicTextCollection.add(Time12H);
        dynamicTextCollection.add(Date);
        dynamicTextCollection.add(DateReversed);
        dynamicTextCollection.add(DateUs);
        dynamicTextCollection.add(DateUsReversed);
        dynamicTextCollection.add(DateShort);
        dynamicTextCollection.add(DateLong);

        return dynamicTextCollection;
    }

    /**
     * Builds the menu in three sections, each opened by a disabled upper-case title item that
     * serves as a header: built-in texts, custom states, then plugin texts. The listener is
     * captured by every item's handler, so it must stay usable for as long as the menu is shown.
     */
    public static ContextMenu createStateContextMenu(TagOptionListener listener) {
        MaxSizedContextMenu popup = new MaxSizedContextMenu();
        // Limits how tall the popup may grow to 500.
        popup.setMaxHeight(500);

        {
            MenuItem internalTagTitle = new MenuItem();
            internalTagTitle.setText(Messages.getString("TextFieldWithTag.title_internal_dynamic_text").toUpperCase());
            internalTagTitle.setDisable(true);
            popup.getItems().add(internalTagTitle);

            // One submenu per category, named by the category and filled with one item per entry.
            for (DynamicTextCategory cat : DynamicTextCollection.getDynamicCategoryCollection()) {
                Menu catMenu = new Menu(cat.getName());

                for (final DynamicText dynamicText : cat.getDynamicTexts()) {
                    final MenuItem stateMenuItem = new MenuItem();
                    stateMenuItem.setText(dynamicText.getPrettyName());
                    // Each handler captures its own final dynamicText, so a click reports the code
                    // of the item clicked and not of the last one built.
                    stateMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            listener.onClickedOption(dynamicText.getCode());
                        }
                    });

                    catMenu.getItems().add(stateMenuItem);
                }

                popup.getItems().add(catMenu);
            }
        }

        {
            // The whole custom states section, header included, is skipped when no custom state
            // exists.
            if (CustomStateManager.getInstance().getStates().size() > 0) {
                MenuItem externalTagTitle = new MenuItem();
                externalTagTitle.setText(Messages.getString("TextFieldWithTag.title_custom_states_dynamic_text").toUpperCase());
                externalTagTitle.setDisable(true);
                popup.getItems().add(externalTagTitle);

                Menu statesMenu = new Menu(Messages.getString("MainStage.title_global_states"));
                for (final DynamicText dynamicText : CustomStateManager.getInstance().getStatesAsDynamicTexts()) {
                    final MenuItem stateMenuItem = new MenuItem();
                    stateMenuItem.setText(dynamicText.getPrettyName());
                    stateMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            listener.onClickedOption(dynamicText.getCode());
                        }
                    });

                    statesMenu.getItems().add(stateMenuItem);
                }

                popup.getItems().add(statesMenu);
            }
        }

        {
            // The plugin header appears only when the SDK reports a non-null, non-empty variable
            // list.
            ArrayList<DynamicText> pluginVariables = Sdk.get().getVariables();

            if (pluginVariables != null && pluginVariables.size() > 0) {
                MenuItem externalTagTitle = new MenuItem();
                externalTagTitle.setText(Messages.getString("TextFieldWithTag.title_external_dynamic_text").toUpperCase());
                externalTagTitle.setDisable(true);
                popup.getItems().add(externalTagTitle);
            }

            // The plugin submenus are built whether or not the header above was added, depending
            // only on each plugin's own text count.
            ArrayList<Plugin> plugins = Sdk.get().getPlugins();
            for (Plugin plugin : plugins) {
                // A plugin with a text count of zero gets no submenu at all.
                if (plugin.getDynamicTextCount() > 0) {
                    Menu plugMenu = new Menu();
                    plugMenu.setText(plugin.getName());


                    for (PluginCategory cat : plugin.getCategories()) {
                        ArrayList<DynamicText> pluginDynamicTexts = cat.getDynamicTexts();
                        // Categories without texts are skipped, so empty submenus never appear
                        // under a plugin.
                        if (pluginDynamicTexts.size() > 0) {
                            Menu catMenu = new Menu();
                            catMenu.setText(cat.getName());
                            plugMenu.getItems().add(catMenu);
                            for (final DynamicText dyn : pluginDynamicTexts) {
                                final MenuItem stateMenuItem = new MenuItem();
                                stateMenuItem.setText(dyn.getPrettyName());
                                stateMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                                    @Override
                                    public void handle(ActionEvent event) {
                                        listener.onClickedOption(dyn.getCode());
                                    }
                                });

                                catMenu.getItems().add(stateMenuItem);
                            }
                        }
                    }

                    // Variables the plugin created are added straight to the plugin's submenu,
                    // after its category submenus.
                    for (final DynamicText dyn : plugin.getDynamicCreatedVariables()) {
                        final MenuItem stateMenuItem = new MenuItem();
                        stateMenuItem.setText(dyn.getPrettyName());
                        stateMenuItem.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                listener.onClickedOption(dyn.getCode());
                            }
                        });

                        plugMenu.getItems().add(stateMenuItem);

                    }

                    popup.getItems().add(plugMenu);
                }
            }
        }

        return popup;
    }

    /**
     * Callback the caller supplies to receive the code string of the entry the user clicked.
     */
    public interface TagOptionListener {
        void onClickedOption(String code);
    }
}
