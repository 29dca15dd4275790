/*
 * Holds one id and name pair from the server and offers it two ways: to pickers through getItemId
 * and getItemName, and to other screens through a parcel. Gson fills it through the fields, while
 * parcelling goes through the Parcel constructor and writeToParcel.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.ui.base.Selectable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A named server entity (subject, chapter, tutor) as a picker shows it.
 */
public class NameId implements Selectable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;

    public NameId() {
    }

    public NameId(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads in the same order writeToParcel writes, id then name; changing one order without the
     * other shifts every value read.
     */
    protected NameId(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NameId> CREATOR = new Creator<NameId>() {
        @Override
        public NameId createFromParcel(Parcel in) {
            return new NameId(in);
        }

        @Override
        public NameId[] newArray(int size) {
            return new NameId[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getItemId() {
        // The picker key is the id as text, so id 7 becomes "7".
        return String.valueOf(id);
    }

    @Override
    public String getItemName() {
        return name;
    }
}
