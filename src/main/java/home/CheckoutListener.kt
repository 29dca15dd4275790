package home

import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/**
 * The host of a checkout: it starts one from a payment deeplink and takes the payment method the
 * user picks.
 */
interface CheckoutListener {
    fun onCheckoutDeeplink(deeplink: DeeplinkModel?, paymentDeeplink: DeeplinkModel?)

    fun onGatewayMethodSelected(methodModel: GatewayMethodModel)
}
