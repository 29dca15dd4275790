/*
 * Shows a video template form: the TemplateForm passed in the intent supplies the toolbar title
 * and fills the recipient line below it. createIntent is how callers open the screen, and its form
 * extra key must match the one onCreate reads. If the extra is missing, form is null, and the
 * title and the recipient name are both null.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.ui.base.BaseActivity

/** A video template's form for the batch or course picked: its title and who it is made for. */
class VideoEditFormActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context, form: TemplateForm, fromPicker: Boolean, categoryType: String?): Intent =
            Intent(context, VideoEditFormActivity::class.java)
                .putExtra("PARAM_TEMPLATE_FORM", form)
                .putExtra("PARAM_FROM_PICKER", fromPicker)
                .putExtra("PARAM_CATEGORY_TYPE", categoryType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_edit_form)
        val form = intent.getParcelableExtra<TemplateForm>("PARAM_TEMPLATE_FORM")
        findViewById<Toolbar>(R.id.toolbar).apply {
            title = form?.title
            setNavigationIcon(R.drawable.ic_arrow_back)
            // The toolbar's back arrow behaves like the system back button.
            setNavigationOnClickListener { onBackPressed() }
        }
        findViewById<TextView>(R.id.tv_recipient).text = getString(R.string.video_for, form?.recipientName)
    }
}
