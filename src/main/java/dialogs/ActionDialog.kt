/*
 * Shows a two-button question whose texts come from the constructor and are bound in onCreate.
 * Each press is forwarded to a listener that can be set or replaced at any time, because it is
 * read again on every click.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import co.valmera.app.R
import dialoglisteners.ActionDialogListener

/**
 * A question with two answers. The listener is told which was pressed and decides when the
 * dialog closes.
 */
class ActionDialog(
    context: Context,
    private val title: String,
    private val message: String,
    private val positive: String,
    private val negative: String
) : Dialog(context) {

    var listener: ActionDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_action)
        findViewById<TextView>(R.id.tv_action_title).text = title
        findViewById<TextView>(R.id.tv_action_message).text = message
        // Neither button dismisses the dialog. A press while no listener is set does nothing.
        findViewById<Button>(R.id.btn_action_positive).apply {
            text = positive
            setOnClickListener { listener?.onPositiveClick() }
        }
        findViewById<Button>(R.id.btn_action_negative).apply {
            text = negative
            setOnClickListener { listener?.onNegativeClick() }
        }
    }
}
