/*
 * A Gson-mapped, Parcelable recipient entry whose fields are all mutable vars. An entry keeps its
 * selection flag when passed between components.
 */
package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A batch or course that a notification can go to; type "radio" shows it as a single choice. */
class RecipientModel(
    @SerializedName("value") var value: Int = 0,
    @SerializedName("name") var name: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("isSelected") var isSelected: Boolean = false
) : Parcelable {

    /**
     * Reads in the order writeToParcel writes: value, name, type, then the flag as an int where
     * only 1 means true. For example, a written 0 comes back false.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt() == 1)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(value)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * A companion object named CREATOR compiles to a static field of that name, which is where
     * Android looks for the Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<RecipientModel> {
        override fun createFromParcel(parcel: Parcel) = RecipientModel(parcel)
        override fun newArray(size: Int): Array<RecipientModel?> = arrayOfNulls(size)
    }
}
