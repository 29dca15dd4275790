package co.valmera.app.ui.common.liveClasses

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import dialogs.ActionDialog

/**
 * The live class screen in its plainest form: the class's title (PARAM_TITLE) and a way out.
 * Leaving, by the button or back, asks first; the live session itself is another screen's job.
 */
class AgoraLiveClassesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agora_live_classes)
        findViewById<TextView>(R.id.tv_live_title).text = intent.getStringExtra("PARAM_TITLE") ?: getString(R.string.go_live)
        findViewById<Button>(R.id.btn_leave_live).setOnClickListener { showLeaveDialog() }
    }

    override fun onBackPressed() {
        showLeaveDialog()
    }

    private fun showLeaveDialog() {
        val dialog = ActionDialog(this, getString(R.string.leave_live_class), getString(R.string.are_you_sure_you_want_to_leave_live_class),
            getString(R.string.leave), getString(R.string.cancel))
        dialog.listener = AgoraLeaveDialogListener(dialog, this)
        dialog.show()
    }
}
