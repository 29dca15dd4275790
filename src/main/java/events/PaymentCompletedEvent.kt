package events

/**
 * A checkout ended (paid or cancelled), sent on the app's bus so screens showing courses reload.
 */
class PaymentCompletedEvent
