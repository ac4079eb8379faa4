/*
 * Carries a single scene name, set at construction, since the class offers no setter.
 */
package app.integrations.obs.msg;

public class RequestObsSceneChangeEvent {
    private String sceneName;

    public RequestObsSceneChangeEvent(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSceneName() {
        return this.sceneName;
    }
}
