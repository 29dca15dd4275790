/*
 * A fragment whose factory stores the query under "param_query" in its arguments. Nothing in this
 * class reads the query back.
 */
package legacystore

import android.os.Bundle
import co.valmera.app.ui.base.BaseFragment

/**
 * The home's tab of the older store.
 */
class LegacyStoreFragment : BaseFragment() {

    companion object {
        private const val ARG_QUERY = "param_query"

        @JvmStatic
        fun newInstance(query: String) = LegacyStoreFragment().apply {
            arguments = Bundle().apply { putString(ARG_QUERY, query) }
        }
    }
}
