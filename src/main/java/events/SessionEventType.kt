package events

/** What a snackbar of the live class tells (its ordinal travels with it). */
enum class SessionEventType { NONE, NETWORK_DISCONNECTED, NETWORK_CONNECTED, SESSION_TIMER_UPDATE, TUTOR_NETWORK_DISCONNECTED }
