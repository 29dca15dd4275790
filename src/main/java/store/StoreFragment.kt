package store

import android.os.Bundle
import co.valmera.app.ui.base.BaseFragment

/**
 * The home's store tab: the courses of the store page the tab's query names.
 */
class StoreFragment : BaseFragment() {

    companion object {
        private const val ARG_QUERY = "param_query"
        private const val ARG_SHOW_BACK = "param_show_back"

        /** showBack: the store is not the first tab, so its page offers the way back. */
        @JvmStatic
        fun newInstance(query: String?, showBack: Boolean) = StoreFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_QUERY, query)
                putBoolean(ARG_SHOW_BACK, showBack)
            }
        }
    }
}
