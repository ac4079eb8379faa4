/*
 * Pairs an attribute name with an ordered list of ObsActionDataSet values built from the
 * constructor's varargs. Both can be replaced later through setters, and getData hands out the
 * live list, so callers can change its contents.
 */
package app.integrations.obs.msg;

import app.integrations.obs.ObsActionDataSet;

public class ObsActionMessage {
    private String attributeName = "";
    // Data Set Container
    private java.util.ArrayList<ObsActionDataSet> data = new java.util.ArrayList<>();

    public ObsActionMessage(String attribute, ObsActionDataSet... values) {
        this.attributeName = attribute;

        // Values are appended in argument order. With no values the list stays empty, and a null
        // element is added as null.
        for (ObsActionDataSet item : values) {
            data.add(item);
        }
    }

    public String getAttributeName() {
        return this.attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public java.util.ArrayList<ObsActionDataSet> getData() {
        return this.data;
    }

    public void setData(java.util.ArrayList<ObsActionDataSet> data) {
        this.data = data;
    }
}
