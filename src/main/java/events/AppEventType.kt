package events

/**
 * The app events the backend counts, by their ids.
 */
enum class AppEventType(val eventId: Int) {
    APP_LAUNCH(1)
}
