// The views of layout activity_add_edit_parent, by id, as the screen that shows it reads them.
package kotlinx.android.synthetic.main.activity_add_edit_parent

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R

/**
 * R.id.toolbar is one app-wide id, the same one the other layouts' toolbar getters look up; each
 * read repeats the findViewById search.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.etName: EditText get() = findViewById(R.id.etName)
val Activity.etNumber: EditText get() = findViewById(R.id.etNumber)
val Activity.etEmail: EditText get() = findViewById(R.id.etEmail)
val Activity.llAddFromContacts: LinearLayout get() = findViewById(R.id.llAddFromContacts)
val Activity.tvBanner: TextView get() = findViewById(R.id.tvBanner)
/**
 * Typed as plain View, so callers get only View members such as visibility unless they cast.
 */
val Activity.mandatory_number: View get() = findViewById(R.id.mandatory_number)
val Activity.mandatory_email: View get() = findViewById(R.id.mandatory_email)
val Activity.btnSave: Button get() = findViewById(R.id.btnSave)
val Activity.btnCancel: Button get() = findViewById(R.id.btnCancel)
