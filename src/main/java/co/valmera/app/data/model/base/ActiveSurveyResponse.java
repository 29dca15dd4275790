package co.valmera.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to "which survey is active": "data", null when there is none.
 */
public class ActiveSurveyResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private ActiveSurveyData data;

    public ActiveSurveyData getData() {
        return data;
    }
}
