package address

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel

/**
 * The states of the address form's picker, one a row; a tap hands the state to the listener.
 * [shown] is the list on screen, [all] every state; [selected] is marked.
 */
class StatePickerAdapter(
    private val shown: List<GetOverviewModel.States?>,
    private val all: List<GetOverviewModel.States?>,
    private val selected: GetOverviewModel.States?,
    private val listener: StateClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface StateClickListener {
        fun onStateClick(countryResponse: GetOverviewModel.States)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        TextView(parent.context).apply { setPadding(32, 24, 32, 24) }) {}

    override fun getItemCount() = shown.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val state = shown[position] ?: return
        (holder.itemView as TextView).text = if (state == selected) "${state.name} ✓" else state.name
        holder.itemView.setOnClickListener { listener.onStateClick(state) }
    }
}
