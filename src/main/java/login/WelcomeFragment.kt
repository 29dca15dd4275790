package login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import co.valmera.app.R

/**
 * The login sheet's first page: a greeting and the way into sign-in.
 */
class WelcomeFragment : Fragment(), LoginPage {

    interface SignInListener {
        fun onSignInClicked()
    }

    private var listener: SignInListener? = null
    private var signIn: Button? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? SignInListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_welcome, container, false)
        signIn = root.findViewById<Button>(R.id.btn_sign_in).apply { setOnClickListener { handleNext() } }
        return root
    }

    /** The sheet calls it with true once it has opened on this page: the sign-in button takes taps. */
    fun setLoading(ready: Boolean) {
        signIn?.isEnabled = ready
    }

    override fun handleNext() {
        listener?.onSignInClicked()
    }

    override fun handleBack() {
        activity?.finish()
    }
}
