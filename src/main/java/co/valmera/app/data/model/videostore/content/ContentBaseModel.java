/*
 * Holds a content item read by Gson from the store's JSON, and is Serializable so Java
 * serialization can write the whole object. Most fields have only getters; lastSeek, name and url
 * have setters, so a holder can change the playback position, title or address in place. The
 * second block of fields adds the hosted-player data and watch limits.
 */
package co.valmera.app.data.model.videostore.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A piece of a course's content (video, file, test) as the store's pages hand it over.
 */
public class ContentBaseModel implements Serializable {

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class's shape; adding or
     * removing a field changes it, and copies serialized before the change then fail to read.
     */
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
    /**
     * Null when the key is missing, which differs from a saved position of 0.
     */
    @Expose
    @SerializedName("lastSeek")
    private Long lastSeek;
    /**
     * Boxed, so unboxing a missing value to long throws NullPointerException; check for null
     * first.
     */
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

    /**
     * Changes this instance in place, so every holder of the same object sees the new position.
     */
    public void setLastSeek(Long lastSeek) {
        this.lastSeek = lastSeek;
    }

    public Long getDurationInMiliSecond() {
        return durationInMiliSecond;
    }

    // Online player: renamed from a deeplink, hosted content (1: its address must be signed), the
    // course it belongs to, and its watch limits (null or -1 = none)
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
    /**
     * Null or -1 both mean no limit, so a check must cover both values before comparing with a
     * real count.
     */
    @Expose
    @SerializedName("videoMaxCount")
    private Integer videoMaxCount;
    @Expose
    @SerializedName("videoMaxDuration")
    private Long videoMaxDuration;
    @Expose
    @SerializedName("videoDurationAvailable")
    private Long videoDurationAvailable;

    /**
     * With setUrl, lets a caller swap the title or address in place, for instance after the
     * address is signed.
     */
    public void setName(String name) {
        this.name = name;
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
