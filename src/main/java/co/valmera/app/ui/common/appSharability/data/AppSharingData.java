package co.valmera.app.ui.common.appSharability.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A prompt to share the app, in one format; a format once offered is not offered again.
 */
public class AppSharingData {

    @Expose
    @SerializedName("format")
    private String format;

    public String getFormat() {
        return format;
    }
}
