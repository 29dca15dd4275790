package co.valmera.app.data.model.batch.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An owner of a batch: their user id.
 */
public class BatchOwner {

    @Expose
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
