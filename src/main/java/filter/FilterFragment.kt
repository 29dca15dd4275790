package filter

import co.valmera.app.ui.base.BaseFragment

/**
 * The filters of a list inside a home tab; its host implements [Listener].
 */
class FilterFragment : BaseFragment() {

    interface Listener
}
