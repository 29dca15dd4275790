package co.valmera.app.ui.common.liveClasses.courseList

import java.util.TimerTask

// Applies the search query on the main thread once the debounce delay has passed
class SearchQueryTask(
    private val activity: CourseListLiveActivity,
    private val newText: String
) : TimerTask() {
    /**
     * Reached only if a newer keystroke has not cancelled the timer first.
     */
    override fun run() {
        activity.uiHandler.post {
            activity.viewModel.setSearchQuery(newText)
            activity.fetchCourses(true)
        }
    }
}
