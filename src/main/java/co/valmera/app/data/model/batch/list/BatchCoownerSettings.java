/*
 * Holds a batch's co-owner rights as one int and passes them between screens as a parcel holding
 * that single int.
 */
package co.valmera.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a batch's co-owner may do; testPermission is a TriState.
 */
public class BatchCoownerSettings implements Parcelable {

    /**
     * A plain int, so a response without the key reads as 0.
     */
    @Expose
    @SerializedName("testPermission")
    private int testPermission;

    public BatchCoownerSettings() {
    }

    protected BatchCoownerSettings(Parcel in) {
        // Reads the single int that writeToParcel writes; any field added later must be written
        // and read on both sides in the same order.
        testPermission = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(testPermission);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatchCoownerSettings> CREATOR = new Creator<BatchCoownerSettings>() {
        @Override
        public BatchCoownerSettings createFromParcel(Parcel in) {
            return new BatchCoownerSettings(in);
        }

        @Override
        public BatchCoownerSettings[] newArray(int size) {
            return new BatchCoownerSettings[size];
        }
    };

    public int getTestPermission() {
        return testPermission;
    }
}
