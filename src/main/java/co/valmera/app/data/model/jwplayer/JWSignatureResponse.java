package co.valmera.app.data.model.jwplayer;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer with a video's signed addresses under "data".
 */
public class JWSignatureResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private JWSignatureData data;

    public JWSignatureData getData() {
        return data;
    }
}
