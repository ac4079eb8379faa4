/*
 * Carries a scene, a source and a float volume, given in that order to the constructor and read
 * back through getters only.
 */
package app.integrations.obs.msg;

public class RequestObsSetSourceVolumeEvent {
    /**
     * Returned by getVolume and stored exactly as passed, with no range check.
     */
    private float volumePercentage;
    private String scene;
    private String source;

    public RequestObsSetSourceVolumeEvent(String scene, String source, float volumePercentage) {
        this.volumePercentage = volumePercentage;
        this.source = source;
        this.scene = scene;
    }

    public float getVolume() {
        return this.volumePercentage;
    }

    public String getScene() {
        return this.scene;
    }

    public String getSource() {
        return this.source;
    }
}
