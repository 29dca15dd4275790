/*
 * Holds a student's dashboard summary: the list of batches, the total credits and the total number
 * of tests. It does not extend BaseResponseModel, and StudentDashboardModel wraps it as the "data"
 * object.
 */
package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.BatchBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentDashboard {

    @Expose
    @SerializedName("batchList")
    private ArrayList<BatchBaseModel> batchList;

    /**
     * Kept as a String, so the value is not checked or converted as a number here.
     */
    @Expose
    @SerializedName("totalCredits")
    private String totalCredits;

    /**
     * A primitive int that defaults to 0 when absent. Nothing ties it to batchList.size() or to a
     * test list.
     */
    @Expose
    @SerializedName("totalTests")
    private int totalTests;

    public ArrayList<BatchBaseModel> getBatchList() {
        return batchList;
    }

    public String getTotalCredits() {
        return totalCredits;
    }

    public int getTotalTests() {
        return totalTests;
    }

    public void setBatchList(ArrayList<BatchBaseModel> batchList) {
        this.batchList = batchList;
    }

    public void setTotalCredits(String totalCredits) {
        this.totalCredits = totalCredits;
    }

    public void setTotalTests(int totalTests) {
        this.totalTests = totalTests;
    }
}
