/*
 * Wraps a list of scene collection names, keeping and returning the caller's list itself rather
 * than a copy.
 */
package app.integrations.obs.msg;

public class ObsListOfSceneCollectionsAvailableEvent {
    private java.util.ArrayList<String> sceneCollections;

    public ObsListOfSceneCollectionsAvailableEvent(java.util.ArrayList<String> list) {
        sceneCollections = list;
    }

    public java.util.ArrayList<String> getSceneCollections() {
        return sceneCollections;
    }
}
