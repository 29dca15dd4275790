package options

import co.valmera.app.ui.base.BaseFragment

/**
 * A page of options inside a home tab; its host implements [Callback].
 */
class OptionsFragment : BaseFragment() {

    interface Callback
}
