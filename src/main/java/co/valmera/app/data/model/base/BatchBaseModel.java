/*
 * Holds a batch's ids, code, names and owner details as Gson reads them from JSON, and passes
 * between screens as a Parcelable. Both writing and reading the parcel go through JsonParcels, not
 * through field-by-field parcel code.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A batch as screens hand it to each other: its id and code, name, main subject and course.
 * Parcelled as its JSON.
 */
public class BatchBaseModel implements Parcelable {

    /**
     * When the JSON has no batchId, the field stays 0, the same as a real id of 0.
     */
    @Expose
    @SerializedName("batchId")
    private int batchId;
    @Expose
    @SerializedName("batchCode")
    private String batchCode;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("subjectId")
    private int subjectId;
    @Expose
    @SerializedName("subjectName")
    private String subjectName;
    @Expose
    @SerializedName("courseId")
    private int courseId;

    public BatchBaseModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * The creator comes from the same helper that writeToParcel uses, so reading mirrors writing.
     */
    public static final Creator<BatchBaseModel> CREATOR = JsonParcels.creator(BatchBaseModel.class);

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getCourseId() {
        return courseId;
    }

    // Test results: the batch's owner and whether the owner's plan is premium (a TriState)
    @Expose
    @SerializedName("ownerId")
    private int ownerId;

    /**
     * Kept as the raw int the JSON holds; it is not converted to a TriState here.
     */
    @Expose
    @SerializedName("ownerPremiumStatus")
    private int ownerPremiumStatus;

    public int getOwnerId() {
        return ownerId;
    }

    public int getOwnerPremiumStatus() {
        return ownerPremiumStatus;
    }
}
