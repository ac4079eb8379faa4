/*
 * Empty event type with no data; its class alone identifies it.
 */
package app.core.localevents;

public class PageListEvent {
}
