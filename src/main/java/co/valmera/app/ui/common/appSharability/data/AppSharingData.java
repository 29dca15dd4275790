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

    // Student home: the event the share prompt is logged under
    @Expose
    @SerializedName("eventName")
    private String eventName;
    private AnalyticsEventData analyticsEventData;

    public String getEventName() {
        return eventName;
    }

    public AnalyticsEventData getAnalyticsEventData() {
        return analyticsEventData;
    }

    public void setAnalyticsEventData(AnalyticsEventData analyticsEventData) {
        this.analyticsEventData = analyticsEventData;
    }
}
