/*
 * Shows the user's batches in the home's batches tab. Each batch is a row of a linear layout with
 * its name and a subject-and-code line, and a no-batches text appears when the list is empty. The
 * base fragment drives it: load asks the view model for batches, and observe passes the loaded
 * ones to showBatches.
 */
package batches

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import home.HomePageFragment

/**
 * The home's batches tab: the user's batches, opened on a batch and screen when a notification
 * names them.
 */
class BatchesFragment : HomePageFragment() {

    /** The host of the batches tab. */
    interface Callback

    /** Loads the tab again. */
    fun refresh() {
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batches, container, false)

    /**
     * A missing response or data list is treated as empty, so the no-batches text shows.
     */
    override fun observe() = viewModel.batchesLiveData.onLoaded { showBatches(it?.data.orEmpty()) }

    override fun load() = viewModel.fetchBatches()

    private fun showBatches(batches: List<BatchBaseModel>) {
        // The result can arrive after the view is destroyed; then there is nothing to draw.
        val root = view ?: return
        val list = root.findViewById<LinearLayout>(R.id.ll_batches)
        // Rows are cleared first, so a reload replaces the list instead of adding to it.
        list.removeAllViews()
        for (batch in batches) list.addRow(batch.name, getString(R.string.batch_subject_code, batch.subjectName, batch.batchCode))
        root.findViewById<View>(R.id.tv_no_batches).visibility = if (batches.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val ARG_BATCH_CODE = "param_batch_code"
        private const val ARG_TARGET_SCREEN = "param_target_screen"

        /**
         * The batch code and target screen go into the arguments, so they survive the fragment's
         * recreation.
         */
        @JvmStatic
        fun newInstance(batchCode: String?, targetScreen: String?) = BatchesFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_BATCH_CODE, batchCode)
                putString(ARG_TARGET_SCREEN, targetScreen)
            }
        }
    }
}
