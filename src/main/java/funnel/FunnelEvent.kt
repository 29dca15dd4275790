package funnel

/**
 * The steps of the purchase funnel the homes report, with the id the server knows them by.
 */
enum class FunnelEvent(val eventId: String) {
    STORE_OVERVIEW("store_overview")
}
