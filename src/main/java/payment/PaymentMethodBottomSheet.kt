package payment

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import home.CheckoutListener

/**
 * The ways to pay a checkout: the method the user taps goes to the checkout's host. The no-argument
 * form is the system's, for re-creating the sheet after a rotation or a restored process; the
 * listener and methods are gone then, so the re-created sheet closes itself.
 */
class PaymentMethodBottomSheet() : BottomSheetDialogFragment() {
    private var listener: CheckoutListener? = null
    private var methods: ArrayList<GatewayMethodModel>? = null

    constructor(listener: CheckoutListener, methods: ArrayList<GatewayMethodModel>?) : this() {
        this.listener = listener
        this.methods = methods
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        methods.orEmpty().forEach { method ->
            list.addView(TextView(requireContext()).apply {
                text = method.name ?: method.methodCode
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    dismiss()
                    listener?.onGatewayMethodSelected(method)
                }
            })
        }
        return list
    }
}
