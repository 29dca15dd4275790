/*
 * Shows the phone's contacts in a plain list, first asking for READ_CONTACTS if it is not yet
 * granted. A tap returns that contact to the caller as a one-element list and finishes. A denial
 * closes the screen without setting a result, so the caller sees it as cancelled.
 */
package co.valmera.app.ui.common.contacts

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity

/**
 * Picks one of the phone's contacts for a web page: the result's "param_selected_contacts" holds it.
 */
class ContactPickerActivity : BaseActivity() {

    /**
     * Filled in query order, so its positions match the list's rows and a click position indexes
     * it directly.
     */
    private val contacts = ArrayList<ContactModel>()
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = ListView(this)
        setContentView(list)
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra("param_selected_contacts", arrayListOf(contacts[position])))
            finish()
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) showContacts()
        else ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A request that is interrupted gives empty results; firstOrNull is then null, and the
        // screen closes as on a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) showContacts() else finish()
    }

    private fun showContacts() {
        // Phone rows are one per number, sorted by display name, so a contact with two numbers
        // appears twice. A null cursor leaves the list empty.
        contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, Phone.DISPLAY_NAME)?.use {
            while (it.moveToNext()) contacts.add(ContactModel(it.getString(0), it.getString(1)))
        }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, contacts.map { "${it.name}  ${it.mobile}" })
    }
}
