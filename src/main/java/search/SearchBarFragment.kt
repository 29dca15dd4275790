package search

import co.valmera.app.ui.base.BaseFragment

/**
 * The search bar of a parent's home: it hands the host the name searched for and whether to
 * search all students.
 */
class SearchBarFragment : BaseFragment() {

    interface Listener {
        fun onSearch(name: String)

        fun onSearchAllStudents(searchForAllStudents: Boolean)
    }
}
