/*
 * Wraps a list of ObsScene objects; the caller's list is stored and returned as is, so later
 * changes to it show through.
 */
package app.integrations.obs.msg;

public class ObsListOfScenesAvailableEvent {
    private java.util.ArrayList<app.integrations.obs.ObsScene> scenes;

    public ObsListOfScenesAvailableEvent(java.util.ArrayList<app.integrations.obs.ObsScene> listOfScenes) {
        scenes = listOfScenes;
    }

    public java.util.ArrayList<app.integrations.obs.ObsScene> getScenes() {
        return this.scenes;
    }
}
