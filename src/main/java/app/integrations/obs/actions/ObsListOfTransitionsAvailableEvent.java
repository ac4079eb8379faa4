/*
 * Holds a list of transition names as a changeable event object; the constructor and the setter
 * store the list they are given, and the getter returns that same list.
 */
package app.integrations.obs.actions;

import java.util.ArrayList;

public class ObsListOfTransitionsAvailableEvent {
    private ArrayList<String> listOfTransitions;

    public ObsListOfTransitionsAvailableEvent(ArrayList<String> listOfTransitions) {
        this.listOfTransitions = listOfTransitions;
    }

    public ArrayList<String> getListOfTransitions() {
        return listOfTransitions;
    }

    public void setListOfTransitions(ArrayList<String> listOfTransitions) {
        this.listOfTransitions = listOfTransitions;
    }
}
