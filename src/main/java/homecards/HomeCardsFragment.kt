package homecards

import android.os.Bundle
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.ui.base.BaseFragment

/**
 * The home's first tab: the cards the server gives for the tab's query, with the subscription card
 * that came with the tabs.
 */
class HomeCardsFragment : BaseFragment() {

    companion object {
        private const val ARG_QUERY = "param_query"
        private const val ARG_SHOW_BACK = "param_show_back"
        private const val ARG_SCREEN = "param_screen"

        @JvmStatic
        fun newInstance(query: String?, subscription: FixedModel?, showBack: Boolean, screen: String?) =
            HomeCardsFragment().apply {
                this.subscription = subscription
                arguments = Bundle().apply {
                    putString(ARG_QUERY, query)
                    putBoolean(ARG_SHOW_BACK, showBack)
                    putString(ARG_SCREEN, screen)
                }
            }
    }

    private var subscription: FixedModel? = null
}
