/*
 * Carries a source name and a float volume delta and has no setters; the constructor takes the
 * source first, then the delta.
 */
package app.integrations.obs.msg;

public class RequestObsDecreaseSourceVolumeEvent {
    private float volumeDelta;
    private String source;

    public RequestObsDecreaseSourceVolumeEvent(String source, float volumeDelta) {
        this.volumeDelta = volumeDelta;
        this.source = source;
    }

    public float getVolumeDelta() {
        return this.volumeDelta;
    }

    public String getSource() {
        return this.source;
    }
}
