package co.valmera.app.ui.common.utils.singleitemselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Selectable

/**
 * A list of which one entry is picked (a subject of the test wizard, the tutor that takes leads),
 * with one button under it: "Submit" when the pick ends the screen, else "Next". The host reads
 * the pick through selectedItem when the button is pressed.
 */
class SelectSingleItemFragment : BaseFragment() {

    private var items = ArrayList<Selectable>()
    private var doneListener: Runnable? = null
    private var adapter: ItemsAdapter? = null

    private var selectedItem: Selectable? = null

    /** The picked entry, or null. */
    fun getSelectedItem(): Selectable? = selectedItem

    /** Picks the entry with this item's id. */
    fun setSelectedItem(item: Selectable?) {
        selectedItem = item
        adapter?.notifyDataSetChanged()
    }

    fun setItems(items: ArrayList<out Selectable>) {
        this.items = ArrayList(items)
        adapter?.notifyDataSetChanged()
    }

    fun setOnDoneListener(listener: Runnable) {
        doneListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_single_item, container, false)

    override fun onViewCreated(view: View) {
        val args = requireArguments()
        if (items.isEmpty()) args.getParcelableArrayList<Selectable>(ARG_ITEMS)?.let { items = it }
        val list = view.findViewById<RecyclerView>(R.id.rv_items)
        list.layoutManager = LinearLayoutManager(context)
        adapter = ItemsAdapter().also { list.adapter = it }
        val button = view.findViewById<Button>(R.id.btn_done)
        button.setText(if (args.getBoolean(ARG_SUBMIT)) R.string.submit else R.string.next)
        button.visibility = if (args.getBoolean(ARG_SHOW_BUTTON)) View.VISIBLE else View.GONE
        button.setOnClickListener { doneListener?.run() }
    }

    private fun isSelected(item: Selectable) = selectedItem?.itemId == item.itemId

    private inner class ItemsAdapter : RecyclerView.Adapter<ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_single, parent, false) as RadioButton)

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = items[position]
            holder.button.text = item.itemName
            holder.button.isChecked = isSelected(item)
            holder.button.setOnClickListener { setSelectedItem(item) }
        }

        override fun getItemCount() = items.size
    }

    private class ItemHolder(val button: RadioButton) : RecyclerView.ViewHolder(button)

    companion object {
        const val TAG = "SelectSingleItemFragment"
        private const val ARG_SUBMIT = "arg_submit"
        private const val ARG_ITEMS = "arg_items"
        private const val ARG_SHOW_BUTTON = "arg_show_button"

        @JvmStatic
        fun newInstance(items: ArrayList<out Selectable>?, searchable: Boolean, showButton: Boolean) =
            newInstance(false, items, searchable, showButton)

        /**
         * submit: the button reads "Submit" (else "Next"). searchable: no caller asks for a search
         * box, so the list is always shown whole. showButton: the button is shown.
         */
        @JvmStatic
        fun newInstance(submit: Boolean, items: ArrayList<out Selectable>?, searchable: Boolean, showButton: Boolean) =
            SelectSingleItemFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_SUBMIT, submit)
                    putParcelableArrayList(ARG_ITEMS, ArrayList<Selectable>(items ?: emptyList()))
                    putBoolean(ARG_SHOW_BUTTON, showButton)
                }
            }
    }
}
