/*
 * Shows a screen listing the doList and dontList entries of a FacultyPermissionModel passed in the
 * launching intent. onCreate sets the layout and toolbar, reads the model, puts its line1 into a
 * header text view and then calls setupPermissionList. setupPermissionList flattens both lists
 * into flagged text models and binds them to a vertical RecyclerView with dividers. Views are
 * fetched through findCachedView, which keeps each view it finds in viewCache.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions

import adapters.FacultyPermissionAdapter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionTextModel
import co.valmera.app.ui.base.BaseActivity

class StoreFacultyPermissionActivity : BaseActivity() {

    private var permissionAdapter: FacultyPermissionAdapter? = null
    /**
     * Keyed by view id; only views that were actually found are stored here.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var permissionModel: FacultyPermissionModel? = null
    /**
     * Filled once by setupPermissionList: doList entries come first, each flagged true, then
     * dontList entries flagged false; the adapter receives this same list object.
     */
    private var permissionTexts: MutableList<FacultyPermissionTextModel> = mutableListOf()

    private fun setupPermissionList() {
        // Both lists must be non-null, because !! throws when the model or either list is null.
        permissionModel?.doList!!.forEach {
            permissionTexts.add(FacultyPermissionTextModel(it, true))
        }
        permissionModel?.dontList!!.forEach {
            permissionTexts.add(FacultyPermissionTextModel(it, false))
        }
        (findCachedView(R.id.rv_faculty_permission) as RecyclerView).isNestedScrollingEnabled = false
        (findCachedView(R.id.rv_faculty_permission) as RecyclerView).setHasFixedSize(true)
        (findCachedView(R.id.rv_faculty_permission) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findCachedView(R.id.rv_faculty_permission) as RecyclerView).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        // The cast holds because mutableListOf creates an ArrayList.
        permissionAdapter = FacultyPermissionAdapter(this, permissionTexts as ArrayList<FacultyPermissionTextModel>)
        (findCachedView(R.id.rv_faculty_permission) as RecyclerView?)?.adapter = permissionAdapter
    }

    private fun setupToolbar() {
        (findCachedView(R.id.toolbar_faculty_permission) as Toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findCachedView(R.id.toolbar_faculty_permission) as Toolbar?)
        supportActionBar?.title = getString(R.string.store_faculty_permission)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_faculty_permission)
        setupToolbar()
        // Must be read before the header text and the list setup below, which both use it; if the
        // extra is missing, the !! on line1 throws.
        permissionModel = intent.getParcelableExtra("param_faculty_permission")
        (findCachedView(R.id.tv_faculty_permission_text) as TextView).text = permissionModel!!.line1
        setupPermissionList()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen, but the call still falls through to super and
            // returns its result.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    // Looks a view up by id once and keeps it for later calls
    private fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // A missing view is not cached, so later calls look it up again.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
