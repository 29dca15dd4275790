package co.valmera.app.ui.common.appSharability.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.JsonParcels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A prompt to share the app, in one format; a format once offered is not offered again.
 */
public class AppSharingData implements Parcelable {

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

    // Test result: the score card's template, footer colour and caption
    @Expose
    @SerializedName("templateData")
    private TemplateData templateData;

    @Expose
    @SerializedName("footerColor")
    private String footerColor;

    @Expose
    @SerializedName("shareText")
    private String shareText;

    public TemplateData getTemplateData() {
        return templateData;
    }

    public String getFooterColor() {
        return footerColor;
    }

    public String getShareText() {
        return shareText;
    }

    // Assign test: handed back to the wizard's caller, parcelled as its JSON
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppSharingData> CREATOR = JsonParcels.creator(AppSharingData.class);
}
