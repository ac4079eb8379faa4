/*
 * Holds a transition name that, unlike most request types here, can be changed after construction
 * through its setter.
 */
package app.integrations.obs.msg;

public class RequestObsSetCurrentTransition {
    private String transitionName;

    public RequestObsSetCurrentTransition(String transitionName) {
        this.transitionName = transitionName;
    }

    public String getTransitionName() {
        return this.transitionName;
    }

    public void setTransitionName(String transitionName) {
        this.transitionName = transitionName;
    }
}
