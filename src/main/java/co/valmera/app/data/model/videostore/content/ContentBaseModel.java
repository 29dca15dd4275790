package co.valmera.app.data.model.videostore.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A course's content item as the players take it: its stream address (hosted content asks the
 * server for a signed one), where to resume, and its watch limits (null or -1 = none).
 */
public class ContentBaseModel implements Serializable {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("url")
    private String url;

    /** 1 when the content is hosted by the organisation's server (its address must be signed). */
    @Expose
    @SerializedName("host")
    private Integer host;

    @Expose
    @SerializedName("courseId")
    private Integer courseId;

    @Expose
    @SerializedName("type")
    private Integer type;

    @Expose
    @SerializedName("sourceType")
    private Integer sourceType;

    @Expose
    @SerializedName("lastSeek")
    private Long lastSeek;

    @Expose
    @SerializedName("videoMaxCount")
    private Integer videoMaxCount;

    @Expose
    @SerializedName("videoMaxDuration")
    private Long videoMaxDuration;

    @Expose
    @SerializedName("videoDurationAvailable")
    private Long videoDurationAvailable;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getHost() {
        return host;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public Integer getType() {
        return type;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public Long getLastSeek() {
        return lastSeek;
    }

    public Integer getVideoMaxCount() {
        return videoMaxCount;
    }

    public Long getVideoMaxDuration() {
        return videoMaxDuration;
    }

    public Long getVideoDurationAvailable() {
        return videoDurationAvailable;
    }
}
