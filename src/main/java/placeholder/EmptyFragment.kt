package placeholder

import co.valmera.app.ui.base.BaseFragment

/**
 * The page of a tab whose screen this app does not know: the tab stays, with nothing in it.
 */
class EmptyFragment : BaseFragment()
