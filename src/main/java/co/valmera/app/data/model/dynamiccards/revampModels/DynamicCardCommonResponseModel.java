package co.valmera.app.data.model.dynamiccards.revampModels;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer with one card under "data", null when there is no card to show.
 */
public class DynamicCardCommonResponseModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private DynamicCardCommonDataModel data;

    public DynamicCardCommonDataModel getData() {
        return data;
    }
}
