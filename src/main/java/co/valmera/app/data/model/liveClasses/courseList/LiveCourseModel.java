/*
 * Gson fills a course's id, name and selection flag, and Android passes the model between
 * components as a Parcelable. setIsSelected is the only mutator, so a picker can toggle the flag
 * after loading.
 */
package co.valmera.app.data.model.liveClasses.courseList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A course a live class can be held for, and whether it is picked.
 */
public class LiveCourseModel implements Parcelable {

    @Expose
    @SerializedName("courseId")
    private Integer courseId;

    @Expose
    @SerializedName("courseName")
    private String courseName;

    @Expose
    @SerializedName("isSelected")
    private Boolean isSelected;

    public LiveCourseModel() {
    }

    /**
     * readValue with the boxed types keeps nulls, so courseId and isSelected come back null if
     * they were null when written; readInt or readByte would not allow that.
     */
    protected LiveCourseModel(Parcel in) {
        courseId = (Integer) in.readValue(Integer.class.getClassLoader());
        courseName = in.readString();
        isSelected = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances; newArray returns an
     * array filled with nulls.
     */
    public static final Creator<LiveCourseModel> CREATOR = new Creator<LiveCourseModel>() {
        @Override
        public LiveCourseModel createFromParcel(Parcel in) {
            return new LiveCourseModel(in);
        }

        @Override
        public LiveCourseModel[] newArray(int size) {
            return new LiveCourseModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor: value, string, value.
        dest.writeValue(courseId);
        dest.writeString(courseName);
        dest.writeValue(isSelected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    /**
     * Null until the JSON carries isSelected or setIsSelected runs, so unboxing the result
     * directly can throw NullPointerException.
     */
    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
}
