/*
 * A single sign-up entry that adds batch count, creation text, description, a "new" flag and a
 * local selection flag to UserBaseModel. Gson fills it from JSON, and Parcelable lets it pass
 * between Android components. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order, with the superclass part first.
 */
package co.valmera.app.data.model.signups;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.UserBaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpsStudentModel extends UserBaseModel {

    @Expose
    @SerializedName("batchCount")
    private int batchCount;

    @Expose
    @SerializedName("created")
    private String createdDate;

    /**
     * Has no Gson annotations, unlike the other fields. Its value comes from setSelected and is
     * kept when the object is parcelled.
     */
    private boolean isSelected;

    @Expose
    @SerializedName("descriptionText")
    private String descriptionText;

    /**
     * Held as an int rather than a boolean, so any nonzero value the server sends is kept as it
     * is.
     */
    @Expose
    @SerializedName("isNew")
    private int isNew;

    /**
     * Reads fields in the exact order writeToParcel writes them, after super(in) consumes the base
     * part. If the order is changed on only one side, later fields read the wrong bytes.
     */
    public SignUpsStudentModel(Parcel in) {
        super(in);
        batchCount = in.readInt();
        createdDate = in.readString();
        // A boolean is stored as one byte, so 1 becomes true and 0 becomes false.
        isSelected = in.readByte() != 0;
        descriptionText = in.readString();
        isNew = in.readInt();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel. newArray returns an array of
     * the requested size with every slot null.
     */
    public static final Parcelable.Creator<SignUpsStudentModel> CREATOR = new Parcelable.Creator<SignUpsStudentModel>() {
        @Override
        public SignUpsStudentModel createFromParcel(Parcel in) {
            return new SignUpsStudentModel(in);
        }

        @Override
        public SignUpsStudentModel[] newArray(int size) {
            return new SignUpsStudentModel[size];
        }
    };

    public int getBatchCount() {
        return batchCount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public int getIsNew() {
        return isNew;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setBatchCount(int batchCount) {
        this.batchCount = batchCount;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data must go first, because the Parcel constructor calls super(in) before
        // it reads batchCount.
        super.writeToParcel(dest, flags);
        dest.writeInt(batchCount);
        dest.writeString(createdDate);
        // Writes 1 for selected and 0 for not selected, which the constructor turns back into a
        // boolean.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(descriptionText);
        dest.writeInt(isNew);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
