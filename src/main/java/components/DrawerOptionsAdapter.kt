/*
 * Shows the drawer options from the organization details as text rows built in code. Each row is
 * padded 16 dp, filled black, and spans the list's width. The options are read once, when the
 * adapter is built. A tap passes the bound option to the one listener set afterwards.
 */
package components

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.drawer.DrawerOptionsModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails

/**
 * The side drawer's options, as the organisation's details list them for the user's role; a tap
 * hands the option to the listener.
 */
class DrawerOptionsAdapter(private val context: Context, organizationDetails: OrganizationDetails?) :
    RecyclerView.Adapter<DrawerOptionsAdapter.OptionHolder>() {

    interface OnItemClickListener {
        /**
         * The type allows null, but this adapter always passes the bound, non-null option.
         */
        fun onItemClick(item: DrawerOptionsModel?)
    }

    /**
     * A null details object or a null option list leaves the drawer empty, so getItemCount returns
     * 0.
     */
    private val options: List<DrawerOptionsModel> = organizationDetails?.drawerOptions ?: emptyList()
    /**
     * Null until set; taps made before then do nothing.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        val text = TextView(context)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.setTextColor(context.getColor(R.color.black))
        // RecyclerView.LayoutParams with MATCH_PARENT, so every row spans the full list width, not
        // just its text.
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        text.isClickable = true
        return OptionHolder(text)
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = options[position]
        holder.name.text = option.displayName
        // Set again on each bind, so a recycled row reports the option it now shows, not the one
        // it showed before.
        holder.name.setOnClickListener { listener?.onItemClick(option) }
    }

    override fun getItemCount(): Int = options.size

    class OptionHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
