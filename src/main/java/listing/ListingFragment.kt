package listing

import co.valmera.app.ui.base.BaseFragment

/**
 * A listing page inside a home tab; its host implements [Callback].
 */
class ListingFragment : BaseFragment() {

    interface Callback
}
