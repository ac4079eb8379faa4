package app.mainscreen.views.customstates.msg;

/** A custom state was removed. */
public class GlobalStateRemovedMsg {
}
