/*
 * Holds a list of filter names together with a source name, both taken from the constructor; the
 * list can be swapped later through its setter.
 */
package app.integrations.obs.msg;

public class ObsListOfFiltersAvailableEvent {
    /**
     * The only constructor always replaces this empty default, so the field is null if the caller
     * passes null.
     */
    java.util.ArrayList<String> listOfFilters = new java.util.ArrayList<>();
    private String sourceName;

    public ObsListOfFiltersAvailableEvent(java.util.ArrayList<String> listOfFilters, String sourceName) {
        this.listOfFilters = listOfFilters;
        this.sourceName = sourceName;
    }

    /**
     * The source whose filters these are, null when the reply matched no request.
     */
    public String getSourceName() {
        return this.sourceName;
    }

    public java.util.ArrayList<String> getListOfFilters() {
        return this.listOfFilters;
    }

    public void setListOfFilters(java.util.ArrayList<String> listOfFilters) {
        this.listOfFilters = listOfFilters;
    }
}
