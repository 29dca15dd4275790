package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.BatchBaseModel;

import java.util.ArrayList;

import ro.a_2;
import ro.c_2;

/**
 * totalCredits is held as a String, not a number. totalTests defaults to 0 when unset.
 */
public class StudentDashboard {

    @a_2
    @c_2("batchList")
    private ArrayList<BatchBaseModel> batchList;

    @a_2
    @c_2("totalCredits")
    private String totalCredits;

    @a_2
    @c_2("totalTests")
    private int totalTests;

    /**
     * Returns the stored list, which may be null. Changes made through it alter this model.
     */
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
