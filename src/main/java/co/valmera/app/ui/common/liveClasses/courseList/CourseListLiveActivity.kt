/*
 * Lets the user pick live courses from a paged, searchable list and returns the picked courses as
 * PARAM_COURSE_LIST. The caller's preselected courses and an entity id arrive through the intent,
 * and their ids go with every fetch made through the view model, whose LiveData results feed the
 * adapter. Scrolling to the bottom asks for more while the view model reports more pages. Typing
 * is debounced by a Timer whose SearchQueryTask posts back through uiHandler to set the query and
 * refetch. On proceed, the caller's selection is merged with the adapter's checked state and
 * returned with RESULT_OK.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import courselist.CourseListLiveAdapter
import kotlinx.android.synthetic.main.activity_course_list_live.*
import liveclass.CourseListLiveViewModel
import extensions.ValueUtils
import java.util.Timer

class CourseListLiveActivity : BaseActivity(), CourseListLiveAdapter.CourseSelectionListener {

    /**
     * Internal rather than private so SearchQueryTask, a separate class, can set the query on it.
     */
    internal lateinit var viewModel: CourseListLiveViewModel
    private lateinit var courseListLiveAdapter: CourseListLiveAdapter
    /**
     * The caller's preselected courses; onCreate sets it to an empty list when none are passed.
     */
    private var liveCourses: ArrayList<LiveCourseModel>? = null
    private var entityId: Int = -1
    /**
     * Replaced with a new Timer on each keystroke, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private var searchTimer: Timer = Timer()
    /**
     * Created with the activity on the main thread, so tasks posted here run on the main looper.
     */
    internal val uiHandler: Handler = Handler()
    /**
     * Every fetch passes this same value, including loads triggered by scrolling.
     */
    private val initialPage: Int = 1

    /**
     * Any change, including an uncheck, enables proceed; the proceed handler then rejects an empty
     * selection.
     */
    override fun onCourseSelectionChanged(liveCourseModel: LiveCourseModel, position: Int, isChecked: Boolean) {
        if (!btn_proceed.isEnabled) btn_proceed.isEnabled = true
    }

    /**
     * Called with true after the search query changes and with false for loads triggered by
     * scrolling.
     */
    internal fun fetchCourses(isRefresh: Boolean) {
        viewModel.fetchLiveCourses(isRefresh, getRequestedCourseIds(), initialPage)
    }

    /**
     * Every load sends the same ids, so the server orders each page as it ordered the first.
     * entityId goes first and is removed from the preselected ids so it is not sent twice. For
     * example, entityId 4 with preselected [2, 4] requests [4, 2].
     */
    private fun getRequestedCourseIds(): ArrayList<Int> {
        val preSelectedLiveCourseIds = getSelectedCourseIds()
        val courseIds = arrayListOf<Int>()
        if (ValueUtils.isValid(entityId)) {
            preSelectedLiveCourseIds.remove(entityId)
            courseIds.add(entityId)
        }
        courseIds.addAll(preSelectedLiveCourseIds)
        return courseIds
    }

    /**
     * Reads only the caller's preselected list, not the adapter's checked state; courses without
     * an id are skipped.
     */
    private fun getSelectedCourseIds(): ArrayList<Int> {
        val courseIds = ArrayList<Int>()
        liveCourses?.forEach {
            if (ValueUtils.isTrue(it.isSelected)) it.courseId?.let { id -> courseIds.add(id) }
        }
        return courseIds
    }

    // Combines the initially passed selection with the adapter's current checked state
    private fun getSelectedCourses(): ArrayList<LiveCourseModel> {
        // Keyed by courseId and ordered by insertion. For example, preselected [2, 5] with 5
        // unchecked and 7 checked in the adapter gives 2 and 5, then 5 is removed and 7 added,
        // returning [2, 7].
        val selectedItems = LinkedHashMap<Int, LiveCourseModel>()
        liveCourses?.forEach {
            if (ValueUtils.isTrue(it.isSelected)) selectedItems[
                it.courseId ?: return@forEach
            ] = it
        }

        courseListLiveAdapter.getCourses().forEach {
            val id = it.courseId ?: -1
            // Courses with no id fall back to -1 and are dropped here if ValueUtils.isNotValid
            // rejects that id.
            if (ValueUtils.isNotValid(id)) return@forEach
            if (!selectedItems.containsKey(id) && ValueUtils.isTrue(it.isSelected))
                selectedItems[id] = it else if (selectedItems.containsKey(id)
                && ValueUtils.isFalse(it.isSelected)
            ) selectedItems.remove(id)
        }
        return ArrayList(selectedItems.values)
    }

    private fun onCoursesFetched(keepSelected: Boolean, courseListModel: CourseListModel) {
        // The loading flag is cleared before the null check, so a response without a list still
        // lets the scroll listener ask again.
        viewModel.setLoading(false)
        val liveCourses = courseListModel.liveCourseListModel ?: return
        courseListLiveAdapter.updateCourses(keepSelected, liveCourses)
    }

    private fun observeViewModel() {
        viewModel.getCourseListLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // SUCCESS data is a pair: the keep-selected flag passed on to the adapter, and
                    // the fetched course list.
                    onCoursesFetched(it.data?.first!!, it.data!!.second)
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    showError(it.error?.localizedMessage ?: getString(R.string.some_error_occurred))
                }
                else -> {}
            }
        }
    }

    private fun initViewModel() {
        // Injection supplies viewModelFactory, so it must run before the ViewModelProvider lookup.
        activityComponent?.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[CourseListLiveViewModel::class.java]
    }

    private fun setupRecyclerView() {
        rv_course_list.layoutManager = LinearLayoutManager(this)
        rv_course_list.addItemDecoration(
            DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL
            )
        )
        // The adapter starts empty and is filled by onCoursesFetched.
        courseListLiveAdapter = CourseListLiveAdapter(ArrayList(), this, entityId)
        rv_course_list?.adapter = courseListLiveAdapter
        // The first load starts before onCreate calls observeViewModel; LiveData hands its latest
        // value to the observer once it is attached and active.
        viewModel.fetchLiveCourses(false, getRequestedCourseIds(), initialPage)
        rv_course_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Loads only when the list cannot scroll further down, scrolling has stopped, no
                // load is running and more pages remain.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !viewModel.isLoading() && viewModel.hasMorePages()) fetchCourses(
                    false
                )
            }
        })
    }

    private fun setupSearch() {
        search_view.findViewById<View>(R.id.search_plate)
            .setBackgroundColor(resources.getColor(R.color.white))
        layout_search_container.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }
        layout_search.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }
        search_view.setOnSearchClickListener { tv_search.visibility = View.GONE }
        // When focus leaves with an empty query, the view collapses back to the tv_search label.
        search_view.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus && search_view.query.toString().isEmpty()) {
                search_view.onActionViewCollapsed()
                tv_search.visibility = View.VISIBLE
            }
        }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = false
            override fun onQueryTextChange(newText: String): Boolean {
                if (TextUtils.isEmpty(newText)) {
                    // An empty query is ignored while the search view has no width yet, so no
                    // refetch is made then.
                    if (search_view.width <= 0) return true
                    // Clearing the query refetches at once, without the debounce delay.
                    viewModel.setSearchQuery(null)
                    fetchCourses(true)
                } else {
                    // Debounce typing before querying
                    searchTimer.cancel()
                    searchTimer = Timer()
                    // Waits 500 ms. Typing "ab" quickly schedules "a", then cancels it and
                    // schedules "ab", so only the last text is queried.
                    searchTimer.schedule(SearchQueryTask(this@CourseListLiveActivity, newText), 500)
                }
                return true
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list_live)
        initViewModel()
        setupToolbar()
        // Read before setupRecyclerView, which uses entityId for the adapter and the first
        // request.
        entityId = intent.getIntExtra("PARAM_ENTITY_ID", -1)
        if (intent.hasExtra("PARAM_COURSE_LIST")) {
            liveCourses = intent.getParcelableArrayListExtra("PARAM_COURSE_LIST")
            // Proceed starts enabled only when the caller passed a non-empty preselection;
            // otherwise it waits for a checkbox change.
            btn_proceed.isEnabled = liveCourses.isNullOrEmpty().not()
        }
        if (liveCourses == null) liveCourses = arrayListOf()
        setupSearch()
        setupRecyclerView()
        observeViewModel()
        btn_proceed.setOnClickListener {
            // An empty merged selection shows a toast and keeps the activity open.
            if (getSelectedCourses().isEmpty()) {
                Toast.makeText(
                    this@CourseListLiveActivity,
                    getString(R.string.select_at_least_one_course_msg),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra(
                "PARAM_COURSE_LIST",
                getSelectedCourses()
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun setupToolbar() {
        toolbar_course_list.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_course_list)
        supportActionBar?.title = getString(R.string.go_live)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_course_list.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onDestroy() {
        // Stops any pending search task, so no query is run after the activity is destroyed.
        searchTimer.cancel()
        super.onDestroy()
    }

}
