// The views of layout activity_recipient_details by id, as the Kotlin Android Extensions plugin
// (no longer served) gave them to the screens that import this package.
package kotlinx.android.synthetic.main.activity_recipient_details

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.search_view: SearchView get() = findViewById(R.id.search_view)
val Activity.tv_search: TextView get() = findViewById(R.id.tv_search)
val Activity.b_done: Button get() = findViewById(R.id.b_done)
val Activity.tv_recipient_select_all: TextView get() = findViewById(R.id.tv_recipient_select_all)
val Activity.rv_all_recipients: RecyclerView get() = findViewById(R.id.rv_all_recipients)
val Activity.tv_batches_label: TextView get() = findViewById(R.id.tv_batches_label)
