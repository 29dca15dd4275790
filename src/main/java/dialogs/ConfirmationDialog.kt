/*
 * Shows a confirmation built from constructor values when the dialog is created. It reports the
 * pressed button together with the caller's type code, so one listener can serve several
 * confirmations.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import co.valmera.app.R

/**
 * A question with an icon, a title and a message, and a positive and (when showNegative) a
 * negative button. Either button closes it and tells the listener, with the dialog's type as which.
 */
class ConfirmationDialog(
    context: Context,
    private val type: Int,
    private val iconRes: Int,
    private val title: String,
    private val message: String,
    private val positiveText: String,
    private val listener: DialogActionListener,
    private val showNegative: Boolean,
    private val negativeText: String,
    private val cancelable: Boolean
) : Dialog(context) {

    interface DialogActionListener {
        fun onPositiveBtnClicked(which: Int)
        fun onNegativeBtnClicked(which: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirmation)
        // Decides whether back and outside taps close the dialog; a close of that kind reaches
        // neither listener method.
        setCancelable(cancelable)
        findViewById<ImageView>(R.id.iv_icon).setImageResource(iconRes)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_message).text = message
        findViewById<Button>(R.id.btn_positive).apply {
            text = positiveText
            setOnClickListener {
                // Dismissed first, so the listener runs with this dialog already closed.
                dismiss()
                listener.onPositiveBtnClicked(type)
            }
        }
        findViewById<Button>(R.id.btn_negative).apply {
            text = negativeText
            // With showNegative false the button is GONE and frees its space, so negativeText is
            // set but never seen.
            visibility = if (showNegative) View.VISIBLE else View.GONE
            setOnClickListener {
                dismiss()
                listener.onNegativeBtnClicked(type)
            }
        }
    }
}
