package app.mainscreen.views.logging.msg;

/** The log was cleared and its view must reload. */
public class RefreshLogMsg {
}
