/*
 * Holds a scene name and a source name, both set once by the constructor and exposed only through
 * getters.
 */
package app.integrations.obs.msg;

public class RequestSourceToggleEvent {
    private String sceneName;
    private String sourceName;

    public RequestSourceToggleEvent(String sceneName, String sourceName) {
        this.sceneName = sceneName;
        this.sourceName = sourceName;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getSourceName() {
        return sourceName;
    }
}
