/*
 * Extends the user model with a student id and a signed-up flag. It parcels both after everything
 * the user model writes, so one parcel holds the user fields followed by these two ints.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A student as lists and a parent's children carry it: a user (name, picture...) with a student id.
 */
public class StudentBaseModel extends UserBaseModel implements Parcelable {

    @Expose
    @SerializedName("studentId")
    private int studentId;
    @Expose
    @SerializedName("signedUp")
    private int signedUp;

    public StudentBaseModel() {
    }

    protected StudentBaseModel(Parcel in) {
        // The user fields must be read first because the parent writes them first; only then do
        // studentId and signedUp follow.
        super(in);
        studentId = in.readInt();
        signedUp = in.readInt();
    }

    public static final Creator<StudentBaseModel> CREATOR = new Creator<StudentBaseModel>() {
        @Override
        public StudentBaseModel createFromParcel(Parcel in) {
            return new StudentBaseModel(in);
        }

        @Override
        public StudentBaseModel[] newArray(int size) {
            return new StudentBaseModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(studentId);
        dest.writeInt(signedUp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStudentId() {
        return studentId;
    }

    public int getSignedUp() {
        return signedUp;
    }

    /**
     * The one field of this class a screen can change after Gson fills the object; the new value
     * also travels in later parcels, since writeToParcel writes the current field.
     */
    public void setSignedUp(int signedUp) {
        this.signedUp = signedUp;
    }
}
