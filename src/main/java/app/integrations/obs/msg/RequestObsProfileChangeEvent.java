/*
 * Holds one profile name from the constructor; the getter that returns it is named getSceneName.
 */
package app.integrations.obs.msg;

public class RequestObsProfileChangeEvent {
    private String profileName;

    public RequestObsProfileChangeEvent(String profile) {
        this.profileName = profile;
    }

    public String getSceneName() {
        return this.profileName;
    }
}
