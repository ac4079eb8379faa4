package app.mainscreen.views.globalevents.msg;

/** A global event was removed or changed. */
public class GlobalEventRemovedMsg {
}
