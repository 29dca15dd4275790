package address

import android.text.Editable
import android.text.TextWatcher

/**
 * Tells the address form after each edit of one of its fields.
 */
class AddressTextWatcher(private val listener: Listener) : TextWatcher {

    interface Listener {
        fun onAddressFieldsChanged()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        listener.onAddressFieldsChanged()
    }
}
