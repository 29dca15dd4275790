/*
 * Gson can read a video template's id, title and recipient name from JSON, and Android passes the
 * object between components as a Parcelable. The parcel constructor and writeToParcel must keep
 * the same order of the three strings.
 */
package co.valmera.app.data.model.grow.videos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A video template's form, filled for the batch or course it is made for. */
class TemplateForm(
    @SerializedName("templateId") val templateId: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("recipientName") val recipientName: String? = null
) : Parcelable {

    /**
     * Reads templateId, title and recipientName in the order writeToParcel writes them, and null
     * strings survive the round trip; reordering either side would swap the values.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(templateId)
        parcel.writeString(title)
        parcel.writeString(recipientName)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TemplateForm> {
        override fun createFromParcel(parcel: Parcel) = TemplateForm(parcel)
        override fun newArray(size: Int): Array<TemplateForm?> = arrayOfNulls(size)
    }
}
