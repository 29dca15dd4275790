/*
 * Lists, in a plain ListView, the names of the test-folder entries the server returns for the
 * folder id in the fragment's arguments. Tapping an entry hands it to the host activity: folders
 * go to onFolderPicked and tests go to onCmsTestSelected. The request runs on io threads, is
 * delivered on the main thread, and is cleared when the view is destroyed. Going deeper is left to
 * the host, which can build another picker with createFragment for the chosen folder.
 */
package testfolder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.data.model.freeresources.TestFolderListItem
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The content library's tests for organisations that assign them (build type 6): the folders and
 * tests of one folder (null: the top). A folder opens, a test is picked.
 */
class TestFolderPicker : BaseFragment() {

    interface TestFolderPickerListener {
        fun onCmsTestSelected(testFolderData: TestFolderListItem)
        fun onFolderPicked(item: TestFolderListItem)
        fun openCmsWebView(webViewUrl: String, openFrom: Int, testType: Int)
    }

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_list, container, false)

    override fun onViewCreated(view: View) {
        // The cast throws if the host activity does not implement TestFolderPickerListener.
        val listener = activity as TestFolderPickerListener
        val list = view.findViewById<ListView>(R.id.lv_items)
        // The shared layout's done button is hidden, since tapping an entry is itself the choice.
        view.findViewById<View>(R.id.btn_done).visibility = View.GONE
        disposables.add(activityComponent.dataManager().let { it.getTestFolders(it.accessToken, arguments?.getString(ARG_FOLDER_ID)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                val items = answer.list
                list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items.map { it.name })
                // Positions index straight into items, because the adapter shows the items' names
                // in the same order.
                list.setOnItemClickListener { _, _, position, _ ->
                    if (items[position].isFolder) listener.onFolderPicked(items[position]) else listener.onCmsTestSelected(items[position])
                }
            }, { showError((it as? RetrofitException)?.errorMessage) }))
    }

    /**
     * Clearing here keeps a reply that arrives after the view is gone from touching the old list.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_FOLDER_ID = "arg_folder_id"

        /** The step key (and fragment tag) of the library's top list. */
        @JvmStatic
        fun testKey() = "TestFolderPicker.tests"

        /** The step key of a folder opened from it. */
        @JvmStatic
        fun folderKey() = "TestFolderPicker.folder"

        @JvmStatic
        fun createFragment(folderId: String?) = TestFolderPicker().apply {
            // A null folderId is stored as is, and the request then passes null for the folder.
            arguments = Bundle().apply { putString(ARG_FOLDER_ID, folderId) }
        }
    }
}
