package co.valmera.app.data.model.jwplayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A help video of the organisation's "helpVideos" list, stored as Gson reads it: the screen action
 * it helps with, the label of its button and the video's address.
 */
public class HelpVideoData {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("buttonText")
    private String buttonText;

    @Expose
    @SerializedName("url")
    private String url;

    public String getType() {
        return type;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getUrl() {
        return url;
    }
}
