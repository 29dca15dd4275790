package co.valmera.app.data.model.jwplayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A watch event of a course's content for the subscriber's record: a count when a view starts, or
 * a view with the time watched, the position reached and whether the time is uncapped.
 */
public class SubscriberData {

    @Expose
    @SerializedName("courseId")
    private final int courseId;

    @Expose
    @SerializedName("contentId")
    private final int contentId;

    @Expose
    @SerializedName("type")
    private final int type;

    @Expose
    @SerializedName("eventType")
    private final String eventType;

    @Expose
    @SerializedName("sourceType")
    private final Integer sourceType;

    @Expose
    @SerializedName("watchedDuration")
    private Long watchedDuration;

    @Expose
    @SerializedName("completedDuration")
    private Long completedDuration;

    @Expose
    @SerializedName("isUnlimited")
    private Boolean isUnlimited;

    public SubscriberData(int courseId, int contentId, int type, String eventType, Integer sourceType) {
        this.courseId = courseId;
        this.contentId = contentId;
        this.type = type;
        this.eventType = eventType;
        this.sourceType = sourceType;
    }

    public SubscriberData(int courseId, int contentId, int type, String eventType, Integer sourceType,
                          long watchedDuration, long completedDuration, boolean isUnlimited) {
        this(courseId, contentId, type, eventType, sourceType);
        this.watchedDuration = watchedDuration;
        this.completedDuration = completedDuration;
        this.isUnlimited = isUnlimited;
    }
}
