/*
 * Shows a list of permission texts in a RecyclerView, each row pairing the text with an allowed or
 * denied icon. Binding sets the text, the drawable and the spoken description every time, so a
 * recycled row keeps nothing from its previous item.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionTextModel

/**
 * The faculty permissions, one a row: a tick for what the faculty may do, a cross for what not.
 */
class FacultyPermissionAdapter(
    private val context: Context,
    private val items: ArrayList<FacultyPermissionTextModel>
) : RecyclerView.Adapter<FacultyPermissionAdapter.PermissionHolder>() {

    /**
     * Looks up its two views once at inflation, so binding does no view searches.
     */
    class PermissionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_permission)
        val text: TextView = view.findViewById(R.id.tv_permission)
    }

    /**
     * Inflates against the parent for its layout params but does not attach, because RecyclerView
     * adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PermissionHolder(LayoutInflater.from(context).inflate(R.layout.item_faculty_permission, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: PermissionHolder, position: Int) {
        val item = items[position]
        holder.text.text = item.text
        holder.icon.setImageResource(if (item.isAllowed) R.drawable.ic_permission_do else R.drawable.ic_permission_dont)
        // The description follows the same isAllowed choice as the icon, so a screen reader says
        // what the tick or cross shows.
        holder.icon.contentDescription = context.getString(if (item.isAllowed) R.string.permission_do else R.string.permission_dont)
    }
}
