/*
 * Carries one scene collection name; it is set only by the constructor and is null if null is
 * passed.
 */
package app.integrations.obs.msg;

public class RequestObsSceneCollectionChangeEvent {
    private String sceneCollection;

    public RequestObsSceneCollectionChangeEvent(String sceneCollection) {
        this.sceneCollection = sceneCollection;
    }

    public String getSceneCollection() {
        return this.sceneCollection;
    }
}
