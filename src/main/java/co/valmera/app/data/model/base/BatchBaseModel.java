package co.valmera.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of the test and batch models: a batch's code, name and subject.
 */
public class BatchBaseModel implements Serializable {

    @Expose
    @SerializedName("batchCode")
    private String batchCode;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("subjectName")
    private String subjectName;

    public String getBatchCode() {
        return batchCode;
    }

    public String getName() {
        return name;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
