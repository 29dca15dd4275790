// The views of layout coupon_creation, by id, as the screen that shows it reads them.
package kotlinx.android.synthetic.main.coupon_creation

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R

/**
 * Each getter runs findViewById on every read, with nothing cached, so it works only once the
 * activity's content view holds layout coupon_creation. The view at each id must be of the
 * declared type, or reading the property throws a ClassCastException. toolbar shares its name with
 * the one in the activity_recipient_details package, so a file importing both packages must alias
 * one or use the full name.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.couponName: EditText get() = findViewById(R.id.couponName)
val Activity.couponCode: EditText get() = findViewById(R.id.couponCode)
val Activity.editStudentMaximum: EditText get() = findViewById(R.id.editStudentMaximum)
val Activity.editCodeMaximum: EditText get() = findViewById(R.id.editCodeMaximum)
val Activity.couponNameError: TextView get() = findViewById(R.id.couponNameError)
val Activity.couponCodeError: TextView get() = findViewById(R.id.couponCodeError)
val Activity.editStudentMaximumError: TextView get() = findViewById(R.id.editStudentMaximumError)
val Activity.editCodeMaximumError: TextView get() = findViewById(R.id.editCodeMaximumError)
/**
 * The check box and its label are separate views under separate ids, so changing the text does not
 * touch the checked state. The same holds for chk_per_student and tv_chk_per_student.
 */
val Activity.chk_coupon_unlimited: CheckBox get() = findViewById(R.id.chk_coupon_unlimited)
val Activity.chk_per_student: CheckBox get() = findViewById(R.id.chk_per_student)
val Activity.tv_chk_coupon_unlimited: TextView get() = findViewById(R.id.tv_chk_coupon_unlimited)
val Activity.tv_chk_per_student: TextView get() = findViewById(R.id.tv_chk_per_student)
val Activity.rl_usage_per_student_checkbox: RelativeLayout get() = findViewById(R.id.rl_usage_per_student_checkbox)
val Activity.publicCoupon: RadioButton get() = findViewById(R.id.publicCoupon)
val Activity.privateCoupon: RadioButton get() = findViewById(R.id.privateCoupon)
val Activity.assignAll: RadioButton get() = findViewById(R.id.assignAll)
val Activity.assignSpecific: RadioButton get() = findViewById(R.id.assignSpecific)
/**
 * The view at this id must be an appcompat SwitchCompat or a subclass of it, not the platform
 * Switch.
 */
val Activity.toggle: SwitchCompat get() = findViewById(R.id.toggle)
val Activity.greenTick: ImageView get() = findViewById(R.id.greenTick)
val Activity.ivCouponType: ImageView get() = findViewById(R.id.ivCouponType)
val Activity.ivCourseSelectionInfo: ImageView get() = findViewById(R.id.ivCourseSelectionInfo)
val Activity.button: Button get() = findViewById(R.id.button)
