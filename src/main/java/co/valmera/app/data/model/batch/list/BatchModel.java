/*
 * Serves one batch three ways: to pickers through getItemId and getItemName, to other screens
 * through a parcel, and to Gson. Gson fills it from GetBatchesModel's "batches" and from
 * BatchListModel's "data".
 */
package co.valmera.app.data.model.batch.list;

import android.os.Parcel;

import co.valmera.app.ui.base.Selectable;

import com.google.gson.annotations.SerializedName;

/** A batch as the batch lists give it: id, name and how many students it has. */
public class BatchModel implements Selectable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("studentCount")
    private int studentCount;

    /**
     * Reads id, name and studentCount in the order writeToParcel writes them; both sides must
     * change together.
     */
    protected BatchModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        studentCount = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A plain int, so a count the server omits reads as 0.
     */
    public int getStudentCount() {
        return studentCount;
    }

    @Override
    public String getItemId() {
        // The picker key is the id as text; for example, 12 gives "12".
        return String.valueOf(id);
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(studentCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatchModel> CREATOR = new Creator<BatchModel>() {
        @Override
        public BatchModel createFromParcel(Parcel in) {
            return new BatchModel(in);
        }

        @Override
        public BatchModel[] newArray(int size) {
            return new BatchModel[size];
        }
    };
}
