/*
 * Binds each contact to a row showing its name, its error text and an editable mobile number.
 * Every edit is written straight into the bound ContactErrorModel, so the list passed in ends up
 * holding the corrected numbers. Each holder keeps one text watcher for its whole life and
 * switches the contact it writes to on every bind.
 */
package qb

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.student.ContactErrorModel

/**
 * The refused contacts of a bulk upload: each row names the student and the reason, and lets the
 * mobile number be corrected in place before the list is sent again.
 */
class ContactErrorAdapter(private val contacts: ArrayList<ContactErrorModel>) :
    RecyclerView.Adapter<ContactErrorAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact_error, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(contacts[position])
    }

    override fun getItemCount(): Int = contacts.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tv_name)
        private val error: TextView = view.findViewById(R.id.tv_error)
        private val mobile: EditText = view.findViewById(R.id.et_mobile)
        private var contact: ContactErrorModel? = null

        init {
            mobile.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Writes into whichever contact is bound at that moment. While none is bound,
                    // the change is dropped.
                    contact?.mobile = s?.toString()
                }
            })
        }

        fun bind(contact: ContactErrorModel) {
            // Cleared before setText, so filling the field with the new number isn't written into
            // the contact this recycled holder showed before. Setting it again afterwards turns
            // writing back on.
            this.contact = null
            name.text = contact.name
            error.text = contact.error
            mobile.setText(contact.mobile)
            this.contact = contact
        }
    }
}
