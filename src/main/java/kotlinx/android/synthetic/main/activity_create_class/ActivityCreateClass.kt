// The views of activity_create_class by id, as the Kotlin Android Extensions plugin gave them to
// an activity; that compiler plugin no longer loads, so the accessors are written out here.
package kotlinx.android.synthetic.main.activity_create_class

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R

/**
 * Same app-wide R.id.toolbar as the other layouts' toolbar getters; importing two of these
 * packages together makes the bare name ambiguous.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tv_class_type: TextView get() = findViewById(R.id.tv_class_type)
/**
 * Typed as RadioGroup, so callers reach methods such as getCheckedRadioButtonId without casting; a
 * different view class under this id fails on read.
 */
val Activity.rg_class: RadioGroup get() = findViewById(R.id.rg_class)
val Activity.rb_regular_class: RadioButton get() = findViewById(R.id.rb_regular_class)
val Activity.rb_one_time_class: RadioButton get() = findViewById(R.id.rb_one_time_class)
val Activity.tv_subject_label: TextView get() = findViewById(R.id.tv_subject_label)
val Activity.ll_select_subject: LinearLayout get() = findViewById(R.id.ll_select_subject)
val Activity.tv_select_subject: TextView get() = findViewById(R.id.tv_select_subject)
val Activity.ll_select_faculty: LinearLayout get() = findViewById(R.id.ll_select_faculty)
val Activity.tv_select_faculty: TextView get() = findViewById(R.id.tv_select_faculty)
val Activity.tv_select_days_label: TextView get() = findViewById(R.id.tv_select_days_label)
val Activity.llDaysLayout: LinearLayout get() = findViewById(R.id.llDaysLayout)
/**
 * The seven day getters, sunText through satText, are separate lookups, each by its own id.
 */
val Activity.sunText: TextView get() = findViewById(R.id.sunText)
val Activity.monText: TextView get() = findViewById(R.id.monText)
val Activity.tueText: TextView get() = findViewById(R.id.tueText)
val Activity.wedText: TextView get() = findViewById(R.id.wedText)
val Activity.thusText: TextView get() = findViewById(R.id.thusText)
val Activity.friText: TextView get() = findViewById(R.id.friText)
val Activity.satText: TextView get() = findViewById(R.id.satText)
/**
 * A fresh lookup returns the same view instance while the content is unchanged, so an adapter the
 * caller set stays attached between reads.
 */
val Activity.rv_days: RecyclerView get() = findViewById(R.id.rv_days)
val Activity.tv_class_name_label: TextView get() = findViewById(R.id.tv_class_name_label)
val Activity.ll_class_name: LinearLayout get() = findViewById(R.id.ll_class_name)
/**
 * Typed EditText, so callers get its Editable text and input methods directly.
 */
val Activity.tv_class_name: EditText get() = findViewById(R.id.tv_class_name)
val Activity.tv_date_label: TextView get() = findViewById(R.id.tv_date_label)
val Activity.ll_select_date: LinearLayout get() = findViewById(R.id.ll_select_date)
val Activity.tv_select_date: TextView get() = findViewById(R.id.tv_select_date)
val Activity.tv_start_time_label: TextView get() = findViewById(R.id.tv_start_time_label)
val Activity.ll_start_time: LinearLayout get() = findViewById(R.id.ll_start_time)
val Activity.tv_start_time: TextView get() = findViewById(R.id.tv_start_time)
val Activity.tv_end_time_label: TextView get() = findViewById(R.id.tv_end_time_label)
val Activity.ll_select_end_time: LinearLayout get() = findViewById(R.id.ll_select_end_time)
val Activity.tv_select_end_time: TextView get() = findViewById(R.id.tv_select_end_time)
/**
 * Each read walks the activity's view tree again, and nothing is cached between reads.
 */
val Activity.b_done: Button get() = findViewById(R.id.b_done)
