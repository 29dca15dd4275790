package co.valmera.app.ui.student.dashboard

import co.valmera.app.ui.base.BaseFragment

/**
 * The home's reports tab: the student's (a parent: the child's) results.
 */
class StudentDashboardFragment : BaseFragment() {

    /** The tab came into view. */
    fun onTabSelected() {
        if (!isDataLoaded) loadData()
    }

    companion object {
        @JvmStatic
        fun newInstance() = StudentDashboardFragment()
    }
}
