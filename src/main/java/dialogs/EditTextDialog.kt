/*
 * A DialogFragment with one EditText whose title, button texts, hint, cancelability and starting
 * text travel in its arguments. Text given through setInputText before creation replaces the
 * argument text; after creation it goes straight into the field. Each button press passes the
 * current text to the listener.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.valmera.app.R
import dialoglisteners.EditTextDialogListener

/**
 * Asks for one line of text (such as a batch code). The buttons hand the text to the listener,
 * which decides when the dialog closes.
 */
class EditTextDialog : DialogFragment() {

    private var listener: EditTextDialogListener? = null
    private var input: EditText? = null
    /**
     * Kept because setInputText may be called before onCreateDialog has made the field.
     */
    private var pendingText: String? = null

    fun setListener(listener: EditTextDialogListener) {
        this.listener = listener
    }

    fun setInputText(text: String) {
        pendingText = text
        input?.setText(text)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // getBoolean gives false when the key is missing.
        isCancelable = args.getBoolean(ARG_CANCELABLE)
        val field = EditText(requireContext()).apply {
            // A fixed id lets the framework save and restore the typed text with the dialog's view
            // state.
            id = R.id.et_dialog_input
            hint = args.getString(ARG_HINT)
            setText(pendingText ?: args.getString(ARG_TEXT))
            setSingleLine()
        }
        input = field
        // The null click handlers here only make the buttons appear; their real handlers are
        // attached once the dialog is shown.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setView(field)
            .setNegativeButton(args.getString(ARG_NEGATIVE), null)
            .setPositiveButton(args.getString(ARG_POSITIVE), null)
            .create()
        // The listener is told of each press; the dialog stays open until it dismisses it.
        dialog.setOnShowListener {
            // getButton returns the buttons only after show, which is why this runs in the
            // OnShowListener. Replacing the click handler skips AlertDialog's own dismiss.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                listener?.onPositiveClick(field.text.toString())
            }
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                listener?.onNegativeClick(field.text.toString())
            }
        }
        return dialog
    }

    companion object {
        const val TAG = "EditTextDialog"
        private const val ARG_TITLE = "param_title"
        private const val ARG_NEGATIVE = "param_negative"
        private const val ARG_POSITIVE = "param_positive"
        private const val ARG_HINT = "param_hint"
        private const val ARG_CANCELABLE = "param_cancelable"
        private const val ARG_TEXT = "param_text"

        @JvmStatic
        fun newInstance(title: String, negative: String, positive: String, hint: String, cancelable: Boolean,
                        text: String?) = EditTextDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_NEGATIVE, negative)
                putString(ARG_POSITIVE, positive)
                putString(ARG_HINT, hint)
                putBoolean(ARG_CANCELABLE, cancelable)
                // A null text leaves the field empty unless setInputText supplied one.
                putString(ARG_TEXT, text)
            }
        }
    }
}
