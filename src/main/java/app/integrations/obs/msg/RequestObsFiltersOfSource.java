/*
 * Carries one source name, set once in the constructor and read back through its getter.
 */
package app.integrations.obs.msg;

public class RequestObsFiltersOfSource {
    private String sourceName;

    public RequestObsFiltersOfSource(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return this.sourceName;
    }
}
