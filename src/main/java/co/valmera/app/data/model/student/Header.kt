package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable

/** The heading of the bulk-upload error list; the part text2 of text1 links to help and support. */
class Header(val text1: String?, val text2: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text1)
        parcel.writeString(text2)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Header> {
        override fun createFromParcel(parcel: Parcel): Header = Header(parcel)
        override fun newArray(size: Int): Array<Header?> = arrayOfNulls(size)
    }
}
