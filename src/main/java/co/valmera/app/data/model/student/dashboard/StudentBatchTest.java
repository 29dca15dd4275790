package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.TestBaseModel;

import ro.a_2;
import ro.c_2;

/**
 * maxMarks and scoredMarks are boxed and may be null. percentage is a primitive that defaults to
 * 0, so an absent value looks the same as a real 0.
 */
public class StudentBatchTest extends TestBaseModel {

    /**
     * Double here but Float for scoredMarks, so comparing the two mixes precisions.
     */
    @a_2
    @c_2("maxMarks")
    private Double maxMarks;

    @a_2
    @c_2("percentage")
    private float percentage;

    @a_2
    @c_2("scoredMarks")
    private Float scoredMarks;

    @a_2
    @c_2("type")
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
