/*
 * Builds an AlertDialog from strings kept in the fragment's arguments, so the texts survive
 * re-creation. Button presses go to whichever of three listener kinds were set.
 * PortraitConfirmationDialog and ExitConfirmationDialog only add a newInstance over the shared
 * args builder. A missing or empty negative text gives a one-button dialog, and a null message
 * leaves the message line out.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import callbacks.ExitDialogListener

/**
 * The live class's confirmation as a fragment: a title, an optional message and two buttons,
 * made with newInstance and shown on a fragment manager.
 */
open class ConfirmationDialogFragment() : DialogFragment() {

    interface ClickListener {
        fun onCancelClicked()
        fun onOkClicked()
    }

    /**
     * Each setListener overload fills its own slot. Any mix can be set at once, and every one that
     * is set is told of a press.
     */
    private var listener: ConfirmationDialogListener? = null
    private var clickListener: ClickListener? = null
    private var exitListener: ExitDialogListener? = null

    fun setListener(listener: ConfirmationDialogListener) {
        this.listener = listener
    }

    fun setListener(listener: ClickListener) {
        clickListener = listener
    }

    fun setListener(listener: ExitDialogListener) {
        exitListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // requireArguments throws if the fragment was made without arguments.
        val builder = AlertDialog.Builder(requireContext()).setTitle(args.getString(ARG_TITLE))
        args.getString(ARG_MESSAGE)?.let { builder.setMessage(it) }
        builder.setPositiveButton(args.getString(ARG_POSITIVE)) { _, _ ->
            listener?.onPositiveClick()
            // Reports true when there is no negative button: newInstance(null, "OK", t, m) gives
            // true, while "Cancel" as the negative text gives false.
            listener?.onButtonClick(args.getString(ARG_NEGATIVE).isNullOrEmpty())
            clickListener?.onOkClicked()
            exitListener?.onConfirm()
        }
        if (!args.getString(ARG_NEGATIVE).isNullOrEmpty()) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE)) { _, _ ->
                listener?.onNegativeClick()
                clickListener?.onCancelClicked()
                exitListener?.onCancel()
            }
        }
        return builder.create()
    }

    /**
     * AlertDialog closes itself after either button, so this runs after each press as well as
     * after back or outside taps.
     */
    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    companion object {
        const val TAG = "ConfirmationDialogFragment"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        fun args(negative: String?, positive: String?, title: String?, message: String?) = Bundle().apply {
            putString(ARG_NEGATIVE, negative)
            putString(ARG_POSITIVE, positive)
            putString(ARG_TITLE, title)
            putString(ARG_MESSAGE, message)
        }

        @JvmStatic
        fun newInstance(negative: String?, positive: String?, title: String?, message: String?): ConfirmationDialogFragment =
            ConfirmationDialogFragment().apply { arguments = args(negative, positive, title, message) }
    }
}

/** The same confirmation laid out for portrait. */
class PortraitConfirmationDialog : ConfirmationDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(negative: String?, positive: String?, title: String?, message: String?): PortraitConfirmationDialog =
            PortraitConfirmationDialog().apply { arguments = args(negative, positive, title, message) }
    }
}

/** Leaving or ending a live class: "title" cancels, "desc" confirms; the tutor also reads that students cannot rejoin. */
class ExitConfirmationDialog : ConfirmationDialogFragment() {
    companion object {
        /**
         * The message becomes the dialog title, and an empty studentMessage turns into null, so no
         * message line is shown.
         */
        @JvmStatic
        fun newInstance(title: String, desc: String, message: String, studentMessage: String): ExitConfirmationDialog =
            ExitConfirmationDialog().apply { arguments = args(title, desc, message, studentMessage.ifEmpty { null }) }
    }
}

/**
 * The fragment calls onPositiveClick and then onButtonClick on the positive button,
 * onNegativeClick on the negative one, and onDismiss whenever the dialog closes.
 */
interface ConfirmationDialogListener {
    fun onNegativeClick()
    fun onDismiss()
    fun onPositiveClick()
    fun onButtonClick(isSingleButton: Boolean?)
}
