/*
 * Builds the sheet's view in code: one padded text row per child from the "param_list" argument,
 * then a cancel row. A tap on a row only invokes the callback given to setListeners. Closing the
 * sheet or keeping the choice is left to that callback.
 */
package components

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lets a parent pick which of the children (argument "param_list") the app shows; the last row
 * cancels the choice.
 */
class ChildSelectionSheet : BottomSheetDialogFragment() {

    /**
     * Null until setListeners runs; the calls are null-safe, so a tap before that does nothing.
     */
    private var onSelected: ((StudentBaseModel) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    /**
     * Held only in this instance's fields, unlike the children, which come from the arguments
     * bundle.
     */
    fun setListeners(onSelected: (StudentBaseModel) -> Unit, onCancel: () -> Unit) {
        this.onSelected = onSelected
        this.onCancel = onCancel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        fun row(text: String?, onClick: () -> Unit) = TextView(context).apply {
            this.text = text
            setPadding(padding, padding, padding, padding)
            setOnClickListener { onClick() }
        }
        // A missing bundle or key gives an empty list, which leaves only the cancel row.
        val children = arguments?.getParcelableArrayList<StudentBaseModel>("param_list") ?: arrayListOf()
        children.forEach { child -> list.addView(row(child.name) { onSelected?.invoke(child) }) }
        // Added after the loop, so cancel is always the last row.
        list.addView(row(getString(R.string.cancel)) { onCancel?.invoke() })
        return list
    }

    companion object {
        @JvmStatic
        fun getFragmentTag(): String = "ChildSelectionSheet"
    }
}
