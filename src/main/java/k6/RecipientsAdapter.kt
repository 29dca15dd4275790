/*
 * Shows each recipient as a CompoundButton row, inflated from the radio layout for type "radio"
 * and from the check layout otherwise, over the rows that match the current query. The filtered
 * list is rebuilt from the full list on every filteredRecipients call, so adapter positions always
 * index that filtered list. Each selection the adapter sets is reported to the listener with the
 * current searchMode, and then all rows are redrawn.
 */
package k6

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.notifications.RecipientModel

/**
 * Batches or courses to pick: a checkbox each, or radio buttons (one pick) for rows typed "radio".
 * A search narrows the rows shown; select all checks every row shown.
 */
class RecipientsAdapter(
    private val context: Context,
    private val recipients: ArrayList<RecipientModel>,
    private val listener: OnRecipientCheckListener
) : RecyclerView.Adapter<RecipientsAdapter.Row>() {

    interface OnRecipientCheckListener {
        fun onCheckChanged(recipient: RecipientModel, comingFromSearch: Boolean)
    }

    /**
     * Null means no filter; searchMode follows the last filterRecipients call unless setSearchMode
     * overrides it.
     */
    private var query: String? = null
    private var searchMode = false

    /**
     * Case-insensitive substring match on name, and a null name never matches. Query "" keeps
     * "Batch A" but drops a row with no name, while a null query keeps every row.
     */
    fun filteredRecipients(): List<RecipientModel> =
        query?.let { q -> recipients.filter { it.name?.contains(q, ignoreCase = true) == true } } ?: recipients

    fun filterRecipients(query: String?) {
        this.query = query
        // Any non-null query, even an empty one, turns search mode on.
        searchMode = query != null
        notifyDataSetChanged()
    }

    fun setSearchMode(searchMode: Boolean) {
        // Does not redraw; it only changes the flag sent with later callbacks.
        this.searchMode = searchMode
    }

    /**
     * True for an empty filtered list, because all over no items is true.
     */
    fun areAllSelected() = filteredRecipients().all { it.isSelected }

    /** 1 checks, 0 unchecks every row shown. */
    fun setAllSelected(allSelected: Int) {
        filteredRecipients().forEach {
            // Only rows whose state actually changes are set and reported, and any value other
            // than 1 unchecks.
            if (it.isSelected != (allSelected == 1)) {
                it.isSelected = allSelected == 1
                listener.onCheckChanged(it, searchMode)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * viewType 1 picks the radio layout; the inflated root must be a CompoundButton or the cast
     * fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(context).inflate(
            if (viewType == 1) R.layout.item_recipient_radio else R.layout.item_recipient_check, parent, false) as CompoundButton)

    override fun getItemViewType(position: Int) = if (filteredRecipients()[position].type == "radio") 1 else 0

    override fun onBindViewHolder(row: Row, position: Int) {
        val recipient = filteredRecipients()[position]
        row.button.text = recipient.name
        row.button.isChecked = recipient.isSelected
        row.button.setOnClickListener {
            if (recipient.type == "radio") {
                // The radio pick is exclusive across the whole list: every other selected
                // recipient, hidden or checkbox-typed ones included, is cleared and reported
                // first.
                recipients.filter { it !== recipient && it.isSelected }.forEach {
                    it.isSelected = false
                    listener.onCheckChanged(it, searchMode)
                }
                recipient.isSelected = true
            } else {
                // A checkbox takes the state the button toggled to on this click.
                recipient.isSelected = row.button.isChecked
            }
            // Reported even when nothing changed, for example a tap on a radio row that is already
            // chosen.
            listener.onCheckChanged(recipient, searchMode)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = filteredRecipients().size

    class Row(val button: CompoundButton) : RecyclerView.ViewHolder(button)
}
