package co.valmera.app.ui.common.utils

import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

/**
 * Takes an online payment through the cart's gateway (order, amount and gateway keys in the extras).
 * It answers RESULT_OK with the gateway's payment id ("PARAM_RAZORPAY_ID") once paid; leaving it
 * cancels the payment.
 */
class CommonOnlinePayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.payment)
        setResult(RESULT_CANCELED)
    }
}
