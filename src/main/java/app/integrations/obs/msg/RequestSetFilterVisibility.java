/*
 * Describes a filter visibility change for one source, made of a source name, a filter name and a
 * boolean, each changeable through setters after construction.
 */
package app.integrations.obs.msg;

public class RequestSetFilterVisibility {
    /**
     * The empty-string and true defaults never survive construction, because the only constructor
     * assigns every field.
     */
    private String filterName = "";
    // The Source name
    private String sourceName = "";
    // Boolean with the visibility state
    private boolean visibility = true;

    /**
     * Parameters run source, filter, visibility, while the fields are declared filter first; both
     * names are Strings, so swapping them still compiles.
     */
    public RequestSetFilterVisibility(String sourceName, String filterName, boolean visibility) {
        this.sourceName = sourceName;
        this.filterName = filterName;
        this.visibility = visibility;
    }

    public String getFilterName() {
        return this.filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public boolean isVisibility() {
        return this.visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}
