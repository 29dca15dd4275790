/*
 * Builds the end-of-class screen in code: a vertical layout with a fixed heading, then three text
 * lines filled from the launching intent. The title, date and batch name are those lines.
 * createIntent packs the values into the intent under string keys. onCreate reads the title, date
 * and batch back through the same constants, so renaming one of those keys means changing both
 * sides.
 */
package co.valmera.app.ui.antmedia.ui.session.newLive.endSession

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.R

/** Shown when a live class ends: its title, its date and who taught it. */
class EndSessionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ids are set by hand because the views are built directly rather than inflated from a
        // layout resource.
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; id = R.id.llEndSession }
        layout.addView(TextView(this).apply { id = R.id.tvEndSessionTitle; text = getString(R.string.live_class_ended) })
        // getStringExtra gives null for a missing extra, which leaves that line of text empty.
        layout.addView(TextView(this).apply { text = intent.getStringExtra(EXTRA_TITLE) })
        layout.addView(TextView(this).apply { text = intent.getStringExtra(EXTRA_DATE) })
        layout.addView(TextView(this).apply { text = intent.getStringExtra(EXTRA_BATCH) })
        setContentView(layout)
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_DATE = "date"
        const val EXTRA_BATCH = "batchName"

        /**
         * JvmStatic lets Java callers write EndSessionActivity.createIntent directly. The bundle
         * is added last through putExtras, so any key in it with the same name as one set above,
         * such as "title", replaces that value.
         */
        @JvmStatic
        fun createIntent(
            context: Context, title: String, isTutor: Boolean, sessionType: Int, allowBackExit: Boolean, date: String,
            sessionId: Int, whoCalledMe: String, isAgora: Int?, paramList: String, screenType: String?, entityType: String?,
            orgCode: String?, feedbackEnabled: Boolean, batchName: String, tutorName: String, coverImage: String,
            recordingAvailable: Boolean, extras: Bundle
        ): Intent = Intent(context, EndSessionActivity::class.java)
            .putExtra(EXTRA_TITLE, title).putExtra("isTutor", isTutor).putExtra("sessionType", sessionType)
            .putExtra("allowBackExit", allowBackExit).putExtra(EXTRA_DATE, date).putExtra("sessionId", sessionId)
            .putExtra("whoCalledMe", whoCalledMe).putExtra("isAgora", isAgora).putExtra("paramList", paramList)
            .putExtra("screenType", screenType).putExtra("entityType", entityType).putExtra("orgCode", orgCode)
            .putExtra("feedbackEnabled", feedbackEnabled).putExtra(EXTRA_BATCH, batchName).putExtra("tutorName", tutorName)
            .putExtra("coverImage", coverImage).putExtra("recordingAvailable", recordingAvailable).putExtras(extras)
    }
}
