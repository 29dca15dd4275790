package co.valmera.app.data.model.jwplayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A video's signed address, or its DRM addresses when it is protected (under "data").
 */
public class JWSignatureData {

    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("drmUrls")
    private DrmUrls drmUrls;

    public String getUrl() {
        return url;
    }

    public DrmUrls getDrmUrls() {
        return drmUrls;
    }
}
