/*
 * A Parcelable pair of a description and one nested Cta, both immutable and nullable. Footer
 * writes the description and then the Cta as a nested Parcelable. Its secondary constructor reads
 * them back in that order, loading Cta with Cta's own class loader. Cta writes and reads type,
 * text and color as three strings.
 */
package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable

/** The foot of the bulk-upload error list: a description and one action (type UPDATE, HELPANDSUPPORT...). */
class Footer(val description: String?, val cta1: Cta?) : Parcelable {

    /**
     * readParcelable returns null when writeParcelable was given a null cta1, so a Footer without
     * an action round-trips with cta1 still null.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readParcelable(Cta::class.java.classLoader))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeParcelable(cta1, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR so that it compiles to a static field of that name, which is
     * what Android looks up when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<Footer> {
        override fun createFromParcel(parcel: Parcel): Footer = Footer(parcel)
        override fun newArray(size: Int): Array<Footer?> = arrayOfNulls(size)
    }

    /**
     * All three values are nullable strings stored as given. Nothing here compares type against
     * any fixed set.
     */
    class Cta(val type: String?, val text: String?, val color: String?) : Parcelable {

        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeString(text)
            parcel.writeString(color)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Cta> {
            override fun createFromParcel(parcel: Parcel): Cta = Cta(parcel)
            override fun newArray(size: Int): Array<Cta?> = arrayOfNulls(size)
        }
    }
}
