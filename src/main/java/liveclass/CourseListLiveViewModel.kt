package liveclass

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import resource.Resource
import schedulers.SchedulerProvider
import javax.inject.Inject

/**
 * The course picker's pages. A refresh (or the first load) asks for the given page, a later call
 * for the page after the last one loaded; the search query in force goes with each. A refresh
 * replaces a page still loading. Each answer comes with the refresh flag.
 */
class CourseListLiveViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val courseList = MutableLiveData<Resource<Pair<Boolean, CourseListModel>>>()
    private var searchQuery: String? = null
    private var loading = false
    private var pageLoaded = 0
    private var coursesLoaded = 0
    private var total = 0
    private var request: Disposable? = null

    fun getCourseListLiveData(): LiveData<Resource<Pair<Boolean, CourseListModel>>> = courseList

    fun setSearchQuery(query: String?) {
        searchQuery = query
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoading(): Boolean = loading

    fun hasMorePages(): Boolean = coursesLoaded < total

    /** The ids go first on the first page, picked. */
    fun fetchLiveCourses(isRefresh: Boolean, courseIds: ArrayList<Int>, page: Int) {
        val pageToLoad = if (isRefresh || pageLoaded == 0) page else pageLoaded + 1
        request?.dispose()
        loading = true
        courseList.value = Resource.loading()
        request = dataManager.getLiveCourses(dataManager.accessToken, pageToLoad, PAGE_SIZE, searchQuery,
            courseIds.joinToString(",").ifEmpty { null })
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (pageToLoad == page) coursesLoaded = 0
                pageLoaded = pageToLoad
                coursesLoaded += it.liveCourseListModel?.size ?: 0
                total = it.total
                courseList.value = Resource.success(Pair(isRefresh, it))
            }, {
                loading = false
                courseList.value = Resource.error(it)
            })
        disposables.add(request!!)
    }

    override fun onCleared() {
        disposables.dispose()
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
