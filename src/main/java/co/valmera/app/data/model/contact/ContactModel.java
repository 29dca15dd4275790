/*
 * Carries a picked contact's name and number between screens as a Parcelable; the name is fixed
 * once built, while setMobile lets the number be replaced.
 */
package co.valmera.app.data.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact picked from the phone: its name and number.
 */
public class ContactModel implements Parcelable {

    private String name;
    private String mobile;

    public ContactModel(String name, String mobile) {
        this.name = name;
        this.mobile = mobile;
    }

    /**
     * Reads name and then mobile, the order writeToParcel writes them; swapping one side alone
     * would swap the two values.
     */
    protected ContactModel(Parcel in) {
        name = in.readString();
        mobile = in.readString();
    }

    public static final Creator<ContactModel> CREATOR = new Creator<ContactModel>() {
        @Override
        public ContactModel createFromParcel(Parcel in) {
            return new ContactModel(in);
        }

        @Override
        public ContactModel[] newArray(int size) {
            return new ContactModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mobile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * The only setter; a changed number goes into any Parcel written from this object afterwards.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
