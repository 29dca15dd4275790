package co.valmera.app.data.model.tests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One section of a test: its name, and the marks a student scored in it out of its maximum.
 */
public class TestSections {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("scoredMarks")
    private Double scoredMarks;

    @Expose
    @SerializedName("maxMarks")
    private Double maxMarks;

    public String getName() {
        return name;
    }

    public Double getScoredMarks() {
        return scoredMarks;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }
}
