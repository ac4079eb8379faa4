package app.core.dynamictext.msg;

/**
 * Removes every dynamic text tracker, before the trackers of a newly shown page are added.
 */
public class ClearAllAutoUpdaterTrackersEvent {

}
