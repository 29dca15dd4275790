/*
 * Holds a faculty permission text with its do and don't lists, and moves them between Android
 * components as a Parcel. The only constructor is protected and reads a Parcel, so the fields are
 * set just by that read, and CREATOR calls it when Android unparcels the object. Getters hand out
 * the lists themselves, so a change made through them alters this object.
 */
package co.valmera.app.data.model.videostore.overview.faculty;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a store course's faculty may and may not do: a line of text, then the do and don't lists.
 */
public class FacultyPermissionModel implements Parcelable {

    private String line1;
    private ArrayList<String> doList;
    private ArrayList<String> dontList;

    /**
     * Reads in the order writeToParcel writes: the string, then the do list, then the don't list;
     * reordering either side shifts every later value.
     */
    protected FacultyPermissionModel(Parcel in) {
        line1 = in.readString();
        doList = in.createStringArrayList();
        dontList = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(line1);
        dest.writeStringList(doList);
        dest.writeStringList(dontList);
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Android finds this static field by name when it rebuilds the object from a Parcel.
     */
    public static final Creator<FacultyPermissionModel> CREATOR = new Creator<FacultyPermissionModel>() {
        @Override
        public FacultyPermissionModel createFromParcel(Parcel in) {
            return new FacultyPermissionModel(in);
        }

        @Override
        public FacultyPermissionModel[] newArray(int size) {
            return new FacultyPermissionModel[size];
        }
    };

    public String getLine1() {
        return line1;
    }

    public ArrayList<String> getDoList() {
        return doList;
    }

    public ArrayList<String> getDontList() {
        return dontList;
    }
}
