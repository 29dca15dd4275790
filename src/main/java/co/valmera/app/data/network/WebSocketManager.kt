package co.valmera.app.data.network

/**
 * The app's live connection to the organisation's socket server, keyed by the user's token and
 * switched on by the organisation's isWebSocketEnabled flag. The homes reset it and start it again
 * whenever the organisation's details arrive.
 */
class WebSocketManager {

    var token: String? = null
        private set

    var isEnabled = false
        private set

    fun init(token: String?, enabled: Int?) {
        this.token = token
        isEnabled = enabled == 1 && !token.isNullOrEmpty()
    }

    fun reset() {
        token = null
        isEnabled = false
    }
}
