/*
 * A class with no members, used as the type of WorkAreaStackPane's update-required alert field.
 */
package app.mainscreen.views.alerts;

public class MainScreenAlertUpdateRequired {
}
