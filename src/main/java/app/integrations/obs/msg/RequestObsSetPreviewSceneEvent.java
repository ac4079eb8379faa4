package app.integrations.obs.msg;

/**
 * Asks OBS to show this scene in the preview of studio mode.
 */
public class RequestObsSetPreviewSceneEvent {
	private String sceneName;

	public RequestObsSetPreviewSceneEvent(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getSceneName() {
		return sceneName;
	}
}
