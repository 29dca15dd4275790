package co.valmera.app.ui.tutor.couponManagement.couponModels

import com.google.gson.annotations.SerializedName

/** The server's answer about one coupon code: under "data", the coupon and whether the code is free. */
class CouponBaseModel {
    @SerializedName("message") var message: String? = null
    @SerializedName("data") var response: CouponResponse? = null

    class CouponResponse {
        @SerializedName("coupon") var coupon: CouponListModel? = null
        @SerializedName("available") var available: Boolean? = null
        @SerializedName("valid") var valid: Boolean? = null
    }
}
