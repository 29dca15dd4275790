/*
 * Carries one student's id, name and marks, either filled by Gson from JSON or built in code from
 * just an id and marks.
 */
package co.valmera.app.data.model.tests.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A student's marks in a test; null marks mean absent (or not uploaded yet).
 */
public class StudentMarks {

    @Expose
    @SerializedName("studentId")
    private int studentId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("marks")
    private Double marks;

    public StudentMarks() {
    }

    /**
     * Leaves name null; passing null for marks gives the same absent state that a missing JSON key
     * gives.
     */
    public StudentMarks(int studentId, Double marks) {
        this.studentId = studentId;
        this.marks = marks;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public Double getMarks() {
        return marks;
    }
}
