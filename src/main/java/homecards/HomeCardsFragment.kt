package homecards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import helpers.DeeplinkNavigator
import home.HomePageFragment

/**
 * The home's first tab: the cards the server gives for the tab's query, with the subscription card
 * that came with the tabs. A tap on a card opens its deeplink.
 */
class HomeCardsFragment : HomePageFragment() {

    companion object {
        private const val ARG_QUERY = "param_query"
        private const val ARG_SHOW_BACK = "param_show_back"
        private const val ARG_SCREEN = "param_screen"
        private const val ARG_SUBSCRIPTION = "param_subscription"

        @JvmStatic
        fun newInstance(query: String?, subscription: FixedModel?, showBack: Boolean, screen: String?) =
            HomeCardsFragment().apply {
                this.subscription = subscription
                arguments = Bundle().apply {
                    putString(ARG_QUERY, query)
                    putBoolean(ARG_SHOW_BACK, showBack)
                    putString(ARG_SCREEN, screen)
                    subscription?.let { putString(ARG_SUBSCRIPTION, Gson().toJson(it)) }
                }
            }
    }

    private var subscription: FixedModel? = null
        get() = field ?: arguments?.getString(ARG_SUBSCRIPTION)
            ?.let { Gson().fromJson(it, FixedModel::class.java) }?.also { field = it }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_cards, container, false)

    override fun observe() = viewModel.cardsLiveData.onLoaded { showCards(it) }

    override fun load() = viewModel.fetchCards(arguments?.getString(ARG_QUERY), arguments?.getString(ARG_SCREEN))

    private fun showCards(response: JsonObject?) {
        val list = view?.findViewById<LinearLayout>(R.id.ll_cards) ?: return
        list.removeAllViews()
        subscription?.let { card -> list.addRow(card.title, card.subtitle) { open(card.deeplink) } }
        val cards = response?.getAsJsonObject("data")?.getAsJsonArray("cards") ?: return
        for (element in cards) {
            val card = element.asJsonObject
            val deeplink = Gson().fromJson(card.get("deeplink"), DeeplinkModel::class.java)
            list.addRow(text(card, "title"), text(card, "subtitle")) { open(deeplink) }
        }
    }

    private fun text(card: JsonObject, key: String) = card.get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun open(deeplink: DeeplinkModel?) = DeeplinkNavigator.openDeeplink(requireContext(), deeplink, viewModel.roleId())
}
