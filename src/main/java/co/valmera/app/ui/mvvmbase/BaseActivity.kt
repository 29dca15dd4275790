/*
 * Base activity that sets the content view from the subclass's layout id, then hands the saved
 * state to its initView hook.
 */
package co.valmera.app.ui.mvvmbase

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
    }

    abstract fun initView(savedInstanceState: Bundle?)
}
