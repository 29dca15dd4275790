package home

/**
 * What a student's home tab asks of the home: filter the batches, show the search, reload.
 */
interface HomeActionListener {
    fun filterBatches(textSearch: String)

    fun setSearchVisible(isSearchVisible: Boolean)

    fun reloadBatches()
}
