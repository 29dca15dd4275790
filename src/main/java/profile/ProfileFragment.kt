/*
 * Shows the current user's name and contact line, their batches filtered by a name query, and, for
 * a parent, the stored children filtered by a student name query. The home pushes queries and
 * switches through the public setters; each stores its value and redraws only if a view exists.
 * onViewCreated draws the search bar and students again, so values set before the view exists
 * still take effect. Batches come from the view model's batch live data, which load asks to fetch.
 */
package profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import home.HomePageFragment
import search.SearchBarFragment

/**
 * The home's profile tab of a user: the profile, its batches and, for a parent, the students it
 * can search. It keeps the filters the home hands it.
 */
class ProfileFragment : HomePageFragment() {

    /** The host of the profile tab. */
    interface Callback

    /**
     * An empty query matches every batch, since every string contains the empty string.
     */
    private var batchQuery = ""
    /** Null until the home says: the search shows for a parent, who has students to search. */
    private var searchVisible: Boolean? = null
    private var studentQuery = ""
    /**
     * While this is true, the student name query is ignored and all stored children show.
     */
    private var searchForAllStudents = true
    private var batches: List<BatchBaseModel> = emptyList()

    fun filterBatches(query: String) {
        batchQuery = query
        showBatches()
    }

    fun setSearchVisible(visible: Boolean) {
        searchVisible = visible
        showSearch()
    }

    fun searchStudents(name: String) {
        studentQuery = name
        showStudents()
    }

    fun setSearchForAllStudents(allStudents: Boolean) {
        searchForAllStudents = allStudents
        showStudents()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View) {
        val user = viewModel.currentUser
        view.findViewById<TextView>(R.id.tv_profile_name).text = user.name
        // Null or empty values are dropped. Both present gives "mobile · email", one gives that
        // value alone, and none gives an empty line.
        view.findViewById<TextView>(R.id.tv_profile_contact).text =
            listOf(user.mobile, user.email).filterNot { it.isNullOrEmpty() }.joinToString(" · ")
        view.findViewById<View>(R.id.tv_students_label).visibility = if (viewModel.isParentRole) View.VISIBLE else View.GONE
        // Added only when absent, so a view restored with its search bar doesn't get a second one.
        // commitNow makes the bar present before this method goes on.
        if (childFragmentManager.findFragmentById(R.id.fl_search_bar) == null) {
            childFragmentManager.beginTransaction().add(R.id.fl_search_bar, SearchBarFragment()).commitNow()
        }
        // Drawn here because setters called before the view existed only stored their values.
        showSearch()
        showStudents()
        super.onViewCreated(view)
    }

    override fun observe() = viewModel.batchesLiveData.onLoaded {
        // A null payload gives an empty list, which clears the batch rows.
        batches = it?.data.orEmpty()
        showBatches()
    }

    override fun load() = viewModel.fetchBatches()

    private fun showSearch() {
        view?.findViewById<View>(R.id.fl_search_bar)?.visibility =
            if (searchVisible ?: viewModel.isParentRole) View.VISIBLE else View.GONE
    }

    private fun showBatches() {
        val list = view?.findViewById<LinearLayout>(R.id.ll_profile_batches) ?: return
        list.removeAllViews()
        // The match ignores case, and a null name counts as empty, so it matches only an empty
        // query.
        for (batch in batches.filter { it.name.orEmpty().contains(batchQuery, true) }) {
            list.addRow(batch.name, getString(R.string.batch_subject_code, batch.subjectName, batch.batchCode))
        }
    }

    /** A parent's linked students: all of them, or those whose name holds the searched text. */
    private fun showStudents() {
        val root = view ?: return
        // For any user who isn't a parent this returns before the student list is touched.
        if (!viewModel.isParentRole) return
        val students = viewModel.storedChildren()
            .filter { searchForAllStudents || it.name.orEmpty().contains(studentQuery, true) }
        val list = root.findViewById<LinearLayout>(R.id.ll_students)
        list.removeAllViews()
        for (student in students) list.addRow(student.name, null)
        // The empty label shows whenever filtering leaves no student, including when the search
        // matches nobody.
        root.findViewById<View>(R.id.tv_no_students).visibility = if (students.isEmpty()) View.VISIBLE else View.GONE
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
