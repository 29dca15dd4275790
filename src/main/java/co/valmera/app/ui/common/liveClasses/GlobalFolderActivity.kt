/*
 * Lets the user browse folders of the given courses and returns the chosen folder's id and name to
 * the caller. onCreate reads course ids and an optional parent folder id from the intent, and
 * finishes with a toast when there are no course ids. Each opened folder pushes a new
 * FolderListFragment onto the back stack, so Back returns to the previous level. Selecting a
 * folder puts param_parent_folder_id and param_parent_folder_name in a RESULT_OK intent and
 * finishes.
 */
package co.valmera.app.ui.common.liveClasses

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.FolderDetailsResult
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityGlobalFolderBinding
import liveclass.FolderListFragment

class GlobalFolderActivity : BaseActivity(), FolderListFragment.FolderSelectionListener {

    private lateinit var globalFolderBinding: ActivityGlobalFolderBinding
    private var courseIds: ArrayList<Int>? = null
    /**
     * Stays -1 when the intent carries no parent folder id, matching the default in onCreate.
     */
    private var selectedParentFolderId: Int = -1

    fun setupPresenter() {
        activityComponent.inject(this)
    }

    companion object {

    }

    override fun onFolderOpened(folderDetailsResult: FolderDetailsResult) {
        // If courseIds is null nothing is opened; onCreate normally sets it before any fragment
        // can call back.
        val folderListFragment = FolderListFragment.newInstance(
            this, courseIds ?: return, selectedParentFolderId, folderDetailsResult.folderId
        )

        // The back stack entry makes Back pop to the folder shown before, instead of closing the
        // activity.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, folderListFragment).setReorderingAllowed(true)
            .addToBackStack(GlobalFolderActivity::class.java.name).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        globalFolderBinding = ActivityGlobalFolderBinding.inflate(layoutInflater)
        setContentView(globalFolderBinding.root)
        setupPresenter()

        courseIds = intent.getIntegerArrayListExtra("param_course_ids")
        selectedParentFolderId = intent.getIntExtra("param_selected_parent_folder_id", -1)

        if (courseIds.isNullOrEmpty()) {
            showToast(getString(R.string.no_course_found))
            finish()
            return
        }

        val folderListFragment = FolderListFragment.newInstance(
            this, courseIds ?: return, selectedParentFolderId, null
        )

        // Only on a fresh start; after recreation the fragment manager restores the shown fragment
        // and back stack, which a new replace would reset.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, folderListFragment)
                .commit()
        }
    }

    override fun onFolderSelected(folderDetailsResult: FolderDetailsResult) {
        val resultIntent = Intent()
            .putExtra("param_parent_folder_id", folderDetailsResult.folderId)
            .putExtra("param_parent_folder_name", folderDetailsResult.folderName)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
