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
 * The ways to pay a checkout: the method the user taps goes to the checkout's host.
 */
class PaymentMethodBottomSheet(
    private val listener: CheckoutListener,
    private val methods: ArrayList<GatewayMethodModel>?
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        methods.orEmpty().forEach { method ->
            list.addView(TextView(requireContext()).apply {
                text = method.name ?: method.methodCode
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    dismiss()
                    listener.onGatewayMethodSelected(method)
                }
            })
        }
        return list
    }
}
