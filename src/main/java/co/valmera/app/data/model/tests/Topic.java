/*
 * A Topic is a NameId that Android can pass as a Parcel; it adds no fields, only its constructors
 * and CREATOR.
 */
package co.valmera.app.data.model.tests;

import android.os.Parcel;

import co.valmera.app.data.model.base.NameId;

/**
 * A topic of a chapter, picked for a test.
 */
public class Topic extends NameId {

    public Topic() {
    }

    /**
     * Reads only what NameId reads; a new field here needs a matching write and read in the same
     * order.
     */
    protected Topic(Parcel in) {
        super(in);
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
