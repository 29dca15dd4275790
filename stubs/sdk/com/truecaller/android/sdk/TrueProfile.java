// Stand-in for the Truecaller SDK's verified profile (the SDK is published on no registry served
// here). The app only carries it between screens as an Intent extra and reads its name and email.
package com.truecaller.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A profile the Truecaller app vouches for.
 */
public class TrueProfile implements Parcelable {

    public String firstName;

    public String lastName;

    public String email;

    public TrueProfile() {
    }

    protected TrueProfile(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrueProfile> CREATOR = new Creator<TrueProfile>() {
        @Override
        public TrueProfile createFromParcel(Parcel in) {
            return new TrueProfile(in);
        }

        @Override
        public TrueProfile[] newArray(int size) {
            return new TrueProfile[size];
        }
    };
}
