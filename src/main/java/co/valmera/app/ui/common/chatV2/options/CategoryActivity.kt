package co.valmera.app.ui.common.chatV2.options

import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

/**
 * Where the user picks the categories (subjects, courses) of interest; a home opens it at most once
 * a run when the organisation asks for it. "IS_FROM_STUDENT" tells a student's home opened it.
 */
class CategoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.select_category)
    }
}
