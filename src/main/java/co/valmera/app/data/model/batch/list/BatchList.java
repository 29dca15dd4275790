/*
 * Maps one entry of TotalBatchesModel's "batches" list to an id and a name; missing keys leave id
 * 0 and name null.
 */
package co.valmera.app.data.model.batch.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A batch as batch lists carry it.
 */
public class BatchList {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
