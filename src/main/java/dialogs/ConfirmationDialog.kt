package dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import callbacks.ExitDialogListener

/**
 * The live class's confirmation: a title, an optional message and two buttons. Made with
 * newInstance and shown on a fragment manager, or made for an activity with an icon and one call
 * to action and shown with show().
 */
open class ConfirmationDialog() : DialogFragment() {

    interface ClickListener {
        fun onCancelClicked()
        fun onOkClicked()
    }

    interface DialogActionListener {
        fun onSecondaryClick(btn: Int)
        fun onPrimaryClick(btn: Int)
    }

    private var listener: ConfirmationDialogListener? = null
    private var clickListener: ClickListener? = null
    private var exitListener: ExitDialogListener? = null
    private var actionListener: DialogActionListener? = null
    private var host: FragmentActivity? = null
    private var hostTag: String = TAG
    private var cancelOnTouchOutside = true

    constructor(
        context: Context, type: Int, iconRes: Int, heading: String, message: String, cta: String,
        listener: DialogActionListener, cancelable: Boolean, tag: String
    ) : this() {
        host = context as? FragmentActivity
        actionListener = listener
        hostTag = tag
        isCancelable = cancelable
        arguments = args("", cta, heading, message).apply { putInt(ARG_ICON, iconRes); putInt(ARG_TYPE, type) }
    }

    fun setListener(listener: ConfirmationDialogListener) {
        this.listener = listener
    }

    fun setListener(listener: ClickListener) {
        clickListener = listener
    }

    fun setListener(listener: ExitDialogListener) {
        exitListener = listener
    }

    val isShowing: Boolean get() = dialog?.isShowing == true

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        cancelOnTouchOutside = cancel
    }

    /** Shows the dialog made for an activity. */
    fun show() {
        val activity = host ?: return
        if (!isAdded) show(activity.supportFragmentManager, hostTag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext()).setTitle(args.getString(ARG_TITLE))
        args.getString(ARG_MESSAGE)?.let { builder.setMessage(it) }
        if (args.getInt(ARG_ICON) != 0) builder.setIcon(args.getInt(ARG_ICON))
        builder.setPositiveButton(args.getString(ARG_POSITIVE)) { _, _ ->
            listener?.onPositiveClick()
            listener?.onButtonClick(false)
            clickListener?.onOkClicked()
            exitListener?.onConfirm()
            actionListener?.onPrimaryClick(args.getInt(ARG_TYPE))
        }
        if (!args.getString(ARG_NEGATIVE).isNullOrEmpty()) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE)) { _, _ ->
                listener?.onNegativeClick()
                clickListener?.onCancelClicked()
                exitListener?.onCancel()
                actionListener?.onSecondaryClick(args.getInt(ARG_TYPE))
            }
        }
        return builder.create().apply { setCanceledOnTouchOutside(cancelOnTouchOutside) }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    companion object {
        const val TAG = "ConfirmationDialog"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_ICON = "icon"
        private const val ARG_TYPE = "type"

        fun args(negative: String?, positive: String?, title: String?, message: String?) = Bundle().apply {
            putString(ARG_NEGATIVE, negative)
            putString(ARG_POSITIVE, positive)
            putString(ARG_TITLE, title)
            putString(ARG_MESSAGE, message)
        }

        @JvmStatic
        fun newInstance(negative: String?, positive: String?, title: String?, message: String?): ConfirmationDialog =
            ConfirmationDialog().apply { arguments = args(negative, positive, title, message) }
    }
}

/** The same confirmation laid out for portrait. */
class PortraitConfirmationDialog : ConfirmationDialog() {
    companion object {
        @JvmStatic
        fun newInstance(negative: String?, positive: String?, title: String?, message: String?): PortraitConfirmationDialog =
            PortraitConfirmationDialog().apply { arguments = args(negative, positive, title, message) }
    }
}

/** Leaving or ending a live class: the tutor reads the message, a student the student's message. */
class ExitConfirmationDialog : ConfirmationDialog() {
    companion object {
        @JvmStatic
        fun newInstance(title: String, desc: String, message: String, studentMessage: String): ExitConfirmationDialog =
            ExitConfirmationDialog().apply { arguments = args(desc, message, title, studentMessage) }
    }
}

interface ConfirmationDialogListener {
    fun onNegativeClick()
    fun onDismiss()
    fun onPositiveClick()
    fun onButtonClick(isSingleButton: Boolean?)
}
