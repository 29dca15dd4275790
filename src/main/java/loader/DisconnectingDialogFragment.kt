/*
 * A non-cancellable AlertDialog whose title and message are kept in its arguments, so a dialog
 * rebuilt by the system shows the latest text.
 */
package loader

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A non-cancellable notice while the live class connects or disconnects; its text can change. */
class DisconnectingDialogFragment : DialogFragment() {

    /**
     * The text is written to the arguments first, creating them if absent, and then to the dialog
     * if it exists. Before onCreateDialog runs, only the arguments change, and the dialog reads
     * them when it is built.
     */
    fun updateStatus(title: String, message: String) {
        (arguments ?: Bundle().also { arguments = it }).apply { putString("title", title); putString("message", message) }
        (dialog as? AlertDialog)?.apply { setTitle(title); setMessage(message) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments?.getString("title"))
            .setMessage(arguments?.getString("message"))
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, message: String) = DisconnectingDialogFragment().apply {
            arguments = Bundle().apply { putString("title", title); putString("message", message) }
        }
    }
}
