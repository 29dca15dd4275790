package co.valmera.app.data.model.jwplayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a DRM-protected video's manifest and its licence come from.
 */
public class DrmUrls {

    @Expose
    @SerializedName("manifestUrl")
    private String manifestUrl;
    @Expose
    @SerializedName("licenseUrl")
    private String licenseUrl;

    public String getManifestUrl() {
        return manifestUrl;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }
}
