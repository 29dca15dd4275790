// The views of layout activity_course_list_live, by id, as the screen that shows it reads them.
package kotlinx.android.synthetic.main.activity_course_list_live

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R

/**
 * Each getter calls findViewById anew on every read, so nothing is cached and a view is found only
 * while the activity's content holds this id.
 */
val Activity.toolbar_course_list: Toolbar get() = findViewById(R.id.toolbar_course_list)
val Activity.layout_search_container: View get() = findViewById(R.id.layout_search_container)
val Activity.layout_search: View get() = findViewById(R.id.layout_search)
/**
 * The generic findViewById casts to the appcompat SearchView at the call, so another view class
 * under this id fails on read.
 */
val Activity.search_view: SearchView get() = findViewById(R.id.search_view)
val Activity.tv_search: TextView get() = findViewById(R.id.tv_search)
val Activity.rv_course_list: RecyclerView get() = findViewById(R.id.rv_course_list)
val Activity.btn_proceed: Button get() = findViewById(R.id.btn_proceed)
