package app.core.localevents;

/**
 * Posted right before the program closes, so running connections can be ended first.
 */
public class AppIsClosingMessage {
}
