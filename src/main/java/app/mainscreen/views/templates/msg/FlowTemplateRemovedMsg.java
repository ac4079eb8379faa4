package app.mainscreen.views.templates.msg;

/** A flow template was removed. */
public class FlowTemplateRemovedMsg {
}
