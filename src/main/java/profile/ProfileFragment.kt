package profile

import android.os.Bundle
import co.valmera.app.ui.base.BaseFragment

/**
 * The home's profile tab of a user: the profile, its batches and, for a parent, the students it
 * can search. It keeps the filters the home hands it.
 */
class ProfileFragment : BaseFragment() {

    /** The host of the profile tab. */
    interface Callback

    private var batchQuery = ""
    private var searchVisible = false
    private var studentQuery = ""
    private var searchForAllStudents = false

    fun filterBatches(query: String) {
        batchQuery = query
    }

    fun setSearchVisible(visible: Boolean) {
        searchVisible = visible
    }

    fun searchStudents(name: String) {
        studentQuery = name
    }

    fun setSearchForAllStudents(allStudents: Boolean) {
        searchForAllStudents = allStudents
    }

    companion object {
        private const val ARG_USER_ID = "param_user_id"
        private const val ARG_SOURCE = "param_source"

        @JvmStatic
        fun newInstance(userId: Int, source: String) = ProfileFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_USER_ID, userId)
                putString(ARG_SOURCE, source)
            }
        }
    }
}
