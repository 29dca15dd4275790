package co.valmera.app.data.model.videostore.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A piece of a course's content (video, file, test) as the store's pages hand it over.
 */
public class ContentBaseModel implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("format")
    private String format;
    @Expose
    @SerializedName("lastSeek")
    private Long lastSeek;
    @Expose
    @SerializedName("durationInMiliSecond")
    private Long durationInMiliSecond;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    public Long getLastSeek() {
        return lastSeek;
    }

    public void setLastSeek(Long lastSeek) {
        this.lastSeek = lastSeek;
    }

    public Long getDurationInMiliSecond() {
        return durationInMiliSecond;
    }
}
