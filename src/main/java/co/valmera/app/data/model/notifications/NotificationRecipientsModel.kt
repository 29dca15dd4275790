/*
 * Mirrors the nested JSON shape data, then responseData, then batchData and courseData, as
 * Gson-mapped Kotlin classes. Every level is nullable and defaults to null, so a missing key at
 * any depth gives null instead of an error.
 */
package co.valmera.app.data.model.notifications

import com.google.gson.annotations.SerializedName

/** The batches or courses a notification can go to. */
class NotificationRecipientsModel(@SerializedName("data") val data: Data? = null) {

    class Data(@SerializedName("responseData") val responseData: ResponseData? = null)

    class ResponseData(
        @SerializedName("batchData") val batchData: ArrayList<RecipientModel>? = null,
        @SerializedName("courseData") val courseData: ArrayList<RecipientModel>? = null
    )
}
