package co.valmera.app.ui.parent.linkstudent

import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

/**
 * Where a parent finds a student to link. Opened from the drawer's child switcher; with
 * "param_can_go_back" the screen offers the way back.
 */
class SearchStudentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.search_student)
        supportActionBar?.setDisplayHomeAsUpEnabled(intent.getBooleanExtra("param_can_go_back", false))
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
