/*
 * Gson fills each field from the JSON key in its @SerializedName, so a field may be renamed but
 * the key must stay; a key missing from the answer leaves its field null, which every field's
 * nullable type allows.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import com.google.gson.annotations.SerializedName

/**
 * A stored coupon as the server lists it. Times are epoch-ms strings; -1 means no end, no cap or
 * no limit.
 */
class CouponListModel {
    @SerializedName("name") var name: String? = null
    @SerializedName("code") var code: String? = null
    @SerializedName("discountType") var discountType: String? = null
    @SerializedName("couponType") var couponType: String? = null
    @SerializedName("active") var active: Boolean? = null
    @SerializedName("amount") var amount: Double? = null
    @SerializedName("maxAmount") var maxAmount: Double? = null
    @SerializedName("minCartValue") var minCartValue: Double? = null
    /**
     * Kept as text, so the epoch-ms value must be parsed before it can be compared as a time.
     */
    @SerializedName("startDateTime") var startDateTime: String? = null
    @SerializedName("endDateTime") var endDateTime: String? = null
    @SerializedName("applicableToAllCourses") var applicableToAllCourses: Boolean? = null
    @SerializedName("totalLimit") var totalLimit: Int? = null
    @SerializedName("userLimit") var userLimit: Int? = null
    @SerializedName("visible") var visible: Boolean? = null
}
