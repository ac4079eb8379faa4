/*
 * Wraps a list of source names in a type distinct from the plain sources event, stored and
 * returned by reference.
 */
package app.integrations.obs.msg;

public class ObsSpecialSourcesAvailableEvent {
    private java.util.ArrayList<String> sources;

    public ObsSpecialSourcesAvailableEvent(java.util.ArrayList<String> sources) {
        this.sources = sources;
    }

    public java.util.ArrayList<String> getSources() {
        return this.sources;
    }
}
