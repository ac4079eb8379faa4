/*
 * Wraps a list of source names; the empty default list is replaced by whatever the constructor
 * receives.
 */
package app.integrations.obs.msg;

public class ObsListOfSourcesAvailableEvent {
    java.util.ArrayList<String> sources = new java.util.ArrayList<>();

    public ObsListOfSourcesAvailableEvent(java.util.ArrayList<String> sources) {
        this.sources = sources;
    }

    public java.util.ArrayList<String> getSources() {
        return this.sources;
    }
}
