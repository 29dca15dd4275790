package co.valmera.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the running version must be updated before use: "data.forceUpdate" is 1 (yes) or 0.
 */
public class ForceUpdateModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private ForceUpdateData data;

    public Integer getForceUpdate() {
        return data == null ? null : data.forceUpdate;
    }

    static class ForceUpdateData {
        @Expose
        @SerializedName("forceUpdate")
        Integer forceUpdate;
    }
}
