/*
 * Maps a body whose "data" is a JSON array of StudentBaseModel. It does not extend
 * BaseResponseModel, so only that array is read.
 */
package co.valmera.app.data.model.studentlist;

import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentsArrayModel {

    /**
     * This is null when "data" is missing and an empty list when the array is empty.
     */
    @Expose
    @SerializedName("data")
    private ArrayList<StudentBaseModel> studentsList;

    public ArrayList<StudentBaseModel> getStudentsList() {
        return studentsList;
    }

    public void setStudentsList(ArrayList<StudentBaseModel> studentsList) {
        this.studentsList = studentsList;
    }
}
