/*
 * Declares an empty public class with no fields, no methods and only the default constructor.
 */
package app.core.notifications;

public class NotificationManager {
}
