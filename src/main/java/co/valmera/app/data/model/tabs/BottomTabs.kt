package co.valmera.app.data.model.tabs

/**
 * One bottom tab: its title, the screen it opens and the query that screen loads.
 */
class BottomTabs {
    var name: String? = null
    var screen: String? = null
    var query: String? = null
    var icon: String? = null

    // Home screens: the tab's icon (normal and selected) and its "NEW" / highlight badges (1 = on)
    var imageUrl: String? = null
    var selectedImageUrl: String? = null
    var isNew: Int? = null
    var isHighlighted: Int? = null
}
