/*
 * Holds a user's profile as the server sends it and moves it between screens as a parcel. Gson
 * fills the fields by their serialized names. writeToParcel writes them in a fixed order and the
 * Parcel constructor reads them back in that same order. StudentBaseModel builds on this by
 * calling super on both sides before handling its own two ints.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as the server sends it. Subclasses write their own fields after these in the parcel.
 */
public class UserBaseModel implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;
    @Expose
    @SerializedName("dob")
    private String dob;
    @Expose
    @SerializedName("bio")
    private String bio;
    /**
     * Boxed so an absent type stays null; this is why the parcel code uses writeValue and
     * readValue for it instead of writeInt and readInt.
     */
    @Expose
    @SerializedName("type")
    private Integer type;
    /**
     * Plain ints, so a missing key reads as 0.
     */
    @Expose
    @SerializedName("isRenewalPending")
    private int isRenewalPending;
    @Expose
    @SerializedName("isSubAdmin")
    private int isSubAdmin;

    public UserBaseModel() {
    }

    /**
     * Public so subclasses can call it. It must read exactly what writeToParcel writes, in the
     * same order: the id, six strings, the type, then the two flags. For a StudentBaseModel the
     * parcel continues with studentId and signedUp, which the subclass reads only after this
     * returns.
     */
    public UserBaseModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        email = in.readString();
        mobile = in.readString();
        imageUrl = in.readString();
        dob = in.readString();
        bio = in.readString();
        // readValue restores either the Integer or the null that writeValue stored; readInt has no
        // way to carry null.
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        isRenewalPending = in.readInt();
        isSubAdmin = in.readInt();
    }

    public static final Creator<UserBaseModel> CREATOR = new Creator<UserBaseModel>() {
        @Override
        public UserBaseModel createFromParcel(Parcel in) {
            return new UserBaseModel(in);
        }

        @Override
        public UserBaseModel[] newArray(int size) {
            return new UserBaseModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(imageUrl);
        dest.writeString(dob);
        dest.writeString(bio);
        // writeValue tags the value with its type, so a null type can be written; a null Integer
        // handed to writeInt would throw when unboxed.
        dest.writeValue(type);
        dest.writeInt(isRenewalPending);
        dest.writeInt(isSubAdmin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDob() {
        return dob;
    }

    public String getBio() {
        return bio;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getIsRenewalPending() {
        return isRenewalPending;
    }

    public int getIsSubAdmin() {
        return isSubAdmin;
    }
}
