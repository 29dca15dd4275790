/*
 * Gson fills one attempt's stats from JSON and the class only exposes them through getters. Marks
 * are boxed Doubles that stay null when missing, rank is a primitive int that falls back to 0, and
 * the grades and times stay as the server's strings with no parsing here.
 */
package co.valmera.app.data.model.tests.student;

import co.valmera.app.data.model.tests.TestSections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One attempt of a test by a student: marks (null when absent), rank (0 unranked), grade, time
 * taken in seconds, and the batch's highest marks, average time and average grade.
 */
public class StudentTestStats {

    @Expose
    @SerializedName("scoredMarks")
    private Double scoredMarks;

    @Expose
    @SerializedName("maxMarks")
    private Double maxMarks;

    @Expose
    @SerializedName("maxScoredMarks")
    private Double maxScoredMarks;

    /**
     * A missing rank key also leaves 0, so an absent key cannot be told apart from an unranked
     * attempt.
     */
    @Expose
    @SerializedName("rank")
    private int rank;

    @Expose
    @SerializedName("studentObtainedGrade")
    private String studentObtainedGrade;

    /**
     * Kept as a String; any conversion of the seconds to a number happens in the caller.
     */
    @Expose
    @SerializedName("studentTimeTaken")
    private String studentTimeTaken;

    @Expose
    @SerializedName("avgTimeTaken")
    private String avgTimeTaken;

    @Expose
    @SerializedName("avgGrade")
    private String avgGrade;

    @Expose
    @SerializedName("solutionUrl")
    private String solutionUrl;

    /**
     * Null, not empty, when the key is missing; each TestSections holds one section's scored and
     * maximum marks.
     */
    @Expose
    @SerializedName("sectionsList")
    private ArrayList<TestSections> sectionsList;

    public Double getScoredMarks() {
        return scoredMarks;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }

    public Double getMaxScoredMarks() {
        return maxScoredMarks;
    }

    public int getRank() {
        return rank;
    }

    public String getStudentObtainedGrade() {
        return studentObtainedGrade;
    }

    public String getStudentTimeTaken() {
        return studentTimeTaken;
    }

    public String getAvgTimeTaken() {
        return avgTimeTaken;
    }

    public String getAvgGrade() {
        return avgGrade;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public ArrayList<TestSections> getSectionsList() {
        return sectionsList;
    }
}
