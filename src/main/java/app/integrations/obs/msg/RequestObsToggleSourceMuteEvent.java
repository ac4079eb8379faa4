/*
 * Carries a source name and an int state, both set once by the constructor; the int is stored as
 * given, unchecked.
 */
package app.integrations.obs.msg;

public class RequestObsToggleSourceMuteEvent {
    private String source;
    private int state;

    public RequestObsToggleSourceMuteEvent(String source, int state) {
        this.source = source;
        this.state = state;
    }

    public String getSource() {
        return this.source;
    }

    public int getState() {
        return this.state;
    }
}
