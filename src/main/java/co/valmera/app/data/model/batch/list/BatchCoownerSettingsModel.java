package co.valmera.app.data.model.batch.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A right the batch's owner grants its co-owners (type "BATCH": they may edit the batch).
 */
public class BatchCoownerSettingsModel {

    @Expose
    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }
}
