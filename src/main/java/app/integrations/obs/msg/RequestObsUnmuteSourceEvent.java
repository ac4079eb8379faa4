/*
 * Holds a scene name and a source name set at construction; both are Strings, so the scene, source
 * argument order matters.
 */
package app.integrations.obs.msg;

public class RequestObsUnmuteSourceEvent {
    private String sceneName;
    private String sourceName;

    public RequestObsUnmuteSourceEvent(String sceneName, String sourceName) {
        this.sceneName = sceneName;
        this.sourceName = sourceName;
    }

    public String getSceneName() {
        return this.sceneName;
    }

    public String getSourceName() {
        return this.sourceName;
    }
}
