package batches

import android.os.Bundle
import co.valmera.app.ui.base.BaseFragment

/**
 * The home's batches tab: the user's batches, opened on a batch and screen when a notification
 * names them.
 */
class BatchesFragment : BaseFragment() {

    /** The host of the batches tab. */
    interface Callback

    /** Loads the tab again. */
    fun refresh() {
        loadData()
    }

    companion object {
        private const val ARG_BATCH_CODE = "param_batch_code"
        private const val ARG_TARGET_SCREEN = "param_target_screen"

        @JvmStatic
        fun newInstance(batchCode: String?, targetScreen: String?) = BatchesFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_BATCH_CODE, batchCode)
                putString(ARG_TARGET_SCREEN, targetScreen)
            }
        }
    }
}
