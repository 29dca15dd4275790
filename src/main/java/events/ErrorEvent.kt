package events

/**
 * A download could not start or stalled, sent on the app's bus for the screen showing downloads.
 */
class ErrorEvent
