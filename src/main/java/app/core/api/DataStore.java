/*
 * Caches the lists of scenes, profiles, sources and pages that arrive as events on the shared
 * PubSub bus, so callers can read the latest values through getters. The single instance registers
 * itself with the bus when it is built, and each @Subscribe handler replaces or refills one list
 * when its event type is posted. OBS scene events also rebuild a parallel list of names, and
 * XSplit messages of type TP001 are split into scene objects and names. The getters return the
 * stored list objects themselves, not copies.
 */
package app.core.api;

import app.core.localevents.PageListEvent;
import app.integrations.obs.ObsScene;
import app.integrations.obs.msg.ObsListOfProfilesAvailableEvent;
import app.integrations.obs.msg.ObsListOfSceneCollectionsAvailableEvent;
import app.integrations.obs.msg.ObsListOfScenesAvailableEvent;
import app.integrations.obs.msg.ObsListOfSourcesAvailableEvent;
import app.integrations.obs.msg.ObsSpecialSourcesAvailableEvent;
import app.integrations.slobs.SlobsDataObject;
import app.integrations.xsplit.XSplitScene;
import app.integrations.xsplit.msg.XSplitMessageReceivedEvent;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;

public class DataStore {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DataStore instance;
    private ArrayList<String> obsSceneStrings = new ArrayList<>();
    private ArrayList<ObsScene> obsScenes = new ArrayList<>();
    private ArrayList<String> obsProfiles = new ArrayList<>();
    private ArrayList<String> audioSources = new ArrayList<>();
    private ArrayList<String> obsSources = new ArrayList<>();
    private ArrayList<String> obsSceneSelections = new ArrayList<>();

    private ArrayList<SlobsDataObject> slobsScenes = new ArrayList<>();
    private ArrayList<String> slobsScenesStrings = new ArrayList<>();

    private ArrayList<XSplitScene> xsplitScenes = new ArrayList<>();
    private ArrayList<String> xsplitScenesNames = new ArrayList<>();

    private ArrayList<String> pages = new ArrayList<>();

    /**
     * Bus registration happens here, so events posted before the first getInstance call never
     * reach the store. The pages list is loaded once here and reloaded on each PageListEvent.
     */
    private DataStore() {
        PubSub.get().register(this);
        this.pages = ApiUtils.getPagesList();
    }

    public static DataStore getInstance() {
        if (DataStore.instance == null) {
            // The outer unsynchronized check skips locking once the instance exists. The inner
            // check stops two threads that both saw null from each constructing an instance and
            // registering it twice.
            synchronized (DataStore.class) {
                if (DataStore.instance == null) {
                    DataStore.instance = new DataStore();
                }
            }
        }

        return DataStore.instance;
    }

    @Subscribe
    public void onObsScenesAvailable(ObsListOfScenesAvailableEvent event){
        // The event's list is kept by reference, not copied. The names list is cleared and
        // refilled in the same order, so index i in both lists refers to the same scene.
        this.obsScenes = event.getScenes();
        this.obsSceneStrings.clear();
        for (ObsScene scene : event.getScenes()) {
            this.obsSceneStrings.add(scene.getName());
        }
    }

    @Subscribe
    public void onObsListOfProfilesAvailableEvent(ObsListOfProfilesAvailableEvent event){
        this.obsProfiles.clear();
        for (String profiles : event.getScenes()) {
            this.obsProfiles.add(profiles);
        }
    }

    /**
     * This overloads the scene handler's name. The bus dispatches by parameter type, so this one
     * runs only for special-source events and fills audioSources.
     */
    @Subscribe
    public void onObsScenesAvailable(ObsSpecialSourcesAvailableEvent event){
        this.audioSources.clear();
        for (String source : event.getSources()) {
            this.audioSources.add(source);
        }
    }

    @Subscribe
    public void onObsSourcesAvailable(ObsListOfSourcesAvailableEvent event){
        this.obsSources.clear();
        for (String source : event.getSources()) {
            this.obsSources.add(source);
        }
    }

    @Subscribe
    public void onObsSceneCollectionsAvailable(ObsListOfSceneCollectionsAvailableEvent event){
        this.obsSceneSelections.clear();
        for (String sc : event.getSceneCollections()) {
            this.obsSceneSelections.add(sc);
        }
    }

    @Subscribe
    public void onXSplitMessage(final XSplitMessageReceivedEvent event){
        System.out.println("PubSub event received: " + event.getMessageType() + " - " + event.getMessageBody());
        // Only TP001 messages carry a scene list. Other types are only printed.
        if (event.getMessageType().equals("TP001")) {
            final String msgBody = event.getMessageBody();

            // The body is split on the literal marker "(tp2)", with the parentheses escaped for
            // the regex. For example, "A(tp2)B" gives the raw strings "A" and "B", and each is
            // parsed by XSplitScene. An empty body still gives one empty string, so one scene is
            // added.
            final String[] rawscenes = msgBody.split("\\(tp2\\)");
            this.xsplitScenes.clear();
            this.xsplitScenesNames.clear();
            for (final String rawscene : rawscenes) {
                final XSplitScene scene = new XSplitScene(rawscene);
                this.xsplitScenes.add(scene);
                this.xsplitScenesNames.add(scene.getName());
            }
        }
    }

    @Subscribe
    private void fillPages(PageListEvent event){
        // Clearing first empties the old list object, so a caller still holding the earlier
        // reference from getPages sees it empty rather than stale.
        this.pages.clear();
        this.pages = ApiUtils.getPagesList();
    }

    public ArrayList<String> getObsScenesStrings() {
        return this.obsSceneStrings;
    }

    public ArrayList<ObsScene> getObsScenes() {
        return this.obsScenes;
    }

    public ArrayList<SlobsDataObject> getSlobsScenes() {
        return this.slobsScenes;
    }

    public ArrayList<String> getSlobsScenesStrings() {
        return this.slobsScenesStrings;
    }

    public ArrayList<String> getObsProfiles() {
        return obsProfiles;
    }

    public ArrayList<String> getObsAudioSources() {
        return audioSources;
    }

    public ArrayList<String> getObsSources() {
        return obsSources;
    }

    public ArrayList<String> getSceneSelections() {
        return obsSceneSelections;
    }

    public ArrayList<XSplitScene> getXsplitScenes() {
        return xsplitScenes;
    }

    /**
     * A linear search that ignores case and returns the first match. It returns null when no scene
     * matches.
     */
    public XSplitScene getXsplitSceneByName(String sceneName) {
        if (xsplitScenes != null) {
            for (XSplitScene scene : this.xsplitScenes) {
                if (scene.getName().equalsIgnoreCase(sceneName)) {
                    return scene;
                }
            }
        }
        return null;
    }

    public ArrayList<String> getXsplitScenesNames() {
        return xsplitScenesNames;
    }

    public ArrayList<String> getPages(){
        return this.pages;
    }
}
