/*
 * Adds a test's maximum marks, percentage, scored marks and type to TestBaseModel. Gson fills one
 * of these for each element of a batch test list.
 */
package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.TestBaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentBatchTest extends TestBaseModel {

    /**
     * maxMarks is a Double and scoredMarks is a Float, so either can be null when missing.
     * Percentage is a primitive and reads 0.0 when absent. No code here derives the percentage
     * from the marks; for 30 of 40 it is simply whatever the server sent.
     */
    @Expose
    @SerializedName("maxMarks")
    private Double maxMarks;

    @Expose
    @SerializedName("percentage")
    private float percentage;

    @Expose
    @SerializedName("scoredMarks")
    private Float scoredMarks;

    @Expose
    @SerializedName("type")
    private String type;

    public Double getMaxMarks() {
        return maxMarks;
    }

    public float getPercentage() {
        return percentage;
    }

    public Float getScoredMarks() {
        return scoredMarks;
    }

    public String getType() {
        return type;
    }

    public void setMaxMarks(Double maxMarks) {
        this.maxMarks = maxMarks;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setScoredMarks(Float scoredMarks) {
        this.scoredMarks = scoredMarks;
    }

    public void setType(String type) {
        this.type = type;
    }
}
