/*
 * Wraps a list of profile names; getScenes returns that same list reference, not a copy.
 */
package app.integrations.obs.msg;

public class ObsListOfProfilesAvailableEvent {
    private java.util.ArrayList<String> profiles;

    public ObsListOfProfilesAvailableEvent(java.util.ArrayList<String> listOfProfiles) {
        profiles = listOfProfiles;
    }

    public java.util.ArrayList<String> getScenes() {
        return profiles;
    }
}
