/*
 * Holds a response whose "data" value is a JSON array. Gson parses each element into a
 * StudentBatchTest.
 */
package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentBatchTestModel extends BaseResponseModel {

    /**
     * This is null when "data" is absent and an empty list when the array is empty.
     */
    @Expose
    @SerializedName("data")
    private ArrayList<StudentBatchTest> testsList;

    public ArrayList<StudentBatchTest> getTestsList() {
        return testsList;
    }

    public void setTestsList(ArrayList<StudentBatchTest> testsList) {
        this.testsList = testsList;
    }
}
