/*
 * Gson-mapped, Parcelable record of one refused contact: name, mobile and the server's error text.
 * Only mobile has a setter, so it can be replaced in place while the same object keeps its name
 * and error. The Parcel constructor reads the three strings in the order writeToParcel writes
 * them.
 */
package co.valmera.app.data.model.student;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A contact of a bulk student upload that the server refused, with the reason; its mobile can be
 * corrected and sent again.
 */
public class ContactErrorModel implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("error")
    private String error;

    /**
     * The public no-arg constructor lets Gson create instances through normal construction.
     */
    public ContactErrorModel() {
    }

    /**
     * Must read name, mobile and error in that order to match writeToParcel.
     */
    protected ContactErrorModel(Parcel in) {
        name = in.readString();
        mobile = in.readString();
        error = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays.
     */
    public static final Creator<ContactErrorModel> CREATOR = new Creator<ContactErrorModel>() {
        @Override
        public ContactErrorModel createFromParcel(Parcel in) {
            return new ContactErrorModel(in);
        }

        @Override
        public ContactErrorModel[] newArray(int size) {
            return new ContactErrorModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Replaces the mobile without validating it. The error text is not cleared, so it still
     * describes the rejected value.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getError() {
        return error;
    }
}
